/*
 * Builds a MAD configuration block made of a crypto type byte, an optional key, then the content
 * length and the content. It can also checksum that exact encoding with Adler-32. The checksum
 * reruns serialize on a private list, so it always reflects the current fields.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.zip.Adler32;

public class MifMadCnf {
	private SapMifCryptoType cr_type;
	private byte[] cr_key;
	private byte[] mad_contenth;
	
	
	public MifMadCnf(SapMifCryptoType cr_type, byte[] cr_key,  byte[] mad_contenth) { 
        this.cr_type = cr_type;
        this.cr_key = cr_key;
        this.mad_contenth = mad_contenth;
    }
	
	
	public void serialize(ArrayList<Byte> buffer){
		buffer.add(cr_type.getType().getType());
		
        if (cr_key != null && cr_key.length > 0) {
        	for(byte bIn: cr_key) {
        		buffer.add(bIn);
            }
        }
        
        // mad_contenth is dereferenced here, so it must be non-null, and its length is narrowed to
        // short before writing.
        ByteUtils.shortToBytes((short)(mad_contenth.length), buffer);
        
        for(byte bIn: mad_contenth) {
    		buffer.add(bIn);
        }
	}
	
	/**
	 * Copies the boxed list into a byte array because Adler32.update takes primitive bytes. It
	 * then returns the 32-bit checksum held in a long.
	 */
	public long get_adler32_checksum() {
		ArrayList<Byte> serializer = new ArrayList<>();
		this.serialize(serializer);
		
		byte[] transfer_buffer = new byte[serializer.size()];
		
		for (int index = 0; index < transfer_buffer.length; ++index) {
			transfer_buffer[index] = serializer.get(index);
		}
		
	    Adler32 adler = new Adler32();
	    adler.update(transfer_buffer);
	    
	    return adler.getValue();
	}
}
