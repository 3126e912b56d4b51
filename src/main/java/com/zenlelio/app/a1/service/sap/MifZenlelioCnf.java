/*
 * Encodes a crypto configuration with an optional 16-byte key salt and a 3-byte app identifier,
 * and the constructor checks both sizes. The output is the type byte, then the salt if present,
 * then the identifier. That makes 20 bytes with a salt and 4 without.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class MifZenlelioCnf {
	private SapMifCryptoType cr_type;
	private byte[] cr_key_salt;
	private byte[] app_identifier;
	
	
	public MifZenlelioCnf(SapMifCryptoType cr_type, byte[] cr_key_salt, byte[] app_identifier) { 
        // Sizes are compared in bits: a salt must be 16 bytes and app_identifier exactly 3. A null
        // app_identifier fails when its length is read.
        if ((cr_key_salt != null) && ((cr_key_salt.length * 8) != 128)) {
        	throw new IllegalArgumentException("cr_key_salt.length=" + (cr_key_salt.length * 8) + " and must be " + 128);
        }
        
        if ((app_identifier.length * 8) != 24) {
        	throw new IllegalArgumentException("app_identifier.length=" + (app_identifier.length * 8) + " and must be " + 24);
        }
	      
	    this.cr_type = cr_type;
	    this.cr_key_salt = cr_key_salt;
	    this.app_identifier = app_identifier;
	}
	
	
	public void serialize(ArrayList<Byte> buffer){
		buffer.add(cr_type.getType().getType());
		
        if (cr_key_salt != null && cr_key_salt.length > 0) {
        	for(byte bIn: cr_key_salt) {
        		buffer.add(bIn);
            }
        }
       
        for(byte bIn: app_identifier) {
    		buffer.add(bIn);
        }
	}
}
