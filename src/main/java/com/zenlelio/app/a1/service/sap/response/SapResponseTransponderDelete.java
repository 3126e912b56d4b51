/*
 * Parses a transponder delete response frame in one of two shapes. If the first byte carries the
 * status-code flag, the frame is five bytes and only the status code is read. Otherwise the status
 * code is taken as 0, and a SapMifTranspResCfg byte at index 1 decides, through its uid size and
 * open id flag, where the medium id and an optional length-prefixed open id lie.
 * canBeSapResponseTransponderDelete checks these lengths before the constructor reads any index.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTransponderDelete;
import com.zenlelio.app.a1.utils.ByteUtils;

public class SapResponseTransponderDelete extends SapResponse implements I_SapResponseTransponderDelete {

	private SapMifTranspResCfg res_conf;
	private byte config_id;
	private byte type;
	private int app_id;
	private byte[] uid;
	private int medium_id;
	private byte[] open_id;
	private final int statuscode;


	public SapResponseTransponderDelete(byte[] frame) {
		super(frame.length > 0 ? frame[0] : 0);

		if (!SapResponseTransponderDelete.canBeSapResponseTransponderDelete(frame))
			throw new IllegalArgumentException("frame isn't a " + "SapResponseTransponderInit" + ".");

		if(header.have_statuscode()) {
			statuscode = ByteUtils.toInt(frame, 1);
			// Returning early leaves every other field at its default, so res_conf, uid and
			// open_id are null and the numbers are 0.
			return;
		}

		// statuscode of request = 0x0000 --> okay

		statuscode = 0;

		res_conf = new SapMifTranspResCfg(frame[1]);
		config_id = frame[2];
		type = frame[3];
		app_id = ByteUtils.toInt(frame, 4, 3);

		if(res_conf.get_uid_size_in_byte() > 0) {
			uid = new byte[res_conf.get_uid_size_in_byte()];
			System.arraycopy(frame, 7, uid, 0, res_conf.get_uid_size_in_byte());
		} else {
			uid = null;
		}

		// Example: with a 7-byte uid the medium id is read from indexes 14 and 15, and the open id
		// length byte would sit at 16.
		medium_id = ByteUtils.toInt(frame, 7 + res_conf.get_uid_size_in_byte(), 2);

		// If open ids are enabled but the frame ends right after the medium id, open_id stays
		// null.
		if(res_conf.is_open_id_enabled() && frame.length > 9 + res_conf.get_uid_size_in_byte()) {
			int open_id_len = frame[9 + res_conf.get_uid_size_in_byte()];

			if(open_id_len > 0) {
				open_id = new byte[open_id_len];
				System.arraycopy(frame, 10 + res_conf.get_uid_size_in_byte(), open_id, 0, open_id_len);
			} else {
				open_id = null;
			}

		} else {
			open_id = null;
		}
	}

	public static boolean canBeSapResponseTransponderDelete(byte[] frame) {
		if(frame.length < 5)
			return false;

		if((frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) != 0) {
			if(frame.length == 5)
				return true;

			return false;
		}

		SapMifTranspResCfg res_conf = new SapMifTranspResCfg(frame[1]);

		if(res_conf.is_open_id_enabled()
				&& frame.length > 9 + res_conf.get_uid_size_in_byte()) {
			int open_id_len = frame[9 + res_conf.get_uid_size_in_byte()];

			if(frame.length == 10 + res_conf.get_uid_size_in_byte() + open_id_len)
				return true;

			return false;
		}

		if(frame.length == 9 + res_conf.get_uid_size_in_byte())
			return true;

		return false;
	}


	public SapMifTranspResCfg get_response_configuration() {
		return res_conf;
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

	@Override
	public byte[] get_uid() {
		return uid;
	}

	@Override
	public int get_medium_id() {
		return medium_id;
	}

	public byte[] get_open_id() {
		return open_id;
	}
}
