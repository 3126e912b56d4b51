/*
 * Base frame that serializes a header followed by a body into one byte array.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public abstract class SapFrame implements I_SapFrame
{
    protected I_SapHeader header;
    protected I_SapBody body;

    @Override
    public byte[] serialize()
    {
        ArrayList<Byte> arrayList_byte = new ArrayList<>();
        header.serialize(arrayList_byte);
        body.serialize(arrayList_byte);
        int size = arrayList_byte.size();
        byte[] byte_frame = new byte[size];
        for(int i = 0; i < size; i++)
        {
            byte_frame[i] = arrayList_byte.get(i);
        }
        return byte_frame;
    }
}
