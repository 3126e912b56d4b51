package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestFwUpdateFile;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestFwUpdateFileBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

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
public class SapRequestFwUpdateFile extends SapRequest implements I_SapRequestFwUpdateFile
{
    /**
     * Helper method for check that the frame can be a request
     * @param frame frame that needs to be checked
     * @return true if frame is correct request
     */
    @SuppressWarnings("DuplicatedCode")
    public static boolean canBeSapRequestFwUpdateFile(byte[] frame)
    {
        // The length must be exactly 9: 3 header bytes, then a 2-byte CPU_ID at offset 3 and a
        // 4-byte CPU_UID at offset 5, as the body parser reads them.
        if (frame.length != 9)
        {
            // Invalid length of frame
            return false;
        }
        // The message class check runs after the length check, so get_message_class never throws
        // here for frames shorter than 3 bytes.
        if (SapRequestHeader.get_message_class(frame) != I_SapRequestHeader.MCL_BASIC)
        {
            return false;
        }
        // get_mid masks frame[2] with 0x3F, so the upper two bits of the third byte do not affect
        // the match against 35.
        return SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_FIRMWARE_UPDATE_FILE;
    }

    /**
     * Constructor from frame
     * @param frame array of bytes for parse request
     */
    public SapRequestFwUpdateFile(byte[] frame)
    {
        super(frame);
        // The body reads fixed offsets from the whole frame, so the frame must already have passed
        // canBeSapRequestFwUpdateFile.
        body = new SapRequestFwUpdateFileBody(frame);
    }

    /**
     * Get id of CPU
     *
     * @return 16 bit id
     */
    @Override
    public int get_cpu_id()
    {
        // The cast holds because the constructor always assigns a SapRequestFwUpdateFileBody.
        return ((I_SapRequestFwUpdateFileBody)body).get_cpu_id();
    }

    /**
     * Get UID of CPU
     *
     * @return 32 bit UID
     */
    @Override
    public long get_cpu_uid()
    {
        return ((I_SapRequestFwUpdateFileBody)body).get_cpu_uid();
    }
}
