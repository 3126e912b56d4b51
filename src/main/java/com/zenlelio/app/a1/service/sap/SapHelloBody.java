/*
 * Parses and writes the body of a SAP hello frame. The body is a fixed header (api version, 3-byte
 * configuration, firmware type, id and version, device type and usage) followed by optional fields
 * whose presence and width come from the SapHelloConfiguration. The byte constructor first runs
 * check_body, which validates the header values and requires the array length to match what the
 * configuration announces, then reads fields in wire order while advancing pos. serialize writes
 * them back in the same order, so the configuration is the shared contract between reading and
 * writing. A change to field order or width has to be made in check_body, the byte constructor and
 * serialize together.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapHelloBody extends SapBody implements I_SapHelloBody {
    /**
     * api_version specifies the interface version of the preceding device.
     * The host must check that it supports the version otherwise it must disconnect.
     * Configuration:tells the format of the following fields.
     * firmware_type references to the firmware variant.
     * firmware_id typically references to the customer and its application.
     * dev_type references to IoT device classes which are defined in SAP.
     * dev_usage references to IoT device usages which are defined in SAP.
     * dev_type_sub defines a sub type of IoT device class.
     * device_uid references to the universal id of the device (PCB). Please note that this element may be constant.
     * current_device_id is a runtime constatnt (can be chosen dynamically).
     * It references to the identification of the device as e.g. known by host as inbound or outbound partner.
     * current_object_id is also a runtime constant.
     * im_type and im_id references to the installer who has installed the device inside the facility.
     */
    private final short api_version;
    private final SapHelloConfiguration config;
    private final SapFirmwareType firmware_type;
    private final SapFirmwareId firmware_id;
    private final int firmware_version;
    private final SapDeviceType dev_type;
    private final SapDeviceUsage dev_usage;
    /**
     * The optional fields from here on are 0 (im_type null) whenever the configuration disables
     * them or the frame is minimal, so a stored 0 does not tell an absent field from a transmitted
     * zero.
     */
    private final short dev_type_sub;
    private final int device_uid;
    private final int current_device_id;
    private final long current_object_id;
    private final SapImType im_type;
    private final int im_id;
    private final int host_information;

    /**
     * Stores the values without checks; config is kept by reference, so when serialize clears its
     * im size (im_type null) the caller's configuration object changes too.
     */
    public SapHelloBody(short api_version, SapHelloConfiguration config, SapFirmwareType firmware_type, SapFirmwareId firmware_id, int firmware_version, SapDeviceType dev_type, SapDeviceUsage dev_usage, short dev_type_sub, int device_uid, int current_device_id, long current_object_id, SapImType im_type, int im_id, int host_information) {
        this.api_version = api_version;
        this.config = config;
        this.firmware_type = firmware_type;
        this.firmware_id = firmware_id;
        this.firmware_version = firmware_version;
        this.dev_type = dev_type;
        this.dev_usage = dev_usage;
        this.dev_type_sub = dev_type_sub;
        this.device_uid = device_uid;
        this.current_device_id = current_device_id;
        this.current_object_id = current_object_id;
        this.im_type = im_type;
        this.im_id = im_id;
        this.host_information = host_information;
    }

    /**
     * The body must run to the end of the array, because check_body measures against bytes.length
     * rather than a separate length; the IllegalArgumentException from check_body is thrown before
     * any field is read.
     */
    public SapHelloBody(byte[] bytes, int offset) {
        IllegalArgumentException e = check_body(bytes, offset);
        if (e != null) {
            throw e;
        }
        // Header positions relative to offset: api version 0, config 1-3, firmware type 4,
        // firmware id 5-6, firmware version 7-8, device type 9-10, device usage 11, the same
        // positions check_body inspects.
        int pos = offset;

        api_version = ByteUtils.toShort(bytes, pos, 1);
        pos += 1;
        config = new SapHelloConfiguration(ByteUtils.toInt(bytes, pos, 3));
        pos += 3;
        firmware_type = new SapFirmwareType(SapFirmwareType.to_type(bytes[pos]));
        pos += 1;
        firmware_id = new SapFirmwareId(ByteUtils.toShort(bytes, pos));
        pos += 2;
        firmware_version = ByteUtils.toInt(bytes, pos, 2);
        pos += 2;
        dev_type = new SapDeviceType(SapDeviceType.to_type(ByteUtils.toShort(bytes, pos)));
        pos += 2;
        dev_usage = new SapDeviceUsage(SapDeviceUsage.to_usage(bytes[pos]));
        pos += 1;
        // at this point the structure of the payload is already checked, so we can easily parse the fields
        if (bytes.length - offset > MIN_BODY_LENGTH) {
            if (config.dev_type_sub_enabled() && bytes.length >= pos + 1) {
                dev_type_sub = bytes[pos];
                pos += 1;
            } else {
                dev_type_sub = 0;
            }
            if (config.get_device_uid_size_in_bit() > 0 &&
                    bytes.length >= pos + (config.get_device_uid_size_in_bit() / 8)) {
                device_uid = ByteUtils.toInt(bytes, pos, 3);
                pos += config.get_device_uid_size_in_bit() / 8;
            } else {
                device_uid = 0;
            }
            if (config.get_device_id_size_in_bit() > 0 &&
                    bytes.length >= pos + (config.get_device_id_size_in_bit() / 8)) {
                current_device_id = ByteUtils.toInt(bytes, pos, 2);
                pos += config.get_device_id_size_in_bit() / 8;
            } else {
                current_device_id = 0;
            }
            // The 64-bit object id advances pos by 64 / 8 = 8 bytes.
            if (config.get_object_id_size_in_bit() > 0 &&
                    bytes.length >= pos + (config.get_object_id_size_in_bit() / 8)) {
                current_object_id = ByteUtils.toLong(bytes, pos);
                pos += config.get_object_id_size_in_bit() / 8;
            } else {
                current_object_id = 0;
            }
            // The installer block is a 1-byte type plus a 2-byte id, 3 bytes in all; it is read
            // only when the im size is 16 bits, the only positive value of get_im_size_in_bit.
            if (config.get_im_size_in_bit() > 0 &&
                    bytes.length >= pos + 1 + 2) {
                im_type = new SapImType(SapImType.to_im_type(bytes[pos]));
                pos += 1;
                im_id = ByteUtils.toInt(bytes, pos, 2);
                pos += 2;
            } else {
                im_type = null;
                im_id = 0;
            }
            // Host information is the last field, so pos is not advanced after it.
            if (config.host_info_enabled() && bytes.length >= pos + 2) {
                host_information = ByteUtils.toInt(bytes, pos, 2);
            } else {
                host_information = 0;
            }
        } else {
            //frame seems to be the minimal one
            dev_type_sub = 0;
            device_uid = 0;
            current_device_id = 0;
            current_object_id = 0;
            im_type = null;
            im_id = 0;
            host_information = 0;
        }
    }

    /**
     * Returns the first problem found, or null when the frame is valid; the checks run in order:
     * total length range, configuration bits, firmware type, device type, device usage, then exact
     * length.
     */
    public static IllegalArgumentException check_body(byte[] bytes, int offset) {
        if ((bytes.length - offset) < MIN_BODY_LENGTH || (bytes.length - offset) > MAX_BODY_LENGTH) {
            return new IllegalArgumentException(
                    "invalid length of frame. Is=" + bytes.length +
                            ". Must be between " + (offset + MIN_BODY_LENGTH) + " and " + (offset + MAX_BODY_LENGTH) + "."
            );
        } else if (!SapHelloConfiguration.config_is_ok(ByteUtils.toInt(bytes, offset + 1, 3))) {
            return new IllegalArgumentException(
                    "config " + ByteUtils.toInt(bytes, offset + 1, 3) + " is invalid."
            );
        } else if (!SapFirmwareType.is_valid_type(bytes[offset + 4])) {
            return new IllegalArgumentException(
                    "firmaware_type " + ByteUtils.toInt(bytes, offset + 4, 3) + " is invalid."
            );
        } else if (!SapDeviceType.is_valid_type(ByteUtils.toShort(bytes, offset + 9))) {
            return new IllegalArgumentException(
                    "device type " + ByteUtils.toShort(bytes, offset + 9) + " is invalid."
            );
        } else if (!SapDeviceUsage.is_valid_usage(bytes[offset + 11])) {
            return new IllegalArgumentException(
                    "device usage " + bytes[offset + 11] + " is invalid."
            );
        } else {
            SapHelloConfiguration body_config = new SapHelloConfiguration(ByteUtils.toInt(bytes, offset + 1, 3));
            // Optional size in bytes; e.g. with sub type, 16-bit device id, 24-bit uid, 64-bit
            // object id, 16-bit installer id and host info: 1 + (16 + 24 + 64) / 8 = 14, plus 1 +
            // 2 = 17, plus 2 = 19. The getters can't return -1 here because config_is_ok already
            // passed.
            int size = (body_config.dev_type_sub_enabled() ? 1 : 0) + (
                    body_config.get_device_id_size_in_bit() +
                            body_config.get_device_uid_size_in_bit() +
                            body_config.get_object_id_size_in_bit()) / 8;
            if (body_config.get_im_size_in_bit() > 0) {
                size += 1 + body_config.get_im_size_in_bit() / 8;
            }
            if (body_config.host_info_enabled()) {
                size += 2;
            }
            if (bytes.length != offset + MIN_BODY_LENGTH + size) {
                return new IllegalArgumentException(
                        "framepayload is invalid."
                );
            } else
                return null;
        }
    }

    /**
     * Appends the body to the passed list.
     * Optional fields are only written if enabled in the configuration.
     */
    @Override
    public void serialize(ArrayList<Byte> bytes) {
        // Without an installer type the installer block is not written, so the im size bits are
        // cleared first to keep the written configuration in step with the fields that follow it.
        if (im_type == null) {
            config.set_im_size(0);
        }
        bytes.add((byte) api_version);
        config.serialize(bytes);
        bytes.add(firmware_type.get_type().get_type());
        ByteUtils.shortToBytes(firmware_id.get_id(), bytes);
        ByteUtils.shortToBytes((short) firmware_version, bytes);
        ByteUtils.shortToBytes(dev_type.getType().getType(), bytes);
        bytes.add(dev_usage.getUsage().getUsage());
        if (config.dev_type_sub_enabled()) {
            bytes.add((byte)dev_type_sub);
        }
        if (config.get_device_uid_size_in_bit() != 0) {
            byte[] buff = new byte[4];
            ByteUtils.intToBytes(device_uid, buff, 0);
            // 4 bytes built, only 3 of them are added
            bytes.add(buff[0]);
            bytes.add(buff[1]);
            bytes.add(buff[2]);
        }
        if (config.get_device_id_size_in_bit() != 0) {
            ByteUtils.shortToBytes((short) current_device_id, bytes);
        }
        if (config.get_object_id_size_in_bit() != 0) {
            ByteUtils.longToBytes(current_object_id, bytes);
        }
        if (im_type != null && config.get_im_size_in_bit() != 0) {
            bytes.add(im_type.get_type().get_type());
            ByteUtils.shortToBytes((short) im_id, bytes);
        }
        // host_information is only written if enabled in the configuration
        if (config.host_info_enabled()) {
            ByteUtils.shortToBytes((short) host_information, bytes);
        }
    }

    @Override
    public short get_api_version() {
        return api_version;
    }

    @Override
    public SapHelloConfiguration get_config() {
        return config;
    }

    @Override
    public int get_current_device_id() {
        return current_device_id;
    }

    @Override
    public long get_current_object_id() {
        return current_object_id;
    }

    @Override
    public SapDeviceType get_dev_type() {
        return dev_type;
    }

    @Override
    public short get_dev_type_sub() {
        return dev_type_sub;
    }

    @Override
    public SapDeviceUsage get_dev_usage() {
        return dev_usage;
    }

    @Override
    public int get_device_uid() {
        return device_uid;
    }

    @Override
    public SapFirmwareId get_firmware_id() {
        return firmware_id;
    }

    @Override
    public SapFirmwareType get_firmware_type() {
        return firmware_type;
    }

    @Override
    public int get_firmware_version() {
        return firmware_version;
    }

    @Override
    public int get_host_information() {
        return host_information;
    }

    @Override
    public int get_im_id() {
        return im_id;
    }

    @Override
    public SapImType get_im_type() {
        // Null when the frame had no installer block or its configuration had no im size.
        return im_type;
    }
}
