/*
 * Packs and unpacks the 24-bit configuration word of a hello frame, which says which optional
 * hello fields exist and how wide they are, along with device behavior flags. The field
 * constructor checks each value against its allowed constants and ORs them together; the int
 * constructor takes a raw word unchecked, so config_is_ok is the test for words read from a frame.
 * The size getters turn the width bits into bit counts that SapHelloBody uses to parse and size
 * the optional fields. set_im_size is the one mutator and is used when writing a body without
 * installer data.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

/**
 * Configuration (24 bit, 3 bytes) to tell the format of the following fields
 */
public class SapHelloConfiguration {
    /**
     * Bit layout of the word: bits 0-1 device id size, 2-3 uid size, 4-5 object id size, 6-7
     * behavior, 8 update flag, 9-11 device mode, 12-14 installer access, 15-17 installer id size,
     * 18 host info flag, 19 sub type flag.
     */
    private static final int BEHAVIOR_MASK = 0xC0;

    /**
     * indicates one of the following led behaviors which allow the user to distinguish the device from other
     * devices.
     */
    public static final int BEHAVIOR_HOST_JOB_AVAILABLE = 0x80;        // blinking fast and continuously
    public static final int BEHAVIOR_HOST_NO_JOB_AVAILABLE = 0x40;    // blinking high short
    public static final int BEHAVIOR_CLIENT = 0x00;                    // blinking low long

    private static final int UPDATE_MASK = 0x100;

    /**
     * indicates an available update
     */
    public static final int UPDATE_AVAILABLE = 0x100;
    public static final int NO_UPDATE_AVAILABLE = 0x000;

    private static final int DEVICE_ID_MASK = 0x03;

    public static final int DEVICE_ID_DISABLED = 0x00;    /* current_device_id not used */
    public static final int DEVICE_ID_16 = 0x01;        /* current_device_id configured for 16 bit */

    private static final int DEVICE_UID_MASK = 0x0C;

    public static final int DEVICE_UID_DISABLED = 0x00;    /* device_uid not used */
    public static final int DEVICE_UID_24 = 0x04;        /* device_uid configured for 24 bit */

    private static final int OBJECT_ID_MASK = 0x30;

    public static final int OBJECT_ID_DISABLED = 0x00;    /* current_object_id not used */
    public static final int OBJECT_ID_64 = 0x10;        /* current_object_id configured for 64 bit */

    private static final int DEV_MODE_MASK = 0xE00;
    public static final int DEVICE_MODE_DEFAULT = 0x000;
    public static final int DEVICE_MODE_SELECTIVE = 0x200;
    public static final int DEVICE_MODE_LONG_RANGE = 0x400;
    public static final int DEVICE_MODE_DEBUG = 0x600;

    private static final int ACCESS_MODE_MASK = 0x7000;
    public static final int IM_ACCESS_NOT_WANTED = 0x0000;
    public static final int IM_ACCESS_MANUAL = 0x1000;        /* user interaction required (pairing procedure via touch) */
    public static final int IM_ACCESS_SMARTGO = 0x2000;        /* NFC smartgo mode */
    public static final int IM_ACCESS_EXT_FCT = 0x3000;       /* external mode */

    private static final int IM_SIZE_MASK = 0x38000;
    public static final int IM_SIZE_16 = 0x8000;
    public static final int IM_SIZE_NA = 0x0000;

    private static final int HOST_INFO_MASK = 0x40000;
    private static final int DEV_TYPE_SUB_MASK = 0x80000;

    /**
     * Every constant lies within bits 0-19, which the 3-byte wire form can carry.
     */
    private int config;

    /**
     * Each argument must be one of its class constants already in position, not a plain count;
     * e.g. DEVICE_ID_16 | DEVICE_UID_24 | OBJECT_ID_64 | IM_SIZE_16 with host info and sub type
     * enabled gives 0x01 | 0x04 | 0x10 | 0x8000 | 0x40000 | 0x80000 = 0xC8015. The first invalid
     * argument throws IllegalArgumentException.
     */
    public SapHelloConfiguration(int device_id_size, int device_uid_size,
                                 int object_id_size, int behavior, boolean update_available,
                                 int device_mode, int im_access,
                                 int im_size, boolean host_info_enabled, boolean dev_type_sub_enabled) {
        if (device_id_size != DEVICE_ID_DISABLED && device_id_size != DEVICE_ID_16) {
            throw new IllegalArgumentException("unknown device id size = " + device_id_size);
        } else if (device_uid_size != DEVICE_UID_DISABLED && device_uid_size != DEVICE_UID_24) {
            throw new IllegalArgumentException("unknown device uid size = " + device_uid_size);
        } else if (object_id_size != OBJECT_ID_DISABLED && object_id_size != OBJECT_ID_64) {
            throw new IllegalArgumentException("unknown object id size = " + object_id_size);
        } else if (behavior != BEHAVIOR_CLIENT
                && behavior != BEHAVIOR_HOST_NO_JOB_AVAILABLE
                && behavior != BEHAVIOR_HOST_JOB_AVAILABLE) {
            throw new IllegalArgumentException("unknown behavior = " + behavior);
        } else if (device_mode != DEVICE_MODE_DEFAULT
                && device_mode != DEVICE_MODE_SELECTIVE
                && device_mode != DEVICE_MODE_LONG_RANGE
                && device_mode != DEVICE_MODE_DEBUG) {
            throw new IllegalArgumentException("unknown device mode = " + device_mode);
        } else if (im_access != IM_ACCESS_NOT_WANTED
                && im_access != IM_ACCESS_MANUAL
                && im_access != IM_ACCESS_SMARTGO
                && im_access != IM_ACCESS_EXT_FCT) {
            throw new IllegalArgumentException("unknown im_access mode = " + im_access);
        } else if (im_size != IM_SIZE_NA
                && im_size != IM_SIZE_16) {
            throw new IllegalArgumentException("unknown im size = " + im_size);
        } else {
            config = device_id_size |
                    device_uid_size |
                    object_id_size |
                    behavior |
                    (update_available ? UPDATE_AVAILABLE : NO_UPDATE_AVAILABLE) |
                    device_mode |
                    im_access |
                    im_size |
                    (host_info_enabled ? HOST_INFO_MASK : 0) |
                    (dev_type_sub_enabled ? DEV_TYPE_SUB_MASK : 0);
        }
    }

