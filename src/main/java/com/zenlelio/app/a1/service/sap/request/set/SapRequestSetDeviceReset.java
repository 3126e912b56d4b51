/*
 * Builds the basic-class device reset request under MID_DEVICE_RESET. The given byte array goes to
 * SapRequestDeviceResetBody, which decides how it is written.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestDeviceResetBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceReset;

public class SapRequestSetDeviceReset
        extends SapRequest
        implements I_SapRequestSetDeviceReset
{
    public SapRequestSetDeviceReset(byte[] data)
    {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_DEVICE_RESET);

        this.body = new SapRequestDeviceResetBody(data);
    }
}
