/*
 * Revision-id request for message class MCL_ACL_ACCESS and message id MID_AODS_L1. All decoding
 * happens in SapRequestByRevId and its body.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestAodsL1;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestAodsL1 extends SapRequestByRevId implements I_SapRequestAodsL1 {


    public SapRequestAodsL1(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }

    /**
     * Only seven-byte frames pass, which matches the four-byte revision id read from offset 3.
     */
    public static boolean canBeSapRequestAodsL1(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACL_ACCESS) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_AODS_L1) );
    }
}
