/*
 * Represents a ping request of message class MCL_BASIC and mid MID_PING, either parsed from an
 * incoming three-byte frame or built for sending, with a SapEmptyBody attached on both paths.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestPing;

public class SapRequestPing extends SapRequest implements I_SapRequestPing {
	
	public SapRequestPing(byte[] frame) {
		super(frame);
		body = new SapEmptyBody();
	}
	
	public static boolean canBeSapRequestPing(byte[] frame) {
		return 
			frame.length == 3 && 
			SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_BASIC &&
			SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_PING;
	}
	
	public SapRequestPing() {
		// Header fields are fixed, with the first argument 0.
		super((byte)0,I_SapRequestHeader.MCL_BASIC,I_SapRequestHeader.MID_PING);
		body = new SapEmptyBody();
	}
}
