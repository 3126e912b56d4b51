/*
 * Matches a frame of message class MCL_MIFARE_DES_EV1 with mid MID_APPLICATION_MAD_CFG at exactly
 * seven bytes, and leaves parsing to SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestMfrApplicationMadCnf;

public class SapRequestMfrApplicationMadCnf extends SapRequestByRevId implements I_SapRequestMfrApplicationMadCnf {
	public SapRequestMfrApplicationMadCnf(byte[] frame) {
		super(frame);
	}
	
	public static boolean canBeSapRequestMfrApplicationMadCnf(byte[] frame) {
		// The length test runs first, so header reads only see seven-byte frames.
		return 
			(frame.length == 7) &&
			(SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_MIFARE_DES_EV1) &&
			(SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_APPLICATION_MAD_CFG);
	}
}
