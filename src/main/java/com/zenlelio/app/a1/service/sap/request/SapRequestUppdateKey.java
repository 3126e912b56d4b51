/*
 * Wraps a body-less request of message class MCL_BASIC with mid MID_UPDATE_KEY; the superclass
 * parses a three-byte frame, which is then paired with a SapEmptyBody.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestUpdateKey;

public class SapRequestUppdateKey extends SapRequest implements I_SapRequestUpdateKey {
	
	public SapRequestUppdateKey(byte[] frame) {
		super(frame);
		body = new SapEmptyBody();
	}
	
	public static boolean canBeSapRequestUpdateKey(byte[] frame) {
		// Length, class and mid must all match; otherwise it returns false.
		return 
			frame.length == 3 && 
			SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_BASIC &&
			SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_UPDATE_KEY;
	}
}
