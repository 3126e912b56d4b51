/*
 * Converts between Java integers and little-endian byte sequences, formats numbers and byte arrays
 * as hex text, and wraps Date around epoch milliseconds. The readers toShort, toInt and toLong
 * check offset and length before assembling bytes least significant first. The writers either fill
 * a byte array in place after a bounds check or append to an ArrayList without one. All methods
 * are static, and no state is held apart from the default printable length for hex dumps.
 */
package com.zenlelio.app.a1.utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * @noinspection unused,WeakerAccess,SameParameterValue,BooleanMethodIsAlwaysInverted0
 */
public class ByteUtils {
    /**
     * Used by the length-limited hex dump when the caller passes a negative printable_length.
     */
    public static final int BYTE_ARRAY_TO_HEX_STRING_DEFAULT_PRINTABLE_LENGTH = 256;

    /**
     * Reads 1 or 2 bytes with the first byte least significant; for example, {0x34, 0x12} at
     * offset 0 gives 0x1234. One byte is zero-extended, so 0xFF gives 255, while two bytes 0xFF
     * 0xFF wrap to -1 through the short cast. A null array throws NullPointerException at the
     * length check.
     */
    public static short toShort(byte[] array, int offset, int length_in_bytes){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (length_in_bytes < 1){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be > 0");
        }
        if (length_in_bytes > 2){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be <=2");
        }
        if (array.length < offset+length_in_bytes){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + length_in_bytes.");
        }
        int ret = 0;
        for (int i=0; i<length_in_bytes; i++){
            // Masking with 0xFF stops a negative byte from sign-extending into the higher bits
            // before the shift.
            ret |= (array[offset+i] & 0xFF) << (8* i);
        }
        return (short) ret;
    }

    /**
     * Reads the full two-byte width.
     */
    public static short toShort(byte[] array, int offset){
        return toShort(array, offset, Short.SIZE / Byte.SIZE);
    }

    /**
     * Uses the same scheme for 1 to 4 bytes. Only a full 4-byte read can give a negative result,
     * since shorter reads leave the top byte zero.
     */
    public static int toInt(byte[] array, int offset, int length_in_bytes){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (length_in_bytes < 1){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be > 0");
        }
        if (length_in_bytes > 4){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be <=4");
        }
        if (array.length < offset+length_in_bytes){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + length_in_bytes.");
        }
        int ret = 0;
        for (int i=0; i<length_in_bytes; i++){
            ret |= (array[offset+i] & 0xFF) << (8* i);
        }
        return ret;
    }

    public static int toInt(byte[] array, int offset){
        return toInt(array, offset, Integer.SIZE / Byte.SIZE);
    }

    public static long toLong(byte[] array, int offset, int length_in_bytes){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (length_in_bytes < 1){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be > 0");
        }
        if (length_in_bytes > 8){
            throw new IllegalArgumentException("length_in_bytes="+length_in_bytes+" must be <=8");
        }
        if (array.length < offset+length_in_bytes){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + length_in_bytes.");
        }
        long ret = 0;
        for (int i=0; i<length_in_bytes; i++){
            // The cast to long must come before the shift. An int shift uses only the low five
            // bits of the distance, so bytes at positions 4 to 7 would land in the wrong place.
            ret |= ((long)(array[offset+i] & 0xFF)) << (8* i);
        }
        return ret;
    }

    public static long toLong(byte[] array, int offset){
        return toLong(array, offset, Long.SIZE / Byte.SIZE);
    }

    /**
     * Writes the two bytes low first at offset and returns the same array for chaining; for
     * example, 0x1234 writes 0x34 then 0x12.
     */
    public static byte[] shortToBytes(short value, byte[] array, int offset){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (array.length < offset + (Short.SIZE / Byte.SIZE)){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + Short.SIZE_IN_BYTES.");
        }
        array[offset] = (byte) (value & 0xff);
        array[offset+1] = (byte) ((value >> 8) & 0xff);

        return array;
    }

    /**
     * Appends to the end of the list without any bounds check and returns the same list.
     */
    public static ArrayList<Byte> shortToBytes(short value, ArrayList<Byte> array){
        array.add((byte) (value & 0xff));
        array.add((byte) ((value >> 8) & 0xff));

        return array;
    }

    /**
     * Writes four bytes low first, the layout toInt reads back, so intToBytes followed by toInt at
     * the same offset returns the original value.
     */
    public static byte[] intToBytes(int value, byte[] array, int offset){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (array.length < offset + (Integer.SIZE / Byte.SIZE)){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + Integer.SIZE_IN_BYTES.");
        }
        array[offset] = (byte) (value & 0xff);
        array[offset+1] = (byte) ((value >> 8) & 0xff);
        array[offset+2] = (byte) ((value >> 16) & 0xff);
        array[offset+3] = (byte) ((value >> 24) & 0xff);
        return array;
    }

    public static ArrayList<Byte> intToBytes(int value, ArrayList<Byte> array){
        array.add((byte) (value & 0xff));
        array.add((byte) ((value >> 8) & 0xff));
        array.add((byte) ((value >> 16) & 0xff));
        array.add((byte) ((value >> 24) & 0xff));
        return array;
    }

    /**
     * it's necessary because integer.toHexString skips leading zeros (for example 0x0fffeffe$ -> 0xfffeffe)
     * @param value value
     * @return 0x + value in hex code with leading zero if necessary.
     */
    public static String intToHexString(int value) {
        // A negative value yields all eight hex digits, so -1 gives 0xffffffff; an odd digit count
        // like 0xabc becomes 0x0abc.
        String result = Integer.toHexString(value);
        if (result.length() % 2 != 0) {
            result = "0"+result;
        }

        result = "0x"+result;

        return result;
    }

