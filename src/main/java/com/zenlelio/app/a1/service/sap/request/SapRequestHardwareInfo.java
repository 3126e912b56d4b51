package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHardwareInfo;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

/**
 * Pepper console request to receive hardware info data
 *
 * <p>
 * Has no body.
 */
public class SapRequestHardwareInfo extends SapRequest implements I_SapRequestHardwareInfo
{
    /**
     * Constructor
     */
    public SapRequestHardwareInfo()
    {
        // The arguments are version 4, message class 0 and message id 31. No frame-parsing
        // constructor is defined for this request.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_HARDWARE_INFO);

        body = new SapEmptyBody();
    }
}
