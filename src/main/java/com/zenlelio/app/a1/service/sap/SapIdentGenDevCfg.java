/*
 * Wraps a one-byte config where bits 0-1 choose the host keypair generation (own or coupled) and
 * bit 2 enables the device data tlv. The constructors go through the setters, so they accept only
 * the two known generation values; set_data stores any byte unchecked.
 */
package com.zenlelio.app.a1.service.sap;

/**
 * Configuration byte. Bits 0-1 define how the keypair for the host is generated,
 * bit 2 enables the device data tlv.
 */
public class SapIdentGenDevCfg {
    public static final byte GENERATE_MASK = 0x03;
    public static final byte GENERATE_OWN = 0x00;
    /** generate coupled keypair */
    public static final byte GENERATE_COUPLED = 0x01;

    public static final byte DEVICE_DATA_TLV_MASK = 0x04;

    private byte data;

    private SapIdentGenDevCfg() {
    }

    /**
     * set_generate overwrites the whole byte, so it must run before set_dev_data_tlv_enabled or
     * the tlv flag would be lost.
     */
    public SapIdentGenDevCfg(byte generate, boolean dev_data_tlv_enabled) {
        set_generate(generate);
        set_dev_data_tlv_enabled(dev_data_tlv_enabled);
    }

    /**
     * Only bits 0-2 are kept: e.g. 0x05 gives generate 0x01 with the tlv flag set, stored as 0x05,
     * while 0x06 has generate bits 0x02 and throws IllegalArgumentException.
     */
    public SapIdentGenDevCfg(byte cfg) {
        set_generate((byte) (cfg & GENERATE_MASK));
        set_dev_data_tlv_enabled((cfg & DEVICE_DATA_TLV_MASK) != 0);
    }

    public void set_generate(byte generate) {
        if (generate != GENERATE_OWN && generate != GENERATE_COUPLED) {
            throw new IllegalArgumentException("unknown generate = " + generate);
        } else {
            data = generate;
        }
    }

    /**
     * Tests only bits 0-1, so it returns true for exactly the bytes the byte constructor accepts.
     */
    public static boolean is_valid_cfg(byte cfg) {
        byte generate = (byte) (cfg & GENERATE_MASK);
        return generate == GENERATE_OWN || generate == GENERATE_COUPLED;
    }

    public byte get_data() {
        return data;
    }

    public byte get_generate() {
        return (byte) (data & GENERATE_MASK);
    }

    public boolean is_dev_data_tlv_enabled() {
        return (data & DEVICE_DATA_TLV_MASK) != 0;
    }

    public void set_data(byte data) {
        this.data = data;
    }

    public void set_dev_data_tlv_enabled(boolean enabled) {
        if (enabled) {
            data |= DEVICE_DATA_TLV_MASK;
        } else {
            data &= ~DEVICE_DATA_TLV_MASK;
        }
    }
}
