/*
 * Builds the body of a transponder delete request: the constructor checks the arguments against a
 * SapMifTranspReqCfg, and serialize appends them in a fixed order, with the config deciding
 * whether the end id, medium id and uid are written. The config byte comes first, then the begin
 * id, the optional end id, the one-byte timeout, the optional medium id and the optional uid.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestTransponderDeleteBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestTransponderDeleteBody extends SapBody implements I_SapRequestTransponderDeleteBody {
	private SapMifTranspReqCfg config;
	private byte begin_config_id, end_config_id;
	private int timeout_sec;
	private int medium_id;
	private byte[] uid;
	
	/**
	 * Creates the <strong> TransponderDelete </strong> SapBody.
	 * @param config SapMifTranspReqCfg
	 * @param begin_config_id byte
	 * @param end_config_id byte
	 * @param timeout_sec int
	 * @param medium_id int
	 * @param uid byte[]
	 * @see SapMifTranspReqCfg
	 */
	public SapRequestTransponderDeleteBody(
			 SapMifTranspReqCfg config
			,byte begin_config_id
			,byte end_config_id			
			,int timeout_sec
			,int medium_id
			,byte[] uid) {
		// The uid must match config.get_uid_size() exactly; with a size of 0, only null or an
		// empty array is accepted.
		if ((config.get_uid_size()) > 0) {
			if (uid == null) {
				throw new IllegalArgumentException("uid.length im config="
						+ (config.get_uid_size()) + " but argument uid is null.");
			} else {
				if (uid.length != config.get_uid_size()) {
					throw new IllegalArgumentException("uid.length im config="
							+ (config.get_uid_size())
							+ " but arguments uid.length is " + uid.length);
				}
			}
		} else {
			if (uid != null && uid.length != 0) {
				throw new IllegalArgumentException("uid.length im config="
						+ (config.get_uid_size())
						+ " but arguments uid is != null and uid.length is "
						+ uid.length);
			}
		}	
		// The range 0..255 lets the timeout fit one unsigned byte; 200 is sent as the byte 0xC8.
		if (timeout_sec < 0 || timeout_sec > 255) {
			throw new IllegalArgumentException("timeout_sec is=" + timeout_sec + " but must be between 0 and 255"); 
		}
		this.config = config;
		this.begin_config_id = begin_config_id;
		this.end_config_id = end_config_id;
		this.timeout_sec = timeout_sec;
		this.medium_id = medium_id;
		this.uid = uid;
	}
	
	@Override 
	public void serialize(ArrayList<Byte> bytes) {
		bytes.add(config.get_config());
		bytes.add(begin_config_id);
		if (config.end_exists()) {
			bytes.add(end_config_id);
		}
		bytes.add((byte) timeout_sec);
		
		if (config.im_id_available()) {
			// The cast keeps only the low 16 bits, so 70000 is written as 4464.
			ByteUtils.shortToBytes((short) medium_id, bytes);
		}
		
		if (uid != null) {
			if (uid.length == config.get_uid_size()) {
				for(byte ebyte: uid) {
					bytes.add(ebyte);
				}
			}
		}
	}
}
