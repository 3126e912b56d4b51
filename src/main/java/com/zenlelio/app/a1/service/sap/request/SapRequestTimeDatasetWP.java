/*
 * Matches a seven-byte frame of message class MCL_ACL_COMMON with mid MID_TIME_DATASET, and leaves
 * field parsing to SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestTimeDatasetWP;

public class SapRequestTimeDatasetWP extends SapRequestByRevId implements I_SapRequestTimeDatasetWP {
	public SapRequestTimeDatasetWP(byte[] frame) {
		super(frame);
	}
	
	public static boolean canBeSapRequestTimeDatasetWP(byte[] frame) {
		// Unlike the three-byte requests, this one needs exactly seven bytes.
		return 
			(frame.length == 7) &&
			(SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_ACL_COMMON) &&
			(SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_TIME_DATASET);
	}
}
