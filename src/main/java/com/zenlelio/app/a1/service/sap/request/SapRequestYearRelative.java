/*
 * Wraps a three-byte request of message class MCL_TIME_AND_DATE with mid MID_YEAR_RELATIVE that
 * has no payload, so it is given a SapEmptyBody after super(frame).
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestYearRelative;

public class SapRequestYearRelative extends SapRequest implements I_SapRequestYearRelative	{
	public SapRequestYearRelative(byte[] frame) {
		super(frame);
		body = new SapEmptyBody();
	}
	
	public static boolean canBeSapRequestYearRelative(byte[] frame) {
		// Shares class and length with the absolute-year check; the mid alone decides.
		return 
			frame.length == 3 && 
			SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_TIME_AND_DATE &&
			SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_YEAR_RELATIVE;
	}
}
