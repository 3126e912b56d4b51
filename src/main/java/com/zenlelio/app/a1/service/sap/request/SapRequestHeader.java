/*
 * Holds a request header: a header byte given to SapHeader, then a message class and a message id.
 * It is built either by parsing a frame or from explicit values. The static helpers let callers
 * screen a raw frame before building anything.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

import java.util.ArrayList;

public class SapRequestHeader extends SapHeader implements I_SapRequestHeader
{
    private byte message_class;
    private byte message_id;

    SapRequestHeader(byte[] frame)
    {
        // The call to super must come first, so an empty frame fails here on frame[0] before the
        // length check below runs.
        super(frame[0]);
        if (frame.length < 3)
        {
            throw new IllegalArgumentException("frame.length=" + frame.length + " must be > 2");
        }
        message_class = SapRequestHeader.get_message_class(frame);
        message_id = SapRequestHeader.get_mid(frame);
    }

    SapRequestHeader (byte header_byte, byte message_class, byte message_id)
    {
        super(header_byte);
        this.message_class = message_class;
        this.message_id = message_id;
    }

    public static byte get_message_class(byte[] frame)
    {
        if (frame.length < 3)
        {
            throw new IllegalArgumentException("frame.length=" + frame.length + " must be > 2");
        }
        return frame[1];
    }

    /**
     * Unlike get_message_class, this does no length check. Bits of frame[2] outside MID_MASK are
     * dropped.
     */
    public static byte get_mid(byte[] frame)
    {
        return (byte)(frame[2] & MID_MASK);
    }

    @Override
    public void serialize(ArrayList<Byte> data)
    {
        // The parent's bytes go first, then class and id, in the same order the frame constructor
        // reads them.
        super.serialize(data);
        data.add(message_class);
        data.add(message_id);
    }

    @Override
    public byte get_message_class()
    {
        return this.message_class;
    }

    @Override
    public byte get_message_id()
    {
        return this.message_id;
    }
}
