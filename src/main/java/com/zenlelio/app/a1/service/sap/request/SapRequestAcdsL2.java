/*
 * Revision-id request for message class MCL_ACL_ACCESS and message id MID_ACDS_L2. Header and
 * revision id are parsed by SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestAcdsL2;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestAcdsL2 extends SapRequestByRevId implements I_SapRequestAcdsL2 {


    public SapRequestAcdsL2(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }


    /**
     * Seven bytes leave offsets 3 to 6 for the four-byte revision id that the inherited body
     * reads.
     */
    public static boolean canBeSapRequestAcdsL2(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACL_ACCESS) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_ACDS_L2) );
    }
}
