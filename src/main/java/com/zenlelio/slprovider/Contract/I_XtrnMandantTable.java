/*
 * Names every column of the xtrn_mandant table as a constant. One row holds a mandant's uid and
 * name, mar timestamps, certificate data, admin contact details, flag columns and an update key.
 * Code that reads or writes these fields should use these strings so the column names stay the
 * same everywhere.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnMandantTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_mandant";

    public final static String COLUMN_ID = BaseColumns._ID;

    public final static String COLUMN_MANDANT_UID = "mandant_uid";

    public final static String COLUMN_MANDANT_NAME = "mandant_name";

    /**
     * The stored names keep the spelling of the constants, such as mar_recived_on, so SQL must use
     * exactly these strings.
     */
    public final static String COLUMN_MAR_RECIVED_ON = "mar_recived_on";
    public final static String COLUMN_MAR_RESPONSE_DELIVERED_ON = "mar_response_delivered_on";

    /**
     * The certificate data, the authority public key and the signature are stored in three
     * separate columns of the same row.
     */
    public final static String COLUMN_CERT_DATA = "cert_data";
    public final static String COLUMN_CERT_AUTHORITY_PUBLIC_KEY = "cert_authority_public_key";
    public final static String COLUMN_CERT_SIGNATUR = "cert_signatur";
    public final static String COLUMN_MAR_RESPONSE_SENDED_ON = "mar_response_sended_on";
    public final static String COLUMN_MAR_VIEWED = "mar_viewed";
    public final static String COLUMN_PASSWD = "passwd";

    /**
     * The lar state id and the time of the last lar received sit beside the mar columns in the
     * same row.
     */
    public final static String COLUMN_LAR_STATE_ID = "lar_state_id";
    public final static String COLUMN_LAR_LAST_RECIVED = "lar_last_recived";

    public final static String COLUMN_ADMIN_TEL_NR = "admin_tel_nr";
    public final static String COLUMN_ADMIN_E_MAIL = "admin_e_mail";

    public final static String COLUMN_OWN_RANDOM_ID = "own_random_id";
    /**
     * The three flag column names are the same strings as the users table's flag columns.
     */
    public final static String COLUMN_NOTIFICATION_FLAGS = "notification_flags";
    public final static String COLUMN_ALARM_FLAGS = "alarm_flags";
    public final static String COLUMN_PERMANENT_FLAGS = "permanent_flags";

    public final static String COLUMN_UPDATE_KEY = "update_key";

}
