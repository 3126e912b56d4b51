/*
 * Decode-only body that holds a global data revision id; serialize always throws
 * UnsupportedOperationException.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionGlobalBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestDataRevisionGlobalBody extends SapBody implements I_SapRequestDataRevisionGlobalBody {

    private long global_data_revision_id;


    // C'tor used for inbound relying on constructor of direct super-class (SapBody).
    SapRequestDataRevisionGlobalBody(byte[] binary_sap_frame_data)
    {
        // Reads four bytes from offset 3 into a long, the same layout SapRequestByRevIdBody uses,
        // so the whole seven-byte frame is consumed.
        global_data_revision_id = ByteUtils.toLong(binary_sap_frame_data, 3, 4);
    }

    public void serialize(ArrayList<Byte> target)
            throws java.lang.UnsupportedOperationException
    {
        throw new java.lang.UnsupportedOperationException("Method isn't implemented.");
    }

    public long get_global_data_revision_id()
    {
        return global_data_revision_id;
    }
}
