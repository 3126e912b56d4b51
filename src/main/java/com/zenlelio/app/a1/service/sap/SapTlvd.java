/*
 * Reads and writes tag-length-value records, where the tag and the length are ULEB128 numbers
 * followed by that many raw value bytes. check_tlvd only validates a record inside an array and
 * returns the offset just past it. set validates first, then decodes into the tag, length and
 * value fields. serialize writes the fields back in the same order. Both check_tlvd and set return
 * the end offset, so a caller can walk several records in one array by passing each result in as
 * the next offset.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.ULeb128;

import java.util.ArrayList;

public class SapTlvd {
    private SapTlvdTag tag;
    private ULeb128 length;
    private byte [] value;

    public SapTlvd() {
    }

    public SapTlvd(SapTlvdTag tag, ULeb128 length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    /// @brief check the tlvd
    /// @return the array index of the byte after this TLVD
    /// @exception if the tlvd does not fit into the array or the tag is not conform
    public static int check_tlvd(byte[] value, int offset) throws Exception {
        // data holds the offset just past the tag, which is where the length starts.
        int data;
        try {
            data = SapTlvdTag.check_tag(value, offset);
        } catch (Exception e) {
            throw new Exception("SapTlvd.check_tlvd() exception by check_tag: " + e.getMessage(), e);
        }
        ULeb128 tlvd_len = new ULeb128();
        try {
            // After this call, offset points at the first value byte.
            offset = tlvd_len.set_value(value, data);
        } catch (Exception e) {
            throw new Exception("SapTlvd.check_tlvd() exception by read value length: " + e.getMessage(), e);
        }
        int len = (int) tlvd_len.get_long_value();
        // Example: with an array of 10 bytes, a value starting at offset 3 and a length of 8, 3 +
        // 8 = 11 > 10, so the record is rejected.
        if (value.length < offset + len) {
            throw new IllegalArgumentException("value.length = " + (value.length - offset) + " < readed length = " + len);
        }
        return offset + len;
    }

    public int set(byte[] value, int offset) throws Exception {
        // Validating the whole record first means that a malformed record throws before any field
        // is replaced, so this object keeps its previous contents.
        SapTlvd.check_tlvd(value, offset); // if there is an exception, it is thrown to the top
        this.tag = new SapTlvdTag();
        offset = this.tag.set(value, offset);
        this.length = new ULeb128();
        offset = this.length.set_value(value, offset);
        // The length is narrowed to int; check_tlvd has already confirmed that this many bytes
        // follow offset.
        this.value = new byte[(int)this.length.get_long_value()];
        System.arraycopy(value, offset, this.value, 0, this.value.length);
        offset += this.value.length;
        return offset;
    }

    public void serialize(ArrayList<Byte> buffer) {
        this.tag.serialize(buffer);
        this.length.serialize(buffer);
        // A record built with a null or empty value writes only its tag and length.
        if (this.value != null && this.value.length > 0) {
            for (byte data : this.value) {
                buffer.add(data);
            }
        }
    }

    @Override
    public String toString() {
        return "SapTlvd{" +
                "tag=" + tag +
                ", length=" + length +
                ", value=" + (value == null ? "null" : ByteUtils.byteArrayToHexString(value, " ", false)) +
                '}';
    }

    public ULeb128 get_length() {
        return length;
    }

    public SapTlvdTag get_tag() {
        return tag;
    }

    public byte[] get_value() {
        return value;
    }
}
