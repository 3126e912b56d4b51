/*
 * Stores the common header byte, which serialize appends to a buffer, and classifies raw frames as
 * request or response by masking their first byte with RR_MASK.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public abstract class SapHeader implements I_SapHeader {
	private byte common = 0x00;  
	
	protected SapHeader(byte common) {
		this.common = common;
	}   
	
	public static boolean is_request(byte[] bytes) {
		// Set and get markers both count as requests; an empty array gives false.
		return (bytes.length > 0) &&
				   (((bytes[0] & RR_MASK) == REQUEST_SET) || ((bytes[0] & RR_MASK) == REQUEST_GET));

	}
	
	public static boolean is_response(byte[] bytes) {
		return ((bytes.length > 0) && (((bytes[0] & RR_MASK) == RESPONSE)));
	}
	
	@Override
	public void serialize(ArrayList<Byte> buffer) {
		buffer.add(common);
	}

	public byte getCommon() {
		return common;
	}
	
	@Override
	public boolean have_statuscode() {
		return (common & STATUSCODE_AVAILABLE) != 0;
	}

	public void setCommon(byte common) {
		this.common = common;
	}
	
	
}
