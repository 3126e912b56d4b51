/*
 * Builds the body of a transponder init request: the constructor checks uid and new_open_id
 * against a SapMifTranspReqCfg, and serialize appends the config byte, begin id, optional end id,
 * timeout, medium id, uid and optional new open id, in that order.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestTransponderInitBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestTransponderInitBody extends SapBody implements I_SapRequestTransponderInitBody	{
	private SapMifTranspReqCfg config;
	private byte begin_config_id, end_config_id;
	private int medium_id;
	private int timeout_sec;
	private byte[] uid;
	private byte[] new_open_id;
	
	public SapRequestTransponderInitBody(
			 SapMifTranspReqCfg config
			,byte begin_config_id
			,byte end_config_id
			,int medium_id
			,int timeout_sec
			,byte[] uid
			,byte[] new_open_id) {
		
		// The uid length must equal config.get_uid_size(); when that size is 0, a null or empty
		// uid is accepted.
		if ((config.get_uid_size()) > 0) { 
			if (uid == null) {
				throw new IllegalArgumentException("uid.length im config=" + (config.get_uid_size()) + " but argument uid is null.");
			} else {
				if (uid.length != config.get_uid_size()) {
					throw new IllegalArgumentException("uid.length im config="+(config.get_uid_size())+" but arguments uid.length is "+uid.length);
				}
			}
		} else {
			if (uid != null && uid.length != 0) {
				throw new IllegalArgumentException("uid.length im config="+(config.get_uid_size())+" but arguments uid is != null and uid.length is "+uid.length);	
			}
		}
		
		// write_open_id() and new_open_id must agree: true needs a non-empty array, while false
		// allows only null or an empty array.
		if (config.write_open_id()) {
			if (new_open_id == null || new_open_id.length == 0) {
				throw new IllegalArgumentException("config.write_open_id() is TRUE but new_open_id"+(new_open_id == null ? " is null" : ".length is 0"));
			}
		} else {
			if (new_open_id != null && new_open_id.length != 0) {
				throw new IllegalArgumentException("config.write_open_id() is FALSE but new_open_id is NOT null and new_open_id.length is "+new_open_id.length);
			}
		}
		
		// 0..255 is the range an unsigned byte holds, and serialize writes the timeout in one
		// byte.
		if (timeout_sec < 0 || timeout_sec > 255) {
			throw new IllegalArgumentException("timeout_sec is="+timeout_sec+" but must be between 0 and 255");
		}
		
		this.config = config;
		this.begin_config_id = begin_config_id;
		this.end_config_id = end_config_id;
		this.medium_id = medium_id;
		this.timeout_sec = timeout_sec;
		this.uid = uid;
		this.new_open_id = new_open_id;
	}
	
	@Override 
	public void serialize(ArrayList<Byte> bytes) {
		bytes.add(config.get_config());
		bytes.add(begin_config_id);
		if (config.end_exists()) {
			bytes.add(end_config_id);
		}
		bytes.add((byte)timeout_sec);
		// Unlike the delete body, medium_id is written whatever the config says; the short cast
		// keeps only the low 16 bits.
		ByteUtils.shortToBytes((short)medium_id, bytes);
		if (uid != null) {
			if (uid.length == config.get_uid_size()) {
				for(byte ebyte: uid) {
					bytes.add(ebyte);
				}
			}
		}
		// With the constructor's checks, this appends new_open_id only when write_open_id() is
		// true.
		if (config.write_open_id()) {
			if (new_open_id != null) {
				if (new_open_id.length > 0) {
					for(byte ebyte: new_open_id) {
						bytes.add(ebyte);
					}
				}
			}
		}
	}
}
