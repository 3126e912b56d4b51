/*
 * Converts between Java integer types and little-endian byte sequences, and formats bytes as hex
 * text. The readers check offset, length and bounds before building a value byte by byte, least
 * significant byte first. The array encoders check the offset and the free space, then write at
 * the offset; the list encoders just append. The hex formatters either print the whole array or
 * stop after a set number of bytes and can mark where the output was cut.
 */
package com.zenlelio.stpcwrapper;

import java.util.ArrayList;

public class ByteUtils {
    /**
     * @param array byte array to convert
     * @param offset offset to start of interesting part.
     * @param length length of part to convert to short. The length must be > 0
     *               and <=2.
     * @return a short value converted from array
     */
    public static short toShort (byte[] array, int offset, int length){

        // All checks run before any byte is read, so bad arguments raise IllegalArgumentException
        // instead of an index error.
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(length < 1){
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be > 0" );
        }

        if(length > 2) {
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be <=2" );
        }

        if(array.length < offset + length) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + length_in_bytes." );
        }

        int mask = 0xff;
        int result = 0;
        // Byte i lands at bit 8*i, so the first byte is the least significant. For example, bytes
        // {0x34, 0x12} give 0x34 | 0x1200 = 0x1234. Masking with 0xff stops a negative byte from
        // sign-extending into the high bits.
        for(int i = 0; i < length; i++) {
            result |= (array[offset + i] & mask) << (i * 8);
        }
        // With length 1 the result is 0..255. With length 2 the cast keeps 16 bits, so {0xff,
        // 0xff} gives -1.
        return (short)result;
    }

    /**
     * Reads a full two bytes.
     */
    public static short toShort (byte[] array, int offset){
        return toShort(array, offset, 2);
    }

    public static int toInt (byte[] array, int offset, int length){
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(length < 1){
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be > 0" );
        }

        if(length > 4) {
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be <=4" );
        }

        if(array.length < offset + length) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + length_in_bytes." );
        }

        int mask = 0xff;
        int result = 0;
        // With length 4, the byte shifted by 24 can set bit 31, so {0, 0, 0, 0x80} gives
        // Integer.MIN_VALUE. Shorter lengths fill the upper bits with zeros and stay non-negative.
        for(int i = 0; i < length; i++) {
            result |= (array[offset + i] & mask) << (i * 8);
        }
        return result;
    }

    /**
     * Reads a full four bytes.
     */
    public static int toInt (byte[] array, int offset){
        return toInt(array, offset, 4);
    }

    public static long toLong (byte[] array, int offset, int length){
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(length < 1){
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be > 0" );
        }

        if(length > 8) {
            throw new IllegalArgumentException("length_in_bytes=" + length + " must be <=8" );
        }

        if(array.length < offset + length) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + length_in_bytes." );
        }

        int mask = 0xff;
        long result = 0;
        for(int i = 0; i < length; i++) {
            // The cast to long must come before the shift. An int shift uses its distance mod 32,
            // so without the cast bytes 4..7 would wrap into the low bits.
            result |= (long)(array[offset + i] & mask) << (i * 8);
        }
        return result;
    }

    /**
     * Reads a full eight bytes.
     */
    public static long toLong (byte[] array, int offset){
        return toLong(array, offset, 8);
    }

    /**
     * Writes the low byte at offset and the high byte at offset+1, then returns the same array.
     * For example, 0x1234 is stored as 0x34, 0x12.
     */
    public static byte[] shortToBytes(final short value, final byte[] array, final int offset){
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(array.length < offset + Short.BYTES) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + Short.SIZE_IN_BYTES." );
        }

        int mask = 0xff;

        array[offset] = (byte) (value & mask);
        // The shift sign-extends, but the mask keeps only the wanted eight bits, so -2 encodes as
        // 0xfe, 0xff.
        array[offset + 1] = (byte) ((value >> 8) & mask);

        return array;
    }

    /**
     * Appends two bytes to the end of the list, low byte first, and returns the list. There is no
     * size check because the list grows as needed.
     */
    public static ArrayList<Byte> shortToBytes(final short value, final ArrayList<Byte> array){

        int mask = 0xff;

        array.add((byte) (value & mask));
        array.add((byte) ((value >> 8) & mask));

        return array;
    }

    /**
     * Same layout as the short version, over four bytes.
     */
    public static byte[] intToBytes(final int value, final byte[] array, final int offset){
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(array.length < offset + Integer.BYTES) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + Integer.SIZE_IN_BYTES." );
        }

        int mask = 0xff;

        array[offset] = (byte) (value & mask);
        array[offset + 1] = (byte) ((value >> 8) & mask);
        array[offset + 2] = (byte) ((value >> 16) & mask);
        array[offset + 3] = (byte) ((value >> 24) & mask);

        return array;
    }

    /**
     * Appends four bytes, low byte first; a list that already holds data keeps it in front.
     */
    public static ArrayList<Byte> intToBytes(final int value, final ArrayList<Byte> array){

        int mask = 0xff;

        array.add((byte) (value & mask));
        array.add((byte) ((value >> 8) & mask));
        array.add((byte) ((value >> 16) & mask));
        array.add((byte) ((value >> 24) & mask));

        return array;
    }

    /**
     * Pads to an even digit count so the text reads as whole bytes. For example, 0xabc becomes
     * "0x0abc" and 255 becomes "0xff". Negative values give eight digits, so -1 becomes
     * "0xffffffff".
     */
    public static String intToHexString(int value) {
        String hex_str = Integer.toHexString(value);

        return "0x" + ((hex_str.length() % 2) == 0 ? hex_str : "0" + hex_str);
    }

    /**
     * Writes eight bytes, low byte first, and needs Long.BYTES = 8 free slots from offset.
     */
    public static byte[] longToBytes(final long value, final byte[] array, final int offset){
        if(offset < 0) {
            throw new IllegalArgumentException("offset=" + offset + " < 0");
        }

        if(array.length < offset + Long.BYTES) {
            throw new IllegalArgumentException(
                    "array.length=" + array.length +
                            ", offset=" + offset +
                            ", array.length < offset + Long.SIZE_IN_BYTES." );
        }

        long mask = 0xffL;

        array[offset] = (byte) (value & mask);
        array[offset + 1] = (byte) ((value >> 8) & mask);
        array[offset + 2] = (byte) ((value >> 16) & mask);
        array[offset + 3] = (byte) ((value >> 24) & mask);
        // Shifts of 32 and up are valid here because value is a long.
        array[offset + 4] = (byte) ((value >> 32) & mask);
        array[offset + 5] = (byte) ((value >> 40) & mask);
        array[offset + 6] = (byte) ((value >> 48) & mask);
        array[offset + 7] = (byte) ((value >> 56) & mask);

        return array;
    }

    /**
     * Appends eight bytes, low byte first, and returns the list.
     */
    public static ArrayList<Byte> longToBytes(final long value, final ArrayList<Byte> array){

        long mask = 0xffL;

        array.add((byte) (value & mask));
        array.add((byte) ((value >> 8) & mask));
        array.add((byte) ((value >> 16) & mask));
        array.add((byte) ((value >> 24) & mask));
        array.add((byte) ((value >> 32) & mask));
        array.add((byte) ((value >> 40) & mask));
        array.add((byte) ((value >> 48) & mask));
        array.add((byte) ((value >> 56) & mask));

        return array;
    }

    /**
     * The limited formatter falls back to this value when it is given a negative limit.
     */
    public final static int BYTE_ARRAY_TO_HEX_STRING_DEFAULT_PRINTABLE_LENGTH = 256;

    /**
     * Prints each byte as two hex digits, with separator between bytes when it is not null. For
     * example, {0x0a, 0xff} with ":" and upper_case gives "0A:FF". A null separator joins the
     * digits with nothing between them.
     */
    public static String byteArrayToHexString(final byte[] array, final String separator, final boolean upper_case) {
        final int sl = array.length;

        int separator_size = (separator == null) ? 0 : separator.length();

        // This early return also avoids the capacity formula below, which would turn negative for
        // an empty array with a non-empty separator.
        if(sl == 0) {
            return "";
        }

        // The capacity is exact: two digits per byte plus one separator between each pair of
        // bytes.
        StringBuilder buffer = new StringBuilder(array.length * 2 + (array.length - 1) * separator_size);
        for (final byte b : array) {


            // The buffer is empty only before the first byte, so separators never lead or trail.
            if( (separator != null) && (buffer.length() > 0) ) {
                buffer = buffer.append(separator);
            }

            final int v = b & 0xFF;
            // Integer.toHexString drops leading zeros, so 0x0a would print as "a" without this
            // pad.
            if (v < 16) {
                buffer.append("0");
            }

            String tmp = Integer.toHexString(v);
            if(upper_case) {
                tmp = tmp.toUpperCase();

            }

            buffer.append(tmp);
        }
        return buffer.toString();
    }


    /**
     * Like the full formatter, but it prints at most max_printable_length bytes. When signal_part
     * is true it adds a suffix with the printed count and the array length.
     */
    public static String byteArrayToHexString(final byte[] array, final String separator, final boolean upper_case,
                                              int max_printable_length, boolean signal_part) {
        final int sl = array.length;

        if(sl == 0) {
            return "";
        }

        // After these two steps the limit lies between 0 and the array length, so 300 bytes with
        // -1 print 256.
        if(max_printable_length < 0) {
            max_printable_length = BYTE_ARRAY_TO_HEX_STRING_DEFAULT_PRINTABLE_LENGTH;
        }

        if(max_printable_length > array.length) {
            max_printable_length = array.length;
        }

        // The array is not empty at this point, so the limit is 0 only when the caller passed 0.
        if(max_printable_length == 0) {
            if(signal_part){
                return "... (part length = 0, array length = " + array.length + ")";
            }
            else {
                return "";
            }

        }

        int separator_size = (separator == null) ? 0 : separator.length();

        // The limit is at least 1 here, so the capacity cannot go negative.
        StringBuilder buffer = new StringBuilder(max_printable_length * 2 + (max_printable_length - 1) * separator_size);
        int amount = 0;
        for (final byte b : array) {


            if( (separator != null) && (buffer.length() > 0) ) {
                buffer = buffer.append(separator);
            }

            final int v = b & 0xFF;
            if (v < 16) {
                buffer.append("0");
            }

            String tmp = Integer.toHexString(v);
            if(upper_case) {
                tmp = tmp.toUpperCase();

            }

            buffer.append(tmp);
            amount++;
            // Returns as soon as the limit is reached. When the limit equals the array length,
            // this fires on the last byte, and the suffix is still added if signal_part is true.
            if(amount == max_printable_length) {
                if(signal_part){
                    return buffer + "... (part length = " + amount + ", array length = " + array.length + ")";
                }
                else {
                    return buffer.toString();
                }
            }
        }
        return buffer.toString();
    }

}