    /**
     * Accepts any int; a word holding unknown width bits makes the matching size getter return -1.
     */
    public SapHelloConfiguration(int config) {
        this.config = config;
    }

    public void serialize(ArrayList<Byte> bytes) {
        byte[] buff = ByteUtils.intToBytes(config, new byte[4], 0);
        // 4 bytes built, only 3 of them are added
        bytes.add(buff[0]);
        bytes.add(buff[1]);
        bytes.add(buff[2]);
    }

    /**
     * Replaces bits 15-17 only, e.g. 0xC8015 with IM_SIZE_NA becomes 0xC0015; any other size
     * throws and leaves the word as it was.
     */
    public void set_im_size(int size) {

        if (size != IM_SIZE_NA && size != IM_SIZE_16) {
            throw new IllegalArgumentException("invalid im_size = " + size);
        } else {
            this.config = (this.config & ~IM_SIZE_MASK) | size;
        }
    }

    /**
     * evaluates that all combinations of low level configuration are in a legal range
     * but please note that this does not mean that the higher level config is ok
     */
    public static boolean config_is_ok(int config) {
        // Bits 8, 18, 19 and those above bit 19 are not examined, so those flags pass with any
        // value.
        int device_id_size = config & DEVICE_ID_MASK;
        int device_uid_size = config & DEVICE_UID_MASK;
        int object_id_size = config & OBJECT_ID_MASK;
        int behavior = config & BEHAVIOR_MASK;
        int device_mode = config & DEV_MODE_MASK;
        int access_mode = config & ACCESS_MODE_MASK;
        int im_size = config & IM_SIZE_MASK;

        return (device_id_size == DEVICE_ID_DISABLED || device_id_size == DEVICE_ID_16)
                && (device_uid_size == DEVICE_UID_DISABLED || device_uid_size == DEVICE_UID_24)
                && (object_id_size == OBJECT_ID_DISABLED || object_id_size == OBJECT_ID_64)
                && (behavior == BEHAVIOR_CLIENT || behavior == BEHAVIOR_HOST_NO_JOB_AVAILABLE || behavior == BEHAVIOR_HOST_JOB_AVAILABLE)
                && (device_mode == DEVICE_MODE_DEFAULT || device_mode == DEVICE_MODE_SELECTIVE || device_mode == DEVICE_MODE_LONG_RANGE || device_mode == DEVICE_MODE_DEBUG)
                && (access_mode == IM_ACCESS_NOT_WANTED || access_mode == IM_ACCESS_MANUAL || access_mode == IM_ACCESS_SMARTGO || access_mode == IM_ACCESS_EXT_FCT)
                && (im_size == IM_SIZE_NA || im_size == IM_SIZE_16);
    }

    public boolean dev_type_sub_enabled() {
        // The mask is positive, so > 0 means the same as != 0 here.
        return (config & DEV_TYPE_SUB_MASK) > 0;
    }

    public int get() {
        return this.config;
    }

    public int get_behavior() {
        return config & BEHAVIOR_MASK;
    }

    /**
     * Returns 16 for DEVICE_ID_16, 0 when disabled and -1 for the patterns 0x02 and 0x03; -1 fails
     * the > 0 tests in SapHelloBody, so such a field is treated as absent when parsing.
     */
    public int get_device_id_size_in_bit() {
        int ret_value = -1;
        switch (config & DEVICE_ID_MASK) {
            default:
                break;
            case DEVICE_ID_DISABLED:
                ret_value = 0;
                break;
            case DEVICE_ID_16:
                ret_value = 16;
                break;
        }
        return ret_value;
    }

    /**
     * Same scheme: 0x04 gives 24, 0x00 gives 0, 0x08 and 0x0C give -1.
     */
    public int get_device_uid_size_in_bit() {
        int ret_value = -1;
        switch (config & DEVICE_UID_MASK) {
            default:
                break;
            case DEVICE_UID_DISABLED:
                ret_value = 0;
                break;
            case DEVICE_UID_24:
                ret_value = 24;
                break;
        }
        return ret_value;
    }

    /**
     * Bits 15-17 equal to 0x8000 give 16, zero gives 0, the six other patterns give -1.
     */
    public int get_im_size_in_bit() {
        int ret_value = -1;
        switch (config & IM_SIZE_MASK) {
            default:
                break;
            case IM_SIZE_NA:
                ret_value = 0;
                break;
            case IM_SIZE_16:
                ret_value = 16;
                break;
        }
        return ret_value;
    }

    /**
     * 0x10 gives 64, 0x00 gives 0, 0x20 and 0x30 give -1.
     */
    public int get_object_id_size_in_bit() {
        int ret_value = -1;
        switch (config & OBJECT_ID_MASK) {
            default:
                break;
            case OBJECT_ID_DISABLED:
                ret_value = 0;
                break;
            case OBJECT_ID_64:
                ret_value = 64;
                break;
        }
        return ret_value;
    }

    public boolean host_info_enabled() {
        return (this.config & HOST_INFO_MASK) > 0;
    }
}
