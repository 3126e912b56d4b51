/*
 * Parses a transponder init response frame in three shapes: a plain five-byte status frame, a
 * status equal to ETRP_ALREADY_INIT followed by a SapMifTranspResCfg byte and the transponder
 * fields, or a success frame with status 0 and those fields. canBeSapResponseTransponderInit
 * checks each shape's exact length and that the SapMifTranspResCfg byte may be valid, so the
 * constructor can index the frame without further bounds checks.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTransponderInit;
import com.zenlelio.app.a1.utils.ByteUtils;

public class SapResponseTransponderInit extends SapResponse implements I_SapResponseTransponderInit{

	private SapMifTranspResCfg resp_conf;
	private byte config_id;
	private byte type;
	private int app_id;
	private byte[] uid;
	private final int statuscode;
	private int medium_id;

	public SapResponseTransponderInit(byte[] frame) {
		super(frame.length > 0 ? frame[0] : 0);

		if (!SapResponseTransponderInit.canBeSapResponseTransponderInit(frame))
			throw new IllegalArgumentException("frame isn't a " + "SapResponseTransponderInit" + ".");

		if(header.have_statuscode()) {
			statuscode = ByteUtils.toInt(frame, 1);

			// this status code is followed by the transponder configuration
			if(statuscode == ETRP_ALREADY_INIT) {
				// These fields follow the status bytes from index 5 and use the success frame's
				// layout shifted by four.
				resp_conf = new SapMifTranspResCfg(frame[5]);
				config_id = frame[6];
				type = frame[7];
				app_id = ByteUtils.toInt(frame, 8, 3);

				if(resp_conf.get_uid_size_in_byte() > 0) {
					uid = new byte[resp_conf.get_uid_size_in_byte()];
					System.arraycopy(frame, 11, uid, 0, resp_conf.get_uid_size_in_byte());
				} else {
					uid = null;
				}

				// Only a 16-bit im id is read into medium_id; any other size leaves it at 0.
				if(resp_conf.get_im_id_size_in_bit() == 16)
					medium_id = ByteUtils.toInt(frame, 11 + resp_conf.get_uid_size_in_byte(), 2);
				else
					medium_id = 0;
			}

			// Other status codes leave resp_conf and uid null and the remaining fields 0.
			return;
		}

		// statuscode of request = 0x0000 --> okay

		statuscode = 0;

		resp_conf = new SapMifTranspResCfg(frame[1]);
		config_id = frame[2];
		type = frame[3];
		app_id = ByteUtils.toInt(frame, 4, 3);

		if(resp_conf.get_uid_size_in_byte() > 0) {
			uid = new byte[resp_conf.get_uid_size_in_byte()];
			System.arraycopy(frame, 7, uid, 0, resp_conf.get_uid_size_in_byte());
		} else {
			uid = null;
		}
	}

	public static boolean canBeSapResponseTransponderInit(byte[] frame) {
		if(frame.length < 5)
			return false;

		if((frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) != 0) {
			if(ByteUtils.toInt(frame, 1) == ETRP_ALREADY_INIT) {
				if(frame.length < 11)
					return false;

				SapMifTranspResCfg resp_conf = new SapMifTranspResCfg(frame[5]);
				if(!resp_conf.may_be_valid())
					return false;

				int im_id_size_in_byte = resp_conf.get_im_id_size_in_bit() / 8;

				// Example: a 4-byte uid and a 16-bit im id need 11 + 4 + 2 = 17 bytes.
				if(frame.length == 11 + resp_conf.get_uid_size_in_byte() + im_id_size_in_byte)
					return true;

				return false;
			}

			if(frame.length == 5)
				return true;

			return false;
		}

		if(frame.length < 7)
			return false;

		SapMifTranspResCfg resp_conf = new SapMifTranspResCfg(frame[1]);
		if(!resp_conf.may_be_valid())
			return false;

		// The success frame ends after the uid: a 7-byte uid makes it 14 bytes, and medium_id is
		// never set on this path.
		if(frame.length == 7 + resp_conf.get_uid_size_in_byte())
			return true;

		return false;
	}


	@Override
	public SapMifTranspResCfg get_resp_conf() {
		return resp_conf;
	}

	@Override
	public int get_statuscode() {
		return statuscode;
	}

	@Override
	public byte get_config_id() {
		return config_id;
	}

	@Override
	public byte get_type(){
		return type;
	}

	@Override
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


}
