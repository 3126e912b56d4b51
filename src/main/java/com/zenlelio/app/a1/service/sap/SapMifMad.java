/*
 * Holds up to four optional text fields, checks their lengths and the gender value on
 * construction, and serializes them into one byte block. Each non-empty field is written as a 0x00
 * terminator, its ASCII bytes in reverse order, and then a header byte whose top two bits give the
 * field type and whose low bits give the length.
 */
package com.zenlelio.app.a1.service.sap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SapMifMad {
    private String forename;
    private String name;
    private String gender;
    private String else_info;

    private static final byte FIELD_TYPE_NAME = (byte) 0x00;
    private static final byte FIELD_TYPE_FORENAME = (byte) 0x40;
    private static final byte FIELD_TYPE_GENDER = (byte) 0x80;
    private static final byte FIELD_TYPE_ELSE_INFO = (byte) 0xC0;

    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";
    public static final String GENDER_OTHER = "o";

    public static final int MAX_FIELD_LENGTH = 60;
    public static final int MAX_MAD_LENGTH = 90;

    public SapMifMad(String forename, String name, String gender, String else_info) {
        // A field may hold at most MAX_FIELD_LENGTH - 2 = 58 characters, leaving room for its
        // terminator and header within 60 bytes; null fields skip the check.
        if(forename != null) if(forename.length() > MAX_FIELD_LENGTH-2) throw new IllegalArgumentException("forename is to long. "+forename.length()+" > "+(MAX_FIELD_LENGTH-2));
        if(name != null) if(name.length() > MAX_FIELD_LENGTH-2) throw new IllegalArgumentException("name is to long. "+name.length()+" > "+(MAX_FIELD_LENGTH-2));
        if(else_info != null) if(else_info.length() > MAX_FIELD_LENGTH-2) throw new IllegalArgumentException("else_info is to long. "+else_info.length()+" > "+(MAX_FIELD_LENGTH-2));
        if(gender != null) if(!gender.equals(GENDER_MALE) && !gender.equals(GENDER_FEMALE) && !gender.equals(GENDER_OTHER)) throw new IllegalArgumentException("gender '" + gender + "' is unknown.");

        // The total counts two extra bytes per non-null field; for example a 58-character forename
        // (60) plus a 30-character name (32) gives 92, over the 90 limit, so this throws.
        int mad_size = _size(forename, name, gender, else_info);
        if(mad_size > MAX_MAD_LENGTH) throw new IllegalArgumentException("size of result MAD is to long. "+mad_size+" > "+MAX_MAD_LENGTH);

        this.forename = forename;
        this.name = name;
        this.gender = gender;
        this.else_info = else_info;
    }

    public int size(){
        return _size(forename, name, gender, else_info);
    }

    private int _size(String forename, String name, String gender, String else_info){
        int size = 0;
        if (forename != null) size += 1+forename.length()+1;
        if(name != null) size += 1+name.length()+1;
        if (gender != null) size += 1+gender.length()+1;
        if (else_info != null) size += 1+else_info.length()+1;
        return size;
    }

    public void serialize(final ArrayList<Byte> dest){
        serialize_string(forename, FIELD_TYPE_FORENAME, dest);
        serialize_string(name, FIELD_TYPE_NAME, dest);
        serialize_string(gender, FIELD_TYPE_GENDER, dest);
        serialize_string(else_info, FIELD_TYPE_ELSE_INFO, dest);
    }

    private void serialize_string(String val, byte field_type, final ArrayList<Byte> dest){
        if(val != null && val.length() > 0){
            dest.add((byte) 0x00); // termination byte

            byte[] tmp = val.getBytes(StandardCharsets.US_ASCII);
            for(int i=tmp.length-1; i>-1; i--){
                dest.add(tmp[i]);
            }

            // Example: gender "m" adds 0x00, 'm', then 0x80 | 1 = 0x81; a length of at most 58
            // fits in the low six bits, so it never reaches the type bits.
            dest.add((byte) (field_type | tmp.length)); // header
        }
    }
}
