/*
 * Serializes a body of transponder configs as the revision id followed by each config, and
 * computes an Adler-32 checksum over a fresh serialization of that body. skip_mif_ev3 is forwarded
 * to every config, so whatever it changes in them shows up only in later serialize or checksum
 * calls. The revision id is also hashed, so set it first.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.MifTransponderCnf;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.zip.Adler32;

public class SapMfrTransponderCnfBody extends SapBody implements I_SapMfrTransponderCnfBody {

	private long data_revision_id;
	/**
	 * Final fixes which list is held, not its contents, which the caller still shares.
	 */
	private final ArrayList<MifTransponderCnf> configs;
	
	public SapMfrTransponderCnfBody(
			long data_revision_id,
			ArrayList<MifTransponderCnf> configs
			) {
		
		this.data_revision_id = data_revision_id;
		this.configs = configs;
	}

	@Override
	public void skip_mif_ev3() {
		
		for(MifTransponderCnf config : configs) {
			config.skip_mif_ev3();
		}
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		
		for(MifTransponderCnf config : configs) {
			config.serialize(bytes);
		}
	}

	@Override
	public long get_adler32_checksum() {
		
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		// The checksum is taken over exactly the bytes serialize produces, revision id included.
		serialize(bytes);
		byte[] bytes_array = new byte[bytes.size()];
		for(int i = 0; i < bytes_array.length; i++) {
			bytes_array[i] = bytes.get(i);
		}
		
		Adler32 adler32 = new Adler32();
		adler32.update(bytes_array);
		
		return adler32.getValue();
	}

	@Override
	public void setData_revision_id(long data_revision_id) {
		this.data_revision_id = data_revision_id;
	}
}
