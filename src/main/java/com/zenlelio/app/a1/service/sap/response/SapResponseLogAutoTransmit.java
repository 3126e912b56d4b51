/*
 * Parses a frame of exactly five bytes: the first goes to the superclass constructor, and the
 * count is read with ByteUtils.toInt from index 1.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseLogAutoTransmit;
import com.zenlelio.app.a1.utils.ByteUtils;

public class SapResponseLogAutoTransmit extends SapResponse implements I_SapResponseLogAutoTransmit {

	private int cnt_abs_during_init;


	public SapResponseLogAutoTransmit(byte[] frame) {
		super(frame.length > 0 ? frame[0] : 0);

		if (!SapResponseLogAutoTransmit.canBeSapResponseLogAutoTransmit(frame))
			throw new IllegalArgumentException("frame isn't a " + "SapResponseLogAutoTransmit" + ".");

		cnt_abs_during_init = ByteUtils.toInt(frame, 1);
	}

	static public boolean canBeSapResponseLogAutoTransmit(byte[] frame) {
		// Any other length, including an empty frame, is rejected, which makes the constructor
		// throw IllegalArgumentException.
		if (frame.length == 5)
			return true;

		return false;
	}

	@Override
	public int get_cnt_abs_during_init() {
		return cnt_abs_during_init;
	}

}
