/*
 * Writes an access-option id followed by optional time and date group ids, each narrowed to short
 * and passed to ByteUtils.shortToBytes.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class AccessOptionDataset_L2 {
	private int acc_option_id;
	private int time_id;
	private int date_id;
	
	public AccessOptionDataset_L2(int acc_option_id, int time_id, int date_id) {
		this.acc_option_id = acc_option_id;
		this.time_id = time_id;
		this.date_id = date_id;
	}
	
	/**
	 * The two flags come from the caller, not the object, so the caller decides whether time_id
	 * and date_id are written. With both false, only acc_option_id is emitted.
	 */
	public void serialize(ArrayList<Byte> buffer, boolean time_enabled, boolean date_enabled) {
		ByteUtils.shortToBytes((short)acc_option_id, buffer);
		
		if(time_enabled) {
			ByteUtils.shortToBytes((short)time_id, buffer);
		}
		
		if(date_enabled) {
			ByteUtils.shortToBytes((short)date_id, buffer);
		}
	}
}
