/*
 * Validates and encodes up to four ASCII text fields into a tagged byte sequence. The constructor
 * rejects non-ASCII or overlong strings, so serialize can rely on the length limits. Each present
 * field becomes a tag byte, its characters and a 0x00 terminator. Null and empty fields are
 * skipped, and is_empty tells whether serialize would produce nothing.
 */
package com.zenlelio.app.a1.service.sap;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MifMadContent {
	private String name;
	private String vorename;
	private String gender;
	private String others;
	
	
	/**
	 * The top two bits of each tag byte select the field and the low six bits carry the length.
	 * The length stays below 0x40 because no string may exceed 20 characters.
	 */
	private static final int TYPE_NAME       = 0x00;
	private static final int TYPE_VORENAME   = 0x40;
	private static final int TYPE_GENDER     = 0x80;
	private static final int TYPE_OTHERS     = 0xC0;
	
	
	public MifMadContent(String name, String vorename, String gender, String others) {
		check_string(name, "name", 20);
		check_string(vorename, "vorename", 20);
		check_string(gender, "gender", 1);
        check_string(others, "others", 20);
        
        this.name = name;
        this.vorename = vorename;
        this.gender = gender;
        this.others = others;
	}
	
	
	/**
	 * A null value passes without checks, and serialize later skips it.
	 */
	private void check_string(String transfer_string, String var_name, int max_size) {
		if (transfer_string != null) {
			if (!isPureAscii(transfer_string)) {
				throw new IllegalArgumentException(var_name + " = \"" + transfer_string + "\" is not ASCII");
			}
			
			if (transfer_string.length() > max_size) {
				throw new IllegalArgumentException(var_name + " = \"" + transfer_string + "\" is to long. Is " + transfer_string.length() + " must be " + max_size);
			}
        }
	}
	
	public static boolean isPureAscii(String v) {
	    CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
	    return asciiEncoder.canEncode(v); // If this returns false the string had some non US ASCII characters
	}
	
	/**
	 * True when all four fields are null or empty, which is the same case in which serialize
	 * returns an empty array.
	 */
	public boolean is_empty() {
		return (      ((name == null)   || (name.isEmpty()))
				   && ((vorename == null)   || (vorename.isEmpty()))
				   && ((gender == null)   || (gender.isEmpty()))
				   && ((others == null)   || (others.isEmpty()))
		       );
	}
	
	public byte[] serialize() {
		var buffer = new ArrayList<Byte>() ;
		
		if ((name != null) && (name.length() > 0)) {
			// The length counts the characters plus the trailing zero, so "abc" gives tag 0x04.
			// The name type is 0x00, so no OR is needed.
			buffer.add((byte)(1 + name.length()));
			
	        byte[] encoded_data = name.getBytes(StandardCharsets.US_ASCII);
	        
	        for(byte bIn: encoded_data) {
	    		buffer.add(bIn);
	        }
	        
	        buffer.add((byte)(0x00));
	    }
	    
	    if ((vorename != null) && (vorename.length() > 0)) {
	    	// For "abcd" the tag is (1+4)|0x40 = 0x45.
	    	buffer.add((byte)((1 + vorename.length()) | TYPE_VORENAME));
	    	
	        byte[] encoded_data = vorename.getBytes(StandardCharsets.US_ASCII);
	        
	        for(byte bIn: encoded_data) {
	    		buffer.add(bIn);
	        }
	        
	        buffer.add((byte)(0x00));
	    }
	    
	    if ((gender != null) && (gender.length() > 0)) {
	    	// Gender is capped at one character, so its tag is fixed: length 2 combined with 0x80
	    	// gives 0x82. Only the first encoded byte is written.
	    	buffer.add((byte)(0x02 | TYPE_GENDER));
	    	
	        byte[] encoded_data = gender.getBytes(StandardCharsets.US_ASCII);
	        buffer.add(encoded_data[0]);
	        buffer.add((byte)(0x00));
	    }
	    
	    if ((others != null) && (others.length() > 0)) {
	    	// With 0xC0 the int exceeds the byte range, so the cast keeps the low 8 bits. For
	    	// example, 20 characters give 21|0xC0 = 0xD5.
	    	buffer.add((byte)((1 + others.length()) | TYPE_OTHERS));
	    	
	        byte[] encoded_data = others.getBytes(StandardCharsets.US_ASCII);
	        
	        for(byte bIn: encoded_data) {
	    		buffer.add(bIn);
	        }
	        
	        buffer.add((byte)(0x00));
	    }
	    
	    if (buffer.size() == 0) {
	    	return new byte[0];
	    }
	    
	    byte[] return_buffer =  new byte[buffer.size()];

	    for (int index = 0; index < buffer.size(); ++index) {
	    	return_buffer[index] = buffer.get(index);
	    }
	    
	    return return_buffer;
	}
}
