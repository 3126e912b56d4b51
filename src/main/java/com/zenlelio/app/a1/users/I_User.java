/*
 * Contract for a user record. It offers get/set pairs for the id, mandant id, name, forename,
 * three flag bytes and medium type and id. store writes the record using the given Context.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;

public interface I_User {
    long getId();
    void setId(long id);
    long getMandant_id();
    void setMandant_id(long mandant_id);
    String getName();
    void setName(String name);
    String getForename();
    void setForename(String forename);
    byte getNotification_flags();
    void setNotification_flags(byte notification_flags);
    byte getPermanent_flags();
    void setPermanent_flags(byte permanent_flags);
    byte getAlarm_flags();
    void setAlarm_flags(byte alarm_flags);
    int getMedium_type();
    void setMedium_type(int medium_type);
    long getMedium_id();
    void setMedium_id(long medium_id);
    /**
     * Takes a Context for the write.
     */
    void store(Context context);
}
