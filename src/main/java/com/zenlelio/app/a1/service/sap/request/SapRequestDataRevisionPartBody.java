/*
 * Decode-only body for the data revision part request; serialize always throws
 * UnsupportedOperationException.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionPartBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestDataRevisionPartBody extends SapBody implements I_SapRequestDataRevisionPartBody {

    private long class_data_revision_id;

    private byte message_class;

    /**
     * Stored as a signed byte, so a part number above 127 reads back negative; for example, 0xC8
     * returns -56.
     */
    private byte data_rev_part;


    // C'tor used for inbound relying on constructor of direct super-class (SapBody).
    SapRequestDataRevisionPartBody(byte[] binary_sap_frame_data)
    {
        // Layout after the header: offsets 3 to 6 hold the revision id, 7 the message class and 8
        // the part. This uses all nine bytes that the matching check accepts.
        class_data_revision_id = ByteUtils.toLong(binary_sap_frame_data, 3, 4);

        message_class = binary_sap_frame_data[7];

        data_rev_part = binary_sap_frame_data[8];
    }

    public void serialize(ArrayList<Byte> target)
            throws java.lang.UnsupportedOperationException
    {
        throw new java.lang.UnsupportedOperationException("Method isn't implemented.");
    }

    public long get_class_data_revision_id()
    {
        return class_data_revision_id;
    }

    public byte get_data_rev_part()
    {
        return data_rev_part;
    }

    public byte get_message_class()
    {
        return message_class;
    }
}
