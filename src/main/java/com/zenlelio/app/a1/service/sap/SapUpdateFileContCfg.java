/*
 * Packs two validated size codes into one byte: the device-id size goes in bits 0–1 and the
 * update-key size in bits 2–3.
 */
package com.zenlelio.app.a1.service.sap;

public class SapUpdateFileContCfg {
    private byte config = 0;

    public static final byte DEV_ID_SIZE_MASK = 0x3;
    public static final byte DEV_ID_SIZE_16 = 1;

    public static final byte UPD_KEY_SIZE_MASK = 0xC;
    public static final byte UPD_KEY_SIZE_DISABLED = 0;
    public static final byte UPD_KEY_SIZE_64 = 1 << 2;

    private SapUpdateFileContCfg() {

    }

    /**
     * Only DEV_ID_SIZE_16 is allowed for the id size, and only disabled or 64 for the key size;
     * any other value throws before config changes.
     */
    public SapUpdateFileContCfg(byte dev_id_size, byte update_key_size) {
        if (dev_id_size != DEV_ID_SIZE_16) {
            throw new IllegalArgumentException("invalid dev_id_size = " + dev_id_size);
        }
        if ((update_key_size != UPD_KEY_SIZE_DISABLED) &&
                (update_key_size != UPD_KEY_SIZE_64)) {
            throw new IllegalArgumentException("invalid update_key_size = " + update_key_size);
        }
        // With dev_id_size 1 and update_key_size 4, config becomes 0x05.
        config |= (byte)(dev_id_size | update_key_size);
    }

    public byte get_config() {
        return config;
    }

    public byte get_id_size() {
        return (byte)(config & DEV_ID_SIZE_MASK);
    }

    /**
     * Returns the masked bits without shifting, so a 64-bit key reads back as 4, not 1.
     */
    public byte get_update_key_size() {
        return (byte)(config & UPD_KEY_SIZE_MASK);
    }
}