    /**
     * Applies the same even-digit padding to longs, so 0x12345 becomes 0x012345 and -1 gives
     * sixteen f digits.
     */
    public static String longToHexString(long value) {
        String result = Long.toHexString(value);
        if (result.length() % 2 != 0) {
            result = "0"+result;
        }

        result = "0x"+result;

        return result;
    }

    /**
     * Fills eight bytes low first, matching toLong. The >> operator keeps the sign, but the 0xff
     * mask strips it from every byte.
     */
    public static byte[] longToBytes(long value, byte[] array, int offset){
        if (offset < 0){
            throw new IllegalArgumentException("offset="+offset+" < 0");
        }
        if (array.length < offset + (Long.SIZE / Byte.SIZE)){
            throw new IllegalArgumentException("array.length="+array.length+", offset="+offset+", array.length < offset + Long.SIZE_IN_BYTES.");
        }
        array[offset] = (byte) (value & 0xff);
        array[offset+1] = (byte) ((value >> 8) & 0xff);
        array[offset+2] = (byte) ((value >> 16) & 0xff);
        array[offset+3] = (byte) ((value >> 24) & 0xff);
        array[offset+4] = (byte) ((value >> 32) & 0xff);
        array[offset+5] = (byte) ((value >> 40) & 0xff);
        array[offset+6] = (byte) ((value >> 48) & 0xff);
        array[offset+7] = (byte) ((value >> 56) & 0xff);

        return array;
    }

    public static ArrayList<Byte> longToBytes(long value, ArrayList<Byte> array){
        array.add((byte) (value & 0xff));
        array.add((byte) ((value >> 8) & 0xff));
        array.add((byte) ((value >> 16) & 0xff));
        array.add((byte) ((value >> 24) & 0xff));
        array.add((byte) ((value >> 32) & 0xff));
        array.add((byte) ((value >> 40) & 0xff));
        array.add((byte) ((value >> 48) & 0xff));
        array.add((byte) ((value >> 56) & 0xff));

        return array;
    }

    /**
     * Writes two hex digits per byte with the separator only between bytes; for example, {0x0A,
     * 0xFF} with ":" and upper case gives 0A:FF. A null separator joins the bytes directly.
     */
    public static String byteArrayToHexString(byte[] array, @SuppressWarnings("unused") String group_separator, boolean upper_case){
        // Returning early also avoids a negative StringBuilder capacity, since the size formula
        // multiplies array.length - 1 by the separator length.
        if (array.length == 0){
            return "";
        }
        int group_separator_length;
        if (group_separator == null){
            group_separator_length = 0;
        } else {
            group_separator_length = group_separator.length();
        }
        StringBuilder sb = new StringBuilder((array.length * 2) + ((array.length -1)*group_separator_length));
        for (byte b : array) {
            if (group_separator != null){
                // sb is empty only before the first byte, because each byte adds at least two
                // characters, so the separator never leads.
                if (sb.length() > 0) {
                    sb.append(group_separator);
                }
            }
            int a = b & 0xFF;
            // Integer.toHexString drops leading zeros, so single-digit values get a 0 prepended;
            // for example, 0x0A becomes 0a.
            if (a < 0x10) {
                sb.append("0");
            }
            String s = Integer.toHexString(a);
            if (upper_case) {
                s = s.toUpperCase();
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Works like the overload above but prints at most printable_length bytes. A negative length
     * means the default of 256, and a length above the array size is cut down to it. For example,
     * 300 bytes with -1 prints 256 bytes followed by "... (part length = 256, array length = 300)"
     * when add_summary is set.
     */
    public static String byteArrayToHexString(byte[] array, @SuppressWarnings("unused") String group_separator, boolean upper_case, int printable_length, boolean add_summary){
        if (array.length == 0){
            return "";
        }
        if (printable_length < 0){
            printable_length = BYTE_ARRAY_TO_HEX_STRING_DEFAULT_PRINTABLE_LENGTH;
        }
        if (printable_length > array.length){
            printable_length = array.length;
        }
        // Reachable only with an explicit 0, since negative values were replaced by the default
        // and the array is not empty.
        if (printable_length == 0){
            if (add_summary) {
                return "... (part length = " + printable_length + ", array length = "+ array.length+")";
            } else {
                return "";
            }
        }
        int group_separator_length;
        if (group_separator == null){
            group_separator_length = 0;
        } else {
            group_separator_length = group_separator.length();
        }
        int counter = 0;
        StringBuilder sb = new StringBuilder((printable_length * 2) + ((printable_length -1)*group_separator_length));
        for (byte b : array) {
            if (group_separator != null){
                if (sb.length() > 0) {
                    sb.append(group_separator);
                }
            }
            int a = b & 0xFF;
            if (a < 0x10) {
                sb.append("0");
            }
            String s = Integer.toHexString(a);
            if (upper_case) {
                s = s.toUpperCase();
            }
            sb.append(s);
            counter++;
            // printable_length now lies between 1 and array.length, so the counter always reaches
            // it and the method returns here. The summary is added even when every byte was
            // printed.
            if (counter == printable_length){
                if (add_summary) {
                    return sb + "... (part length = " + counter + ", array length = " + array.length+")";
                } else {
                    return sb.toString();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Date holds the instant as epoch milliseconds with no zone shift; local time appears only
     * when it is formatted, and local_date_to_utc_ms returns the same number.
     */
    public static Date utc_ms_to_local_date(long utc_ms){
        return new Date(utc_ms);
    }

    public static long local_date_to_utc_ms(Date local_date){
        return local_date.getTime();
    }
}
