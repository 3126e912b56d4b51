package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.I_SapHelloBody;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloBody;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHelloBody;

import java.util.ArrayList;

/**
 * Hello request for request
 *
 * Request:
 * <p><pre>
 * +--------------------------------+
 * | DEV_TYPE                       |
 * +--------------------------------+
 * | DEV_USAGE                      |
 * +--------------------------------+
 * | CURRENT_DEVICE_ID              |
 * +--------------------------------+
 * | CURRENT_OBJECT_ID              |
 * +--------------------------------+
 * | IM_TYPE                        |
 * +--------------------------------+
 * | IM_ID                          |
 * +--------------------------------+
 * | API_VERSION                    |
 * +--------------------------------+
 * | CONFIG                         |
 * +--------------------------------+
 * | FW_TYPE                        |
 * +--------------------------------+
 * | FW_ID                          |
 * +--------------------------------+
 * | FW_VERSION                     |
 * +--------------------------------+
 * | DEVICE_UID                     |
 * +--------------------------------+
 * </pre>
 */
public class SapRequestHelloBody extends SapBody implements I_SapRequestHelloBody
{
    /**
     * All field parsing is delegated to the shared SapHelloBody, and this class only forwards the
     * values.
     */
    private final I_SapHelloBody body;

    @SuppressWarnings("DuplicatedCode")
    SapRequestHelloBody(byte[] frame)
    {
        // The body starts at offset 3, right after the 3-byte request header.
        body = new SapHelloBody(frame, 3);
    }

    /**
     * Get type of current device
     *
     * @return device type
     */
    @Override
    public SapDeviceType get_dev_type()
    {
        return body.get_dev_type();
    }

    /**
     * Get current usage of the current device
     *
     * @return usage
     */
    @Override
    public SapDeviceUsage get_dev_usage()
    {
        return body.get_dev_usage();
    }

    /**
     * Get current device id. Iscn't unique id of the
     * device.
     *
     * @return 16 bit device id
     */
    @Override
    public int get_current_device_id()
    {
        return body.get_current_device_id();
    }

    /**
     * Get current object id.
     *
     * @return 48 bit object id
     */
    @Override
    public long get_current_object_id()
    {
        return body.get_current_object_id();
    }

    /**
     * Get IM type. There are some ways to communicate between
     * Pepper and console and HW communication is only one way
     * to do that.
     *
     * @return IM type
     */
    @Override
    public SapImType get_im_type()
    {
        return body.get_im_type();
    }

    /**
     * Get IM id. Id of used interface. For example id of BLE.
     *
     * @return 16 bit id
     */
    @Override
    public int get_im_id()
    {
        return body.get_im_id();
    }

    /**
     * Get API version of SAP protocol
     *
     * @return 16 bit API version
     */
    @Override
    public short get_api_version()
    {
        return body.get_api_version();
    }

    /**
     * Get configuration bit mask
     *
     * @return Configuration bit mask
     */
    @Override
    public SapHelloConfiguration get_config()
    {
        return body.get_config();
    }

    @Override
    public SapFirmwareType get_firmware_type()
    {
        return body.get_firmware_type();
    }

    @Override
    public SapFirmwareId get_firmware_id()
    {
        return body.get_firmware_id();
    }

    /**
     * Get version of the firmware
     *
     * @return firmware version
     */
    @Override
    public int get_firmware_version()
    {
        return body.get_firmware_version();
    }

    /**
     * Get UID of the device
     *
     * @return 32 bit UID
     */
    @Override
    public int get_device_uid()
    {
        return body.get_device_uid();
    }

    /**
     * Hello requests are only parsed here, so serializing always throws.
     */
    @Override
    public void serialize(ArrayList<Byte> data)
    {
        // We can't serialize request
        throw new UnsupportedOperationException("Method isn't implemented.");
    }
}
