/*
 * Parses a transponder read response frame: either five bytes carrying only a status code, or a
 * success frame with config id, type, a three-byte app id, a two-byte medium id, a length-prefixed
 * open id, and a uid filling the rest. The uid length is not sent; it is whatever remains after
 * the open id.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTransponderRead;
import com.zenlelio.app.a1.utils.ByteUtils;

public class SapResponseTransponderRead extends SapResponse implements I_SapResponseTransponderRead {

	private byte config_id;
	private byte type;
	private int app_id;
	private int medium_id;
	private byte[] uid;
	private byte[] open_id;
	private final int statuscode;


	public SapResponseTransponderRead(byte[] frame) {
		super(frame.length > 0 ? frame[0] : 0);

		if (!SapResponseTransponderRead.canBeSapResponseTransponderRead(frame))
			throw new IllegalArgumentException("frame isn't a " + "SapResponseTransponderRead" + ".");

		if(header.have_statuscode()) {
			statuscode = ByteUtils.toInt(frame, 1);
			// The early return leaves uid and open_id null and the other fields 0.
			return;
		}

		// statuscode of request = 0x0000 --> okay

		statuscode = 0;

		config_id = frame[1];
		type = frame[2];
		app_id = ByteUtils.toInt(frame, 3, 3);
		// Index 6 is not read; the medium id occupies indexes 7 and 8.
		medium_id = ByteUtils.toInt(frame, 7, 2);

		int open_id_size = frame[9];
		if(open_id_size > 0) {
			open_id = new byte[open_id_size];
			System.arraycopy(frame, 10, open_id, 0, open_id_size);
		} else {
			open_id = null;
		}

		int uid_size = frame.length - 10 - open_id_size;
		if(uid_size > 0) {
			uid = new byte[uid_size];
			System.arraycopy(frame, 10 + open_id_size, uid, 0, uid_size);
		} else {
			uid = null;
		}
	}

	public static boolean canBeSapResponseTransponderRead(byte[] frame) {
		if(frame.length < 5)
			return false;

		if((frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) != 0) {
			if(frame.length == 5)
				return true;

			return false;
		}

		if(frame.length < 10)
			return false;

		int open_id_size = frame[9];
		int rest = frame.length - 10 - open_id_size;

		if(rest != 0) {
			// Only uids of 4, 7 or 10 bytes are accepted; for example, a 3-byte open id with a
			// 7-byte uid gives 10 + 3 + 7 = 20 bytes.
			if(rest == 4 || rest == 7 || rest == 10)
				return true;

			return false;
		}

		return false;
	}


	@Override
	public int get_statuscode() {
		return statuscode;
	}

	public byte get_config_id() {
		return config_id;
	}

	public byte get_type(){
		return type;
	}

	public int get_app_id() {
		return app_id;
	}

	public byte[] get_uid() {
		return uid;
	}

	public int get_medium_id() {
		return medium_id;
	}

	public byte[] get_open_id() {
		return open_id;
	}

}
