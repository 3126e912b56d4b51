package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapSmartcode;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapAclBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The body holds the revision id, a one-byte dataset config, then every smartcode.
 */
public class SapAclBodySmartcode extends SapBody implements I_SapAclBody {

	private long data_revision_id;
	private SapImAccDatasetCfg dataset_cfg;
	private ArrayList<SapSmartcode> medias;
	
	/**
	 * This class is used to serialize SET ACCESS MEDIA LIST (SMARTCODE) body.
	 * @param data_revision_id data revision id written at the start of the body
	 * @param dataset_cfg dataset config written after the data revision id
	 * @param medias smartcodes, sorted before they are serialized
	 */
	public SapAclBodySmartcode(
			long data_revision_id,
			SapImAccDatasetCfg dataset_cfg,
			ArrayList<SapSmartcode> medias
			) {
		
		this.data_revision_id = data_revision_id;
		this.dataset_cfg = dataset_cfg;
		this.medias = medias;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		// Only the low 32 bits of the revision id are written.
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		bytes.add(dataset_cfg.get_config());
		
		// Sorting reorders the caller's list in place, using the natural order of SapSmartcode.
		Collections.sort(medias);
		
		for(SapSmartcode media : medias) {
			media.serialize(bytes);
		}
	}
}
