/*
 * Decode-only body for the data revision class request; serialize always throws
 * UnsupportedOperationException.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionClassBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestDataRevisionClassBody extends SapBody implements I_SapRequestDataRevisionClassBody {

    private long global_data_revision_id;

    /**
     * This is the message class named in the payload, separate from the header's own class.
     */
    private byte message_class;


    // C'tor used for inbound relying on constructor of direct super-class (SapBody).
    SapRequestDataRevisionClassBody(byte[] binary_sap_frame_data)
    {
        // The revision id is read from offsets 3 to 6 as a four-byte value widened to long. The
        // class byte follows at offset 7, the last byte of the eight-byte frame.
        global_data_revision_id = ByteUtils.toLong(binary_sap_frame_data, 3, 4);

        message_class = binary_sap_frame_data[7];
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

    public byte get_message_class()
    {
        return message_class;
    }
}
