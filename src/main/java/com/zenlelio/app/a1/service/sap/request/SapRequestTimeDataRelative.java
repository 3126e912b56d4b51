/*
 * Wraps a three-byte request of message class MCL_TIME_AND_DATE with mid
 * MID_TIME_AND_DATA_RELATIV, which carries no body, so a SapEmptyBody is attached.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestTimeDataRelative;

public class SapRequestTimeDataRelative extends SapRequest implements I_SapRequestTimeDataRelative {
	
	public SapRequestTimeDataRelative(byte[] frame) {
		super(frame);
		// Set after super(frame); no byte beyond the header is parsed.
		body = new SapEmptyBody();
	}
	
	public static boolean canBeSapRequestTimeDataRelative(byte[] frame) {
		return 
			frame.length == 3 && 
			SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_TIME_AND_DATE &&
			SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_TIME_AND_DATA_RELATIV;
	}
}
