/*
 * Holds the fields of a transponder read request without validating them; serialize appends the
 * begin id, the end id, the timeout as a short, then the uid if present.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestTransponderReadBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestTransponderReadBody extends SapBody implements I_SapRequestTransponderReadBody {
	private byte begin_config_id, end_config_id;
	private int timeout_sec;
	private byte[] uid;
	
	/**
	 * Creates the <strong> TransponderRead </strong> SapBody.  
	 * @param begin_config_id byte
	 * @param end_config_id byte
	 * @param timeout_sec int
	 * @param uid byte[], may be null
	 */
	public SapRequestTransponderReadBody(
			 byte begin_config_id
			,byte end_config_id
			,int timeout_sec
			,byte[] uid) {
		
		this.begin_config_id = begin_config_id;
		this.end_config_id = end_config_id;
		this.timeout_sec = timeout_sec;
		this.uid = uid;
	} 
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		bytes.add(begin_config_id);
		bytes.add(end_config_id);
		// The timeout is cast to a short here, so values above 255 pass unchanged up to 32767;
		// larger values keep only the low 16 bits.
		ByteUtils.shortToBytes((short)timeout_sec, bytes);	
		// A null or empty uid adds no bytes.
		if (uid != null) {
			if (uid.length > 0) {
				for (byte ebyte : uid) {
					bytes.add(ebyte);
				}
			}
		}
	} 
}
