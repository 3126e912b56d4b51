/*
 * Revision-id request for message class MCL_ACL_COMMON and message id MID_DATE_DATASET.
 * SapRequestByRevId parses both the header and the revision id.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDateDatasetDP;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestDateDatasetDP extends SapRequestByRevId implements I_SapRequestDateDatasetDP {


    public SapRequestDateDatasetDP(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }

    /**
     * Only seven-byte frames pass, since the inherited body expects the revision id to fill
     * offsets 3 to 6.
     */
    public static boolean canBeSapRequestDateDatasetDP(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACL_COMMON) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_DATE_DATASET) );
    }
}
