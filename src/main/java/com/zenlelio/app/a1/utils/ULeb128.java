/*
 * Holds a non-negative long as unsigned LEB128 bytes, seven value bits per byte with the low group
 * first and bit 128 marking that another byte follows. Bytes come from a long or are copied from
 * an array once is_valid has checked them; get_long_value decodes them, and serialize appends them
 * unchanged.
 */
package com.zenlelio.app.a1.utils;

import java.util.ArrayList;
import java.util.Objects;

public class ULeb128 {
    private final ArrayList<Byte> bvalue = new ArrayList<>();

    public ULeb128() {
       set_value(0L);
    }

    public ULeb128(long value) {
       set_value(value);
    }

    /**
     * Zero still yields one byte, 0x00, because the do-while runs once; 300 yields 0xAC 0x02 (44 |
     * 128, then 300 >> 7 = 2).
     */
    public void set_value(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("value is < 0");
        }
        long l = value;
        this.bvalue.clear();
        do {
            long current = l & 127;
            long next = l >> 7;
            if (next > 0) {
                current |= 128;
            }
            this.bvalue.add((byte) current);
            l = next;
        } while (l > 0);
    }

    public long get_long_value() {
        long val = 0;
        int i = 0;
        byte b;
        do {
            b = this.bvalue.get(i);
            // Masking with 127 drops the continuation bit and byte sign extension before shifting
            // group i into place, so 0xAC 0x02 gives 44 + (2 << 7) = 300.
            val |= ((long)(b & 127) << (7 * i));
            i++;
        } while ((b & 128) != 0 && i < 8);
        return val;
    }

    /**
     * Returns the offset just past the number; is_valid runs first so the copy loop stays inside
     * the array.
     */
    public int set_value(byte[] data, int offset) throws NumberFormatException {
        int ofs = is_valid(data, offset);
        this.bvalue.clear();
        int i = 0;
        byte b;
        do {
            b = data[offset + i];
            this.bvalue.add(b);
            i++;
        } while ((b & 128) != 0 && i < 8);
        return ofs;
    }

    /**
     * Accepts at most 8 bytes, the last with bit 128 clear, and throws if the array ends first or
     * all 8 carry the continuation bit.
     */
    public static int is_valid(byte[] data, int offset) throws NumberFormatException {
        if (offset >= data.length) {
            throw new NumberFormatException("ULeb128.is_valid(): offset >= data.length");
        }
        int i;
        for (i = 0; i < 8 && (data[offset + i] & 128) != 0; i++) {
            if ((offset + i + 1) >= data.length) {
                throw new NumberFormatException("ULeb128.is_valid(): Number end missed.");
            }
        }
        if (i >= 8) {
            throw new NumberFormatException("ULeb128.is_valid(): Number bigger as Long.SIZE / Byte.SIZE.");
        }
        return offset + i + 1;
    }

    public int length_in_bytes() {
        return this.bvalue.size();
    }

    public void serialize(ArrayList<Byte> out_data) {
        out_data.addAll(bvalue);
    }

    @Override
    public boolean equals(Object o) {
       if (this == o) return true;
       if (o == null || getClass() != o.getClass()) return false;
       ULeb128 uLeb128 = (ULeb128) o;
       // Compares stored bytes, so two encodings of one value differ.
       return this.bvalue.equals(uLeb128.bvalue);
    }

    @Override
    public int hashCode() {
       return Objects.hash(this.bvalue);
    }

   @Override
   public String toString() {
        byte[] bs = new byte[bvalue.size()];
       for (int i = 0; i < bs.length; i++) {
           bs[i] = bvalue.get(i);
       }
       return "ULeb128{" +
               "value=" + ByteUtils.byteArrayToHexString(bs, " ", false) +
               " as long=" + get_long_value() +
               "}";
   }
}
