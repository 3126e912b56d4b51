/*
 * Revision-id request for message class MCL_ACL_ACCESS and message id MID_ACC_GLOB_CONF. The
 * constructor leaves all parsing to SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestAccGlobConf;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestAccGlobConf extends SapRequestByRevId implements I_SapRequestAccGlobConf {


    public SapRequestAccGlobConf(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }

    /**
     * The length is tested first, so && skips the header reads for any frame that is not exactly
     * seven bytes long.
     */
    public static boolean canBeSapRequestAccGlobConf(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACL_ACCESS) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_ACC_GLOB_CONF) );
    }
}
