package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestFwUpdateFileBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

/**
 * Request for update filenames of firmware
 *
 * <p>
 * Request:
 * <p><pre>
 * +--------------------------------+
 * | MID                            |
 * +--------------------------------+
 * | CPU_ID                         |
 * +--------------------------------+
 * | CPU_UID                        |
 * +--------------------------------+
 * </pre>
 */
public class SapRequestFwUpdateFileBody extends SapBody implements I_SapRequestFwUpdateFileBody
{
    private final int cpu_id;
    private final long cpu_uid;

    /**
     * Constructror
     * @param frame source frame
     */
    @SuppressWarnings("DuplicatedCode")
    public SapRequestFwUpdateFileBody(byte[] frame)
    {
        // The offsets are absolute within the full frame, which has a 3-byte header. CPU_ID is
        // bytes 3..4 and CPU_UID is bytes 5..8, so a frame needs at least 9 bytes.
        cpu_id = ByteUtils.toInt(frame, 3, 2);
        cpu_uid = ByteUtils.toLong(frame, 5, 4);
    }

    /**
     * This body exists only for parsing incoming frames; serializing it always throws.
     */
    @Override
    public void serialize(ArrayList<Byte> data)
    {
        // We can't serialize request
        throw new UnsupportedOperationException("Method isn't implemented.");
    }

    /**
     * Get id of CPU
     *
     * @return 16 bit id
     */
    @Override
    public int get_cpu_id()
    {
        return cpu_id;
    }

    /**
     * Get UID of CPU
     *
     * @return 32 bit UID
     */
    @Override
    public long get_cpu_uid()
    {
        return cpu_uid;
    }
}
