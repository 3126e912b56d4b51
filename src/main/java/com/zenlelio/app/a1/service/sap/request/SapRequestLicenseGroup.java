package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLicenseGroup;

/**
 * Request the license group.
 */
public class SapRequestLicenseGroup extends SapRequest implements I_SapRequestLicenseGroup {
    /**
     * Build the request object.
     */
    public SapRequestLicenseGroup() {
        // Header byte 4, message class 0 and message ID 33 are passed to the header; the request body is empty.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_DEVICE_LICENSE_GROUP);
        
        this.body   = new SapEmptyBody();
    }
}
