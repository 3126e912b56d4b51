/*
 * Inbound request that carries a batch id and a status code. SapRequest parses the header and
 * SapRequestBatchResultBody parses the rest. The getters cast body back to the body interface to
 * read the two values.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestBatchResult;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestBatchResultBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestBatchResult extends SapRequest implements I_SapRequestBatchResult {


    public SapRequestBatchResult(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
        body = new SapRequestBatchResultBody(binary_sap_frame_data);
    }

    /**
     * Eleven bytes cover offsets 0 to 10, which is room for two four-byte ints at offsets 3 and 7
     * after the MCL_BASIC class and MID_BATCH_RESULT id.
     */
    public static boolean canBeSapRequestBatchResult(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 11) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_BASIC) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_BATCH_RESULT) );
    }

    /**
     * Returns the value the body stores as task_id.
     */
    public int get_batch_id()
    {
        return ((I_SapRequestBatchResultBody)body).get_batch_id();
    }

    public int get_statuscode()
    {
        return ((I_SapRequestBatchResultBody)body).get_statuscode();
    }
}
