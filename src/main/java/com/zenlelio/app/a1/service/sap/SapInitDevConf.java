/*
 * Builds and holds a 16-bit device initialisation configuration word in which each setting
 * occupies its own bit field. The constructor rejects any value that is not one of the named
 * constants for its field, then ORs the accepted values into config. The getters read the word
 * back whole or mask out a single field, leaving it at its bit position so it compares directly
 * with the constants.
 */
package com.zenlelio.app.a1.service.sap;

public class SapInitDevConf {


    /**
     * Field layout, as the masks below show: bits 0-1 device id size, 2-3 object id size, 4-5
     * factory reset key, 6-7 update key, 8-10 administration mode, 11 device usage, 12-14 update
     * file security. The constants are already shifted into place, so callers pass them unchanged.
     */
    public static final short DEVICE_ID_16 = 0x01;
    public static final short OBJECT_ID_64 = 0x04;
    public static final short FCT_RST_KEY_DISABLED = 0x00;
    public static final short FCT_RST_KEY_256 = 0x10;
    public static final short UPDATE_KEY_DISABLED = 0x00;
    public static final short UPDATE_KEY_64 = 0x40;
    public static final short ADM_MODE_HOST = 0x00;
    public static final short ADM_MODE_CLIENT_REV_ID = 0x01 << 8;
    public static final short ADM_MODE_CLIENT_REV_LIST = 0x02 << 8;
    public static final short DEV_USAGE_DIASBLE = 0;
    public static final short DEV_USAGE_ENABLE = 1 << 11;
    public static final short UPD_FILE_SEC_CNF_DISABLED = 0;
    public static final short UPD_FILE_SEC_CNF_PLAIN = 1 << 12;
    public static final short UPD_FILE_SEC_CNF_256 = 1 << 13;

    private static final short DEVICE_ID_MASK = 0x0003;
    private static final short OBJECT_ID_MASK = 0x000C;
    private static final short FCT_RST_KEY_MASK = 0x0030;
    private static final short UPDATE_KEY_MASK = 0x00C0;
    private static final short ADM_MODE_MASK =  0x7 << 8;
    private static final short DEV_USAGE_MASK = 1 << 11;
    private static final short UPD_FILE_SEC_CNF_MASK = 7 << 12;

    private final short config;

    /**
     * Only DEVICE_ID_16 and OBJECT_ID_64 are accepted for the two size arguments. Any value not
     * listed for a field throws IllegalArgumentException before config is set.
     */
    public SapInitDevConf(short device_id_size, short object_id_size,
                          short factory_reset_key_size, short update_key_size,
                          short administration_mode, boolean device_usage,
                          short update_file_security_configuration) {

        if (device_id_size != DEVICE_ID_16) {
            throw new IllegalArgumentException("unknown device id size = "+device_id_size);
        }

        if (object_id_size != OBJECT_ID_64) {
            throw new IllegalArgumentException("unknown object id size = "+object_id_size);
        }

        if (factory_reset_key_size != FCT_RST_KEY_DISABLED && factory_reset_key_size != FCT_RST_KEY_256) {
            throw new IllegalArgumentException("unknown factory reset key size = " + factory_reset_key_size);
        }

        if (update_key_size != UPDATE_KEY_DISABLED && update_key_size != UPDATE_KEY_64) {
            throw new IllegalArgumentException("unknown update key size = "+update_key_size);
        }

        // Accepted administration modes are 0x000, 0x100 and 0x200, all inside bits 8-10.
        if (administration_mode != ADM_MODE_HOST
                && administration_mode != ADM_MODE_CLIENT_REV_ID
                && administration_mode != ADM_MODE_CLIENT_REV_LIST) {
            throw new IllegalArgumentException("unknown administration mode = "+administration_mode);

        }
        if (update_file_security_configuration != UPD_FILE_SEC_CNF_DISABLED
                && update_file_security_configuration != UPD_FILE_SEC_CNF_256
                && update_file_security_configuration  != UPD_FILE_SEC_CNF_PLAIN) {
            throw new IllegalArgumentException("unknown update file security configuration = "+update_file_security_configuration);
        }

        // Example: DEVICE_ID_16, OBJECT_ID_64, FCT_RST_KEY_256, UPDATE_KEY_64,
        // ADM_MODE_CLIENT_REV_ID, device usage true and UPD_FILE_SEC_CNF_256 give
        // 0x01|0x04|0x10|0x40|0x100|0x800|0x2000 = 0x2955.
        this.config = (short) (device_id_size | object_id_size
                | factory_reset_key_size | update_key_size
                | administration_mode | (device_usage ? DEV_USAGE_ENABLE : 0)
                | update_file_security_configuration);
    }

    /**
     * Tests bit 11 alone.
     */
    public boolean enable_device_usage() {
        return (this.config & DEV_USAGE_ENABLE) != 0;
    }

    public short get() {
        return this.config;
    }

    /**
     * Returns 0x00 or 0x10, matching FCT_RST_KEY_DISABLED or FCT_RST_KEY_256, because no other
     * accepted constant sets bits 4-5.
     */
    public short get_factory_reset_key() {
        return (short) (this.config & FCT_RST_KEY_MASK);
    }
    /**
     * Returns the field unshifted, for example 0x2000 for UPD_FILE_SEC_CNF_256, so compare it with
     * the constants, not with 0..7.
     */
    public short get_update_file_sec_cnf() {
        return (short) (this.config & UPD_FILE_SEC_CNF_MASK);
    }
    /**
     * Returns 0x00 or 0x40, the only update key values the constructor lets into bits 6-7.
     */
    public short get_update_key() {
        return (short) (this.config & UPDATE_KEY_MASK);
    }
}
