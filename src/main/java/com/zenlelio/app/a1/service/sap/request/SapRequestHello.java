/*
 * Recognises and parses hello request frames. canBeSapRequestHello screens a raw frame by length,
 * message class, masked message id and the shared hello body check, and logs any body error at
 * debug level. The frame constructor parses the header through SapRequest and the body through
 * SapRequestHelloBody. Every getter casts the body and delegates to it. Callers are expected to
 * run the check first, since the constructor takes the frame as valid.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloBody;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHello;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHelloBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Request of Pepper console hello
 */
public class SapRequestHello extends SapRequest implements I_SapRequestHello
{
    /**
     * Helper method for check that the frame can be a hello request
     * @param frame frame that needs to be checked
     * @return true if frame is correct hello request
     */
    @SuppressWarnings("DuplicatedCode")
    public static boolean canBeSapRequestHello(byte[] frame)
    {
        // Requiring at least 15 bytes also meets the 3-byte minimum of get_message_class, so the
        // header reads below cannot throw.
        if (frame.length < 15)
        {
            // Invalid length of frame
            return false;
        }
        if (SapRequestHeader.get_message_class(frame) != I_SapRequestHeader.MCL_BASIC)
        {
            return false;
        }
        // The id is masked, so extra bits in the third byte do not stop a match.
        if (SapRequestHeader.get_mid(frame) != I_SapRequestHeader.MID_HELLO)
        {
            return false;
        }
        // The body starts at offset 3, just after the class and id bytes. check_body returns the
        // problem instead of throwing it, and null means the body is acceptable.
        IllegalArgumentException e = SapHelloBody.check_body(frame, 3);
        if (e != null)
        {
            // The stack trace is turned into a string so it can go to the debug log. The frame is
            // then rejected instead of the error being rethrown.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.d("SapRequestHello", sw.toString());
            return false;
        }
        return true;
    }

    /**
     * Constructor
     * @param frame frame that needs to be checked. Must be valid
     */
    public SapRequestHello(byte[] frame)
    {
        super(frame);
        // The body is parsed from the same frame at offset 3 and assigned after super has set up
        // the header.
        body = new SapRequestHelloBody(frame);
    }

    @Override
    public SapDeviceType get_dev_type()
    {
        // This cast, like those in the getters below, relies on body being the SapRequestHelloBody
        // set in the constructor.
        return ((I_SapRequestHelloBody)body).get_dev_type();
    }

    @Override
    public SapDeviceUsage get_dev_usage()
    {
        return ((I_SapRequestHelloBody)body).get_dev_usage();
    }

    @Override
    public int get_current_device_id()
    {
        return ((I_SapRequestHelloBody)body).get_current_device_id();
    }

    @Override
    public long get_current_object_id()
    {
        return ((I_SapRequestHelloBody)body).get_current_object_id();
    }

    @Override
    public SapImType get_im_type()
    {
        return ((I_SapRequestHelloBody)body).get_im_type();
    }

    @Override
    public int get_im_id()
    {
        return ((I_SapRequestHelloBody)body).get_im_id();
    }

    @Override
    public short get_api_version()
    {
        return ((I_SapRequestHelloBody)body).get_api_version();
    }

    @Override
    public SapHelloConfiguration get_config()
    {
        return ((I_SapRequestHelloBody)body).get_config();
    }

    @Override
    public SapFirmwareType get_firmware_type()
    {
        return ((I_SapRequestHelloBody)body).get_firmware_type();
    }

    @Override
    public SapFirmwareId get_firmware_id()
    {
        return ((I_SapRequestHelloBody)body).get_firmware_id();
    }

    @Override
    public int get_firmware_version()
    {
        return ((I_SapRequestHelloBody)body).get_firmware_version();
    }

    @Override
    public int get_device_uid()
    {
        return ((I_SapRequestHelloBody)body).get_device_uid();
    }
}
