package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapAclBody;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SapAclBody extends SapBody implements I_SapAclBody {

	private long data_revision_id;
	private SapImAccDatasetCfg dataset_cfg;
	private HashMap<Integer, SapImAccId> medias;
	
	/**
	 * This class is used to serialize SET ACCESS MEDIA LIST body.
	 * @param data_revision_id data revision id written at the start of the body
	 * @param dataset_cfg dataset config written after the data revision id
	 * @param medias pairs of MediaId -> imAccId, serialized in ascending MediaId order
	 */
	public SapAclBody(
			long data_revision_id,
			SapImAccDatasetCfg dataset_cfg,
			HashMap<Integer, SapImAccId> medias
			) {
		
		this.data_revision_id = data_revision_id;
		this.dataset_cfg = dataset_cfg;
		this.medias = medias;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		// The revision id is cut to its low 32 bits; the config is then written as a single byte.
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		bytes.add(dataset_cfg.get_config());
		
		ArrayList<Integer> media_ids = new ArrayList<Integer>(
				medias.keySet()
				);
		// Map keys come in no fixed order, so sorting makes the output depend only on the content,
		// e.g. keys 7, 2 give 2 then 7.
		Collections.sort(media_ids);
		for(int media_id : media_ids) {
			
			/*
			 *  media id
			 */
			ByteUtils.shortToBytes((short) media_id, bytes);
			
			/*
			 *  imAccIds for media id
			 */
			SapImAccId imAccId = medias.get(media_id);
			if(imAccId != null) {
				imAccId.serialize(bytes);
			} else {
				// A null value writes no imAccId after its media id and only logs it, so that
				// entry has a different length.
				Log.e("SapAclBody", "accId is null.");
			}
		}
		
	}
}
