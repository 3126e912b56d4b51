/*
 * Encodes a master crypto configuration as a type byte followed by the key bytes; a null or empty
 * key writes only the type byte.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class MifMasterCnf {
	private SapMifCryptoType cr_type;
	private byte[] cr_key;
	
	
	public MifMasterCnf(SapMifCryptoType cr_type, byte[] cr_key) { 
        this.cr_type = cr_type;
        this.cr_key = cr_key;
    }
	
	
	public void serialize(ArrayList<Byte> buffer){
		buffer.add(cr_type.getType().getType());
		
        if (cr_key != null && cr_key.length > 0) {
        	for(byte bIn: cr_key) {
        		buffer.add(bIn);
            }
        }
	}
}
