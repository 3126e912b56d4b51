/*
 * Encodes a smartcode string, a sequence of two-character keys, into packed bytes, with each key
 * mapped to a 4-bit value through a shared lookup table built on first construction. serialize
 * writes the medium id, the access id, the key count and the packed bytes; compareTo orders codes
 * by length and then by packed bytes.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SapSmartcode implements Comparable<SapSmartcode>{
    private int medium_id;
    private String code;
    private SapImAccId acc_id;
    private ArrayList<Byte> sap_code;

    private static HashMap<String, Byte> key_map = null;

    public SapSmartcode(int medium_id, String code, SapImAccId acc_id){
        this.medium_id = medium_id;
        this.code = code;
        this.acc_id = acc_id;

        if(key_map == null){
            key_map = new HashMap<>(15);
            init_key_map();
        }

        this.sap_code = new ArrayList<>(code.length()/4+(code.length()%4)/2);

        // every two-character key maps to a nibble; two nibbles are packed into one byte
        Byte packed = 0x00;
        // The first key of each pair fills the low nibble and the second the high nibble; "103040"
        // gives 0x01 | 0x03 << 4 = 0x31, then the unpaired "40" is stored alone as 0x04. A code of
        // odd length makes substring throw StringIndexOutOfBoundsException, and an unmapped key
        // throws IllegalStateException.
        for(int i=0; i<code.length(); i+=2){
            if((i/2)%2 == 0){
                packed = key_map.get(code.substring(i, i+2));
                if(packed == null)
                    throw new IllegalStateException("key_map isn't initialised or have no mapping for " + code.substring(i, i + 2));

                if( (i+2) == code.length())
                    sap_code.add(packed);
            }else{
                Byte high_nibble = key_map.get(code.substring(i, i+2));
                if(high_nibble == null)
                    throw new IllegalStateException("key_map isn't initialised or have no mapping for " + code.substring(i, i + 2));

                packed = (byte) (packed | high_nibble << 4);
                sap_code.add(packed);
            }
        }

    }

    private void init_key_map(){
        key_map.put("10",(byte)0x01);
        key_map.put("30",(byte)0x03);
        key_map.put("40",(byte)0x04);
        key_map.put("20",(byte)0x02);
        key_map.put("50",(byte)0x05);
        key_map.put("12",(byte)0x06);
        key_map.put("32",(byte)0x08);
        key_map.put("42",(byte)0x09);
        key_map.put("22",(byte)0x07);
        key_map.put("52",(byte)0x0A);
        key_map.put("11",(byte)0x0B);
        key_map.put("31",(byte)0x0D);
        key_map.put("41",(byte)0x0E);
        key_map.put("21",(byte)0x0C);
        key_map.put("51",(byte)0x0F);
    }

    public void serialize(final ArrayList<Byte> dest){
        ByteUtils.shortToBytes((short) medium_id, dest);
        this.acc_id.serialize(dest);
        // The count is in keys, not bytes, so "103040" writes 3 followed by 0x31 and 0x04.
        dest.add((byte) (code.length()/2));
        dest.addAll(sap_code);
    }

    @Override
    public int compareTo(SapSmartcode obj) {
        // compare length of smartcode
        if(this.code.length() > obj.code.length()) return 1;
        if(this.code.length() < obj.code.length()) return -1;
        // for all bytes of the encoded code
        for(int i=0; i<sap_code.size(); i++){
            // Equal code lengths give equal packed lengths, so the indexes stay in range; masking
            // with 0xFF compares bytes as unsigned, since a high nibble of 8 or more makes the
            // byte negative.
            if( (sap_code.get(i) & 0xFF) > (obj.sap_code.get(i) & 0xFF)) return 1;
            if( (sap_code.get(i) & 0xFF) < (obj.sap_code.get(i) & 0xFF)) return -1;
        }

        return 0;
    }
}
