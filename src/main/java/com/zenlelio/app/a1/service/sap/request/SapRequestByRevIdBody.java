/*
 * Decode-only body that holds the data revision id of an inbound request; serialize always throws.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestByRevIdBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestByRevIdBody extends SapBody implements I_SapRequestByRevIdBody {

    private long data_revision_id;


    // C'tor used for inbound relying on constructor of direct super-class (SapBody).
    SapRequestByRevIdBody(byte[] binary_sap_frame_data)
    {
        // Passes offset 3 and width 4, so the value comes from the last four bytes of the
        // seven-byte frames that the canBe checks accept, and it is stored in a long.
        data_revision_id = ByteUtils.toLong(binary_sap_frame_data, 3, 4);
    }

    public void serialize(ArrayList<Byte> target)
            throws java.lang.UnsupportedOperationException
    {
        throw new java.lang.UnsupportedOperationException("Method isn't implemented.");
    }

    public long get_data_revision_id()
    {
        return data_revision_id;
    }
}
