/*
 * Holds a TLVD tag number as a ULEB128 value and accepts only numbers listed in the nested TlvdTag
 * enum. check_tag decodes and validates a tag from an array without keeping it, while set does the
 * same and stores the decoded value. Both return the offset just past the tag, which SapTlvd uses
 * to find the length. get_tag maps the stored number back to its enum constant. Equality and
 * hashing depend only on the stored ULEB128 value.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ULeb128;

import java.util.ArrayList;
import java.util.Objects;

public class SapTlvdTag {
    private ULeb128 value;

    public SapTlvdTag() {
        super();
        this.value = null;
    }

    public SapTlvdTag(TlvdTag tag) {
        super();
        this.value = new ULeb128(tag.get_value());
    }

    /**
     * Scans the constants in declaration order, so the cost grows with the number of constants and
     * the first constant with a matching number decides the result.
     */
    public static boolean is_valid_tlvd_tag(int tlvd_tag) {
        TlvdTag [] tags = TlvdTag.values();
        for (TlvdTag tag : tags) {
            if (tlvd_tag == tag.get_value()) {
                return true;
            }
        }
        return false;
    }

    /// @brief check the tag
    /// @return the array index of the byte after this tag
    public static int check_tag(byte[] value, int offset) throws IllegalArgumentException {
        // The decoded number is narrowed to int before it is compared with the known tag values.
        ULeb128 tlvd_tag = new ULeb128();
        offset = tlvd_tag.set_value(value, offset);
        if (!is_valid_tlvd_tag((int) tlvd_tag.get_long_value())) {
            throw new IllegalArgumentException("cert tag with value " + tlvd_tag.toString() + " is unknown.");
        }
        return offset;
    }

    /**
     * Decodes in the same way as check_tag. On an unknown number it throws before assigning, so
     * the previous value stays in place.
     */
    public int set(byte[] value, int offset) throws IllegalArgumentException {
        ULeb128 tlvd_tag = new ULeb128();
        offset = tlvd_tag.set_value(value, offset);
        if (!is_valid_tlvd_tag((int) tlvd_tag.get_long_value())) {
            throw new IllegalArgumentException("cert tag with value " + tlvd_tag.toString() + " is unknown.");
        } else {
            this.value = tlvd_tag;
        }
        return offset;
    }

    /**
     * Calls get_tag_value, so value must already be set: an instance made by the no-argument
     * constructor needs set() first. Returns null when no constant carries the stored number.
     */
    public TlvdTag get_tag() {
        TlvdTag [] tags = TlvdTag.values();
        for (TlvdTag tag : tags) {
            if (this.get_tag_value() == tag.get_value()) {
                return tag;
            }
        }
        return null;
    }

    public int get_tag_value() {
        return (int)this.value.get_long_value();
    }

    /**
     * Writes nothing while value is null, so an unset tag adds no bytes.
     */
    public void serialize(ArrayList<Byte> buffer) {
        if (this.value != null) {
            this.value.serialize(buffer);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SapTlvdTag that = (SapTlvdTag) o;
        // Two unset tags are equal, and an unset tag never equals a set one. Set tags are compared
        // with ULeb128.equals.
        if (this.value == null && that.value == null) {
            return true;
        } else if (this.value == null){
            return false;
        } else {
            return this.value.equals(that.value);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Shows the enum constant rather than the raw number, so it has the same precondition as
        // get_tag.
        return "SapTlvdTag{" +
                "value=" + this.get_tag() +
                '}';
    }

    public ULeb128 get() {
        return this.value;
    }


    /**
     * Lists the known tag numbers. Both is_valid_tlvd_tag and get_tag read them through get_value,
     * which is the current field value rather than a fixed literal.
     */
    public enum TlvdTag {
        VERSION(0x01),
        TIDA_RELATIV(0x02),
        SECRET_KEY(0x0A),
        PUBLIC_KEY(0x0B),
        IM_TYPE(0x28),
        IM_ID(0x29),
        SFS_AES_KEY(0x32),
        STP_SECRET_KEY(0x33),
        STP_PUBLIC_KEY(0x34),
        RFU16_KEY(0x35),
        RFU32_KEY(0x36),
        LOG_AES_KEY(0x37),
        IDENT(0x3C),
        IDENT_CERT(0x3D),
        IDENT_SIGN(0x3E),
        IDENT_SIGN_PK(0x3F),
        IDENT_VERIFY(0x43),
        CERT_CFG(0x46),
        CERT_ORIGIN(0x47),
        CERT_USAGE(0x48),
        CERT_UID(0x49),
        CERT_AUTH_UID(0x4A),
        CERT_COMPANY_UID(0x4B),
        CERT_PRODUCT_LINE_UID(0x4C),
        DEVICE_TRUST(0x5A),
        DEVICE_TYPE(0x64),
        DEVICE_ID(0x65),
        DEVICE_UID(0x66),
        DEVICE_OBJECT_ID(0x67),
        DEVICE_STATE(0x68),
        DEVICE_USAGE(0x69),
        DEVICE_ADM_MODE(0x6A),
        DEVICE_YEAR_ABSOLUTE(0x6B),
        DEVICE_LOG_ABSOLUTE_RIG(0x6C),
        TDEV_UPTIME(0x74),
        TREV_ID_GLOBAL(0x75),
        DEVICE_FACTORY_RST_KEY(0x78),
        DEVICE_UPDATE_KEY(0x79),
        DEVICE_UPDATE_FILE_KEY(0x7A),
        DEVICE_CONTROL_PUBLIC_KEY_OR_COUPLED_PK(0x7B),
        DEVFCT_CLASS_CFG(0x96),
        DEVFCT_DEVTYPE_CFG(0x97),
        DEVFCT_GRP_AVAIALBLE(0x98),
        PROD_REFERENCE(0xC8),
        HW_INFO(0xC9),
        PROD_INFO(0xCA),
        PCB_INFO(0xCB),
        FW_INFO(0xCC),
        ASM_VARIANT_ID(0xCD),
        PROD_CREATE_DATE(0xCE),
        TBATT_TYPE(0xDC),
        TBATT_VOLT_IDLE(0xDD),
        TBATT_VOLT_LOAD(0xDE);

        private int value;

        TlvdTag(int value) {
            this.value = value;
        }

        public int get_value() {
            return value;
        }

        /**
         * Changes the number for this constant everywhere in the program, because enum constants
         * are shared single instances; every later validation and lookup sees the new number.
         */
        public void set_tag(int value) {
            this.value = value;
        }
    }
}
