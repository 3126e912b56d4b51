package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentityRigPK;

/**
 * Request for get RigPK from device
 *
 * <p>
 * Request:
 * <p><pre>
 * Request has no body
 * </pre>
 */
public class SapRequestIdentityRigPK extends SapRequest implements I_SapRequestIdentityRigPK
{
    /**
     * Helper method for check that the frame can be a request
     * @param frame frame that needs to be checked
     * @return true if frame is correct request
     */
    @SuppressWarnings("DuplicatedCode")
    public static boolean canBeSSapRequestIdentityRigPK(byte[] frame)
    {
        // This request has no body, so the frame must be exactly the 3 header bytes.
        if (frame.length != 3)
        {
            // Invalid length of frame
            return false;
        }
        if (SapRequestHeader.get_message_class(frame) != I_SapRequestHeader.MCL_BASIC)
        {
            return false;
        }
        // The id is compared after the 6-bit mask in get_mid.
        return SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_IDENTITY_RIG_PUBLIC_KEY;
    }

    /**
     * Constructor from frame
     * @param frame array of bytes for parse request
     */
    public SapRequestIdentityRigPK(byte[] frame)
    {
        // No length check happens here; callers are expected to use canBeSSapRequestIdentityRigPK
        // first.
        super(frame);
        body = new SapEmptyBody();
    }

    /**
     * Main constructor
     */
    public SapRequestIdentityRigPK()
    {
        // The arguments are version 4, message class 0 and message id 14, matching the frame
        // check.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_IDENTITY_RIG_PUBLIC_KEY);
        body = new SapEmptyBody();
    }
}
