/*
 * Holds an identification config byte in which bits 0, 1 and 2 separately enable a signature, a
 * public key signature and a certificate, in any combination. The boolean constructor builds the
 * byte and each getter tests one bit.
 */
package com.zenlelio.app.a1.service.sap;

/**
 * Bitmask - different identification config, the options can be combined.
 */
public class SapIdentConfig {
    public static final byte SIGNATURE_ENABLE = (byte) 0x01;
    public static final byte PUB_KEY_SIGNATURE_ENABLE = (byte) 0x02;
    public static final byte CERTIFICATE_ENABLE = (byte) 0x04;
    private byte data;

    /**
     * data starts at 0, so assigning SIGNATURE_ENABLE equals OR-ing it; e.g. (true, false, true)
     * gives 0x01 | 0x04 = 0x05.
     */
    public SapIdentConfig(boolean signature_enable, boolean pub_key_signature_enable, boolean certificate_enable) {
        data = 0;
        if (signature_enable) {
            data = SIGNATURE_ENABLE;
        }
        if (pub_key_signature_enable) {
            data |= PUB_KEY_SIGNATURE_ENABLE;
        }
        if (certificate_enable) {
            data |= CERTIFICATE_ENABLE;
        }
    }

    /**
     * Keeps the byte as is, including bits 3-7, which no getter reads.
     */
    public SapIdentConfig(byte data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format(
                "SapIdentConfig{data = %x, signature enabled =%s, pub key signature enabled =%s, signature certificate enabled =%s}",
                data,
                is_signature_enabled(),
                is_pub_key_signature_enabled(),
                is_certificate_enabled());
    }

    public byte get_data() {
        return data;
    }

    public boolean is_certificate_enabled() {
        return (data & CERTIFICATE_ENABLE) != 0;
    }

    public boolean is_pub_key_signature_enabled() {
        return (data & PUB_KEY_SIGNATURE_ENABLE) != 0;
    }

    public boolean is_signature_enabled() {
        return (data & SIGNATURE_ENABLE) != 0;
    }
}
