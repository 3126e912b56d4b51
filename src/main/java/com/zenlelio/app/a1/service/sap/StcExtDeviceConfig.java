/*
 * Wraps a 16-bit field of device-config flags: source in bits 0–3, status code in bits 4–5, then
 * two-bit fields for device type, usage, API version, device-id size and device-UID size.
 * config_is_ok checks that every field holds one of its listed codes. The getters return either
 * the raw masked bits or the field width in bits that the code implies. The constructor stores the
 * int unchecked, so callers rely on config_is_ok to reject bad codes.
 */
package com.zenlelio.app.a1.service.sap;

public class StcExtDeviceConfig {
    private int config;

    private static final int SOURCE_MASK = 0x0F;
    public static final int SOURCE_LOCAL_DEFINED = 0x00;
    public static final int SOURCE_FORWARDED = 0x01;

    private static final int ADD_STATUSCODE_MASK = 0x30;
    public static final int ADD_STATUSCODE_DEFAULT = 0x00;

    private static final int DEVICE_TYPE_MASK = 0xC0;
    public static final int DEVICE_TYPE_NA = 0x00;
    public static final int DEVICE_TYPE_AVAILABLE = 0x40;

    private static final int DEVICE_USAGE_MASK = 0x300;
    public static final int DEVICE_USAGE_NA = 0x00;
    public static final int DEVICE_USAGE_AVAILABLE = 0x100;

    private static final int API_VERSION_MASK = 0xC00;
    public static final int API_VERSION_NA = 0x00;
    public static final int API_VERSION_AVAILABLE = 0x400;

    private static final int DEV_ID_SIZE_MASK = 0x3000;
    public static final int DEV_ID_SIZE_NA = 0x00;
    public static final int DEV_ID_SIZE_AVAILABLE = 0x1000;

    private static final int DEV_UID_SIZE_MASK = 0xC000;
    public static final int DEV_UID_SIZE_NA = 0x00;
    public static final int DEV_UID_SIZE_24 = 0x4000;


    /**
     * No validation is done here. For a code that config_is_ok would reject, the *_size_in_bit
     * getters return -1.
     */
    public StcExtDeviceConfig(int config) {
        this.config = config;
    }

    public int get() {
        return config;
    }

    /**
     * Bits above 15 are not examined. Example: 0x5141 is UID 24 (0x4000) + device id (0x1000) +
     * usage (0x100) + type (0x40) + forwarded source (0x1), and it passes. 0x0002 fails on the
     * source field, and 0x0010 fails on the status code.
     */
    public static boolean config_is_ok(int config) {
        int source = config & SOURCE_MASK;
        int add_statuscode = config & ADD_STATUSCODE_MASK;
        int dev_type = config & DEVICE_TYPE_MASK;
        int dev_usage = config & DEVICE_USAGE_MASK;
        int api_version = config & API_VERSION_MASK;
        int dev_id_size = config & DEV_ID_SIZE_MASK;
        int dev_uid_size = config & DEV_UID_SIZE_MASK;
        return ((source == SOURCE_LOCAL_DEFINED) || (source == SOURCE_FORWARDED)) &&
                (add_statuscode == ADD_STATUSCODE_DEFAULT) &&
                ((dev_type == DEVICE_TYPE_NA) || (dev_type == DEVICE_TYPE_AVAILABLE)) &&
                ((dev_usage == DEVICE_USAGE_NA) || (dev_usage == DEVICE_USAGE_AVAILABLE)) &&
                ((api_version == API_VERSION_NA) || (api_version == API_VERSION_AVAILABLE)) &&
                ((dev_id_size == DEV_ID_SIZE_NA) || (dev_id_size == DEV_ID_SIZE_AVAILABLE)) &&
                ((dev_uid_size == DEV_UID_SIZE_NA) || (dev_uid_size == DEV_UID_SIZE_24));
    }

    /**
     * The result is unshifted, so it is 0 or 0x400 for a valid config, and any nonzero value means
     * present.
     */
    public int get_api_version_available() {
        return(config & API_VERSION_MASK);
    }

    public int get_api_version_size_in_bit() {
        // Returns -1 for the codes 0x800 and 0xC00, which config_is_ok rejects.
        switch (config & API_VERSION_MASK) {
            case API_VERSION_NA:
                return 0;
            case API_VERSION_AVAILABLE:
                return 16;
            default:
                return -1;
        }
    }

    public int get_dev_id_available() {
        return(config & DEV_ID_SIZE_MASK);
    }

    public int get_dev_id_size_in_bit() {
        switch (config & DEV_ID_SIZE_MASK) {
            case DEV_ID_SIZE_NA:
                return 0;
            case DEV_ID_SIZE_AVAILABLE:
                return 16;
            default:
                return -1;
        }
    }

    public int get_dev_type_available() {
        return(config & DEVICE_TYPE_MASK);
    }

    public int get_dev_type_size_in_bit() {
        switch(config & DEVICE_TYPE_MASK) {
            case DEVICE_TYPE_NA:
                return 0;
            case DEVICE_TYPE_AVAILABLE:
                return 16;
            default:
                return -1;
        }
    }

    public int get_dev_usage_available() {
        return(config & DEVICE_USAGE_MASK);
    }

    /**
     * Device usage occupies 8 bits, while type, API version and device id occupy 16.
     */
    public int get_dev_usage_size_in_bit() {
        switch(config & DEVICE_USAGE_MASK) {
            case DEVICE_USAGE_NA:
                return 0;
            case DEVICE_USAGE_AVAILABLE:
                return 8;
            default:
                return -1;
        }
    }

    public int get_device_uid_size() {
        return(config & DEV_UID_SIZE_MASK);
    }

    /**
     * The UID is 24 bits wide, and codes 0x8000 and 0xC000 give -1.
     */
    public int get_device_uid_size_in_bit() {
        switch (config & DEV_UID_SIZE_MASK) {
            case DEV_UID_SIZE_NA:
                return 0;
            case DEV_UID_SIZE_24:
                return 24;
            default:
                return -1;
        }
    }
}
