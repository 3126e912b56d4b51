/*
 * Serializes a body of configs as the revision id followed by each config in list order, and
 * computes an Adler-32 checksum over that same serialized form. Since the revision id is hashed
 * along with the configs, setData_revision_id must be called before get_adler32_checksum when the
 * checksum has to match the body sent.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.MifZenlelioCnf;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.zip.Adler32;

public class SapMfrZenlelioMasterCnfBody extends SapBody implements I_SapMfrZenlelioMasterCnfBody {

	private long data_revision_id;
	private ArrayList<MifZenlelioCnf> configs;
	
	public SapMfrZenlelioMasterCnfBody(
			long data_revision_id,
			ArrayList<MifZenlelioCnf> configs
			) {
		
		this.data_revision_id = data_revision_id;
		this.configs = configs;
	}

	@Override
	public void serialize(ArrayList<Byte> bytes) {
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		
		for(MifZenlelioCnf config : configs) {
			config.serialize(bytes);
		}
	}

	@Override
	public long get_adler32_checksum() {
		
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		// Serializes into its own list, then unboxes each Byte into an array because Adler32 only
		// updates from primitive bytes.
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
