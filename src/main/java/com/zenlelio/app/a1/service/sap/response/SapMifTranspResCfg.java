/*
 * Decodes one configuration byte from a transponder response into bit fields: the low three bits
 * hold the IM id code, bits 3 and 4 the UID length and bit 5 the open id flag. Each getter masks
 * the stored byte again on every call.
 */
package com.zenlelio.app.a1.service.sap.response;

public class SapMifTranspResCfg {
    private final static byte IM_ID_MASK = 0x07;
    private final static byte IM_ID_NOT_AVAILABLE = 0;
    private final static byte IM_ID_16_BIT = 1;

    private final static byte UID_SIZE_MASK = 0x18;
    private final static byte UID_DISABLED = (byte) 0x00;
    private final static byte UID_SIZE_4_OCTET = (byte) 0x08;
    private final static byte UID_SIZE_7_OCTET = (byte) 0x10;
    private final static byte UID_SIZE_10_OCTET = (byte) 0x18;

    private final static byte OPEN_ID_MASK = (byte) 0x20;

    private byte config;

    SapMifTranspResCfg(byte config) {
        this.config = config;
    }

    /**
     * Only IM id code 1 maps to 16 bits, and code 0 or any other value gives 0.
     */
    int get_im_id_size_in_bit() {
        int im_id_size_in_bit = 0;
        if ((config & IM_ID_MASK) == IM_ID_16_BIT) {
            im_id_size_in_bit = 16;
        }
        return im_id_size_in_bit;
    }

    /**
     * For example, config 0x29 masks to 0x08 and yields 4, while a masked 0x00 falls through to 0.
     */
    int get_uid_size_in_byte() {
        int uid_size_in_byte = 0;
        if ((config & UID_SIZE_MASK) == UID_SIZE_4_OCTET) {
            uid_size_in_byte = 4;
        } else if ((config & UID_SIZE_MASK) == UID_SIZE_7_OCTET) {
            uid_size_in_byte = 7;
        } else if ((config & UID_SIZE_MASK) == UID_SIZE_10_OCTET) {
            uid_size_in_byte = 10;
        } // UID_DISABLED
        return uid_size_in_byte;
    }

    /**
     * Tests bit 5 alone, so 0x29 reports true and 0x09 reports false.
     */
    boolean is_open_id_enabled() {
        boolean is_open_id_enabled = false;
        if ((config & OPEN_ID_MASK) != 0) {
            is_open_id_enabled = true;
        }
        return is_open_id_enabled;
    }

    /**
     * The result is false exactly when the IM id bits hold 2 to 7, because the four UID codes
     * cover every value of the two masked bits. The open id bit is not checked here.
     */
    boolean may_be_valid() {
        if ((config & IM_ID_MASK) != IM_ID_NOT_AVAILABLE && (config & IM_ID_MASK) != IM_ID_16_BIT) {
            return false;
        }
        if ((config & UID_SIZE_MASK) == UID_DISABLED) {
            return true;
        }
        if ((config & UID_SIZE_MASK) == UID_SIZE_4_OCTET) {
            return true;
        }
        if ((config & UID_SIZE_MASK) == UID_SIZE_7_OCTET) {
            return true;
        }
        if ((config & UID_SIZE_MASK) == UID_SIZE_10_OCTET) {
            return true;
        }
        return false;
    }
}
