/*
 * Builds an installer access dataset config byte: bits 0-1 installer id size, bits 2-3 access id
 * size (disabled or 13 bits), bits 4-5 value id size (disabled or 16 bits). The public constructor
 * starts from 0 and applies both setters, so the installer id bits stay 0, which is IM_ID_SIZE_16.
 */
package com.zenlelio.app.a1.service.sap;

public class SapImAccDatasetCfg {
    public static final byte IM_ID_SIZE_MASK = 3;
    public static final byte IM_ID_SIZE_16 = 0x00;

    public static final byte ACC_ID_SIZE_MASK = 0x0C;
    public static final byte ACC_ID_SIZE_DISABLED = 0x00;
    public static final byte ACC_ID_SIZE_13 = 0x04;

    public static final byte VAL_ID_SIZE_MASK = 0x30;
    public static final byte VAL_ID_SIZE_DISABLED = 0x00;
    public static final byte VAL_ID_SIZE_16 = 0x10;

    private byte config;

    private SapImAccDatasetCfg() {
        config = 0;
    }

    public SapImAccDatasetCfg(byte acc_id_size, byte val_id_size) {
        config = 0;
        set_acc_id_size(acc_id_size);
        set_val_id_size(val_id_size);
    }

    /**
     * Clears bits 2-3 before OR-ing so a previous size is replaced, not merged; e.g.
     * (ACC_ID_SIZE_13, VAL_ID_SIZE_16) yields 0x04 | 0x10 = 0x14.
     */
    public void set_acc_id_size(byte acc_id_size) {
        if (acc_id_size != ACC_ID_SIZE_DISABLED && acc_id_size != ACC_ID_SIZE_13) {
            throw new IllegalArgumentException("invalid acc_id_size = " + acc_id_size);
        } else {
            config = (byte) (acc_id_size | (config & ~ACC_ID_SIZE_MASK));
        }
    }

    /**
     * Same replace-then-set scheme for bits 4-5; an invalid size throws and leaves config
     * unchanged.
     */
    public void set_val_id_size(byte val_id_size) {
        if (val_id_size != VAL_ID_SIZE_DISABLED && val_id_size != VAL_ID_SIZE_16) {
            throw new IllegalArgumentException("invalid val_id_size = " + val_id_size);
        } else {
            config = (byte) (val_id_size | (config & ~VAL_ID_SIZE_MASK));
        }
    }

    public byte get_acc_id_size() {
        return (byte) (config & ACC_ID_SIZE_MASK);
    }

    public byte get_config() {
        return config;
    }

    public byte get_val_id_size() {
        return (byte) (config & VAL_ID_SIZE_MASK);
    }
}
