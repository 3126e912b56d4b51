/*
 * Builds the body of a firmware update start request from an optional CPU id and CPU UID.
 * serialize writes the id as a 16-bit value and then the UID as a 32-bit value, only when both are
 * set.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestFwUpdateStartBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

/**
 * Class for the firmware start request
 *
 * <p>
 * Request:
 * <p><pre>
 * +--------------------------------+
 * | CPU_ID                         |
 * +--------------------------------+
 * | CPU_UID                        |
 * +--------------------------------+
 * </pre>
 */
public class SapRequestFwUpdateStartBody extends SapBody implements I_SapRequestFwUpdateStartBody
{
    private final Integer cpu_id;
    private final Long cpu_uid;

    public SapRequestFwUpdateStartBody(Integer cpu_id, Long cpu_uid)
    {
        this.cpu_id = cpu_id;
        this.cpu_uid = cpu_uid;
    }

    @Override
    public void serialize(ArrayList<Byte> data)
    {
        // If either value is null, nothing is written and the body is empty.
        if (cpu_id != null && cpu_uid != null)
        {
            // shortValue keeps only the low 16 bits, so an id of 0x12345 is written as 0x2345;
            // intValue likewise truncates the UID to 32 bits.
            ByteUtils.shortToBytes(cpu_id.shortValue(), data);
            ByteUtils.intToBytes(cpu_uid.intValue(), data);
        }
    }
}
