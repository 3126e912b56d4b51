/*
 * Matches a seven-byte frame of message class MCL_MIFARE_DES_EV1 whose mid is
 * MID_APPLICATION_SMRTLXX_CFG, and leaves parsing to SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestMfrZenlelioMasterCnf;

public class SapRequestMfrZenlelioMasterCnf extends SapRequestByRevId implements I_SapRequestMfrZenlelioMasterCnf {
	public SapRequestMfrZenlelioMasterCnf(byte[] frame) {
		super(frame);
	}
	
	public static boolean canBeSapRequestMfrZenlelioMasterCnf(byte[] frame) {
		// Returns false for any other length, class or mid.
		return 
			(frame.length == 7) &&
			(SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_MIFARE_DES_EV1) &&
			(SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_APPLICATION_SMRTLXX_CFG);
	}
}
