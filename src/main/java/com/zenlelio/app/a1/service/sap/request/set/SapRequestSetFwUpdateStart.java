/*
 * Builds a basic-class request whose header the superclass fills from MID_FIRMWARE_UPDATE_START.
 * The two CPU values are carried by SapRequestFwUpdateStartBody.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestFwUpdateStartBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetFwUpdateStart;

/**
 * Starts a firmware update, message class 0 with mid 36, giving the cpu id and uid.
 */
public class SapRequestSetFwUpdateStart
        extends SapRequest
        implements I_SapRequestSetFwUpdateStart
{
    /**
     * cpu_id and cpu_uid are boxed types, so null can reach the body, and the body decides how it
     * handles that case.
     */
    public SapRequestSetFwUpdateStart(Integer cpu_id, Long cpu_uid)
    {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_FIRMWARE_UPDATE_START);

        this.body = new SapRequestFwUpdateStartBody(cpu_id, cpu_uid);
    }
}
