package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDeviceResetBody;

import java.util.ArrayList;

/**
 * Body of device reset request
 *
 * <p>
 * Request:
 * <p><pre>
 * +--------------------------------+
 * | reset key present              |
 * +--------------------------------+
 * | Boolean (1 byte)               |
 *    If true, then RESET KEY field
 *    is follows, else no one reset
 *    key present
 * +--------------------------------+
 * | RESET KEY (32 bytes)           |
 *    Key which should be know on
 *    client and device
 * +--------------------------------+
 * </pre>
 */
public class SapRequestDeviceResetBody extends SapBody implements I_SapRequestDeviceResetBody
{
    /**
     * Null or empty means no reset key is sent; otherwise it holds exactly 32 bytes, which the
     * constructor enforces.
     */
    private byte[] factory_reset_key;

    /**
     * Constructor. If present reset key (32 bytes), then it is validate
     * @param factory_reset_key factory reset key for reset Pepper to factory
     *                          state. 32 bytes in length or empty
     */
    public SapRequestDeviceResetBody(byte[] factory_reset_key)
    {
        // Null and zero-length arrays are both accepted and mean no key; any other length than 32
        // is rejected here, so serialize never writes a partial key.
        if (factory_reset_key != null &&
            factory_reset_key.length != 0 &&
            factory_reset_key.length != 32)
        {
            throw new IllegalArgumentException("reset_key must be empty or byte[32], but is byte[" + factory_reset_key.length + "]");
        }
        this.factory_reset_key = factory_reset_key;
    }

    /**
     * Main method for serialize the current object
     * @param data the list where bytes of frame added
     */
    @Override
    public void serialize(ArrayList<Byte> data)
    {
        // The "reset key present" flag is written as 1 only when a key follows
        data.add((byte) ((factory_reset_key != null && factory_reset_key.length > 0) ? 1 : 0));
        // With no key only the single flag byte is written, giving a 1-byte body; with a key the
        // body is 33 bytes.
        if (factory_reset_key != null &&
            factory_reset_key.length > 0)
        {
            for (byte b : factory_reset_key)
            {
                data.add(b);
            }
        }
    }
}
