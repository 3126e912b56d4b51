/*
 * Revision-id request that accepts any of three message ids under class MCL_ACL_ACCESS:
 * MID_MIFARE_DES_EV1_LIST, MID_SMARTPHONE_LIST and MID_SMARTCODE_LIST.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestAcl;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestAcl extends SapRequestByRevId implements I_SapRequestAcl {


    public SapRequestAcl(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }


    /**
     * One class covers all three lists, so code that must tell them apart reads get_message_id()
     * after construction. The frame must still be exactly seven bytes long.
     */
    public static boolean canBeSapRequestACL(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACL_ACCESS) &&
                 ( (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_MIFARE_DES_EV1_LIST) ||
                   (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_SMARTPHONE_LIST) ||
                   (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_SMARTCODE_LIST) ) );
    }
}
