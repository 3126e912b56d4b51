/*
 * Holds the two ints decoded from an inbound batch-result frame. It only decodes, so serialize
 * always throws UnsupportedOperationException.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestBatchResultBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestBatchResultBody extends SapBody implements I_SapRequestBatchResultBody {

    private int task_id;

    private int statuscode;


    // C'tor used for inbound relying on constructor of direct super-class (SapBody).
    SapRequestBatchResultBody(byte[] binary_sap_frame_data)
    {
        // Offset 3 gives the value that get_batch_id returns and offset 7 gives the status code.
        // Together the two reads span the eleven bytes that canBeSapRequestBatchResult checks for.
        task_id = ByteUtils.toInt(binary_sap_frame_data, 3);

        statuscode = ByteUtils.toInt(binary_sap_frame_data, 7);
    }

    public void serialize(ArrayList<Byte> target)
            throws java.lang.UnsupportedOperationException
    {
        throw new java.lang.UnsupportedOperationException("Method isn't implemented.");
    }

    public int get_batch_id()
    {
        return task_id;
    }

    public int get_statuscode()
    {
        return statuscode;
    }
}
