/*
 * Serializes a level-1 access option dataset body: the revision id cast to int, the dataset config
 * as a short, then each dataset appended in list order with no count in front.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L1;
import com.zenlelio.app.a1.service.sap.SapAccOptionDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapAodsL1Body;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapAodsL1Body extends SapBody implements I_SapAodsL1Body {

	private long data_revision_id;
	private SapAccOptionDatasetCfg dsconfig;
	private ArrayList<AccessOptionDataset_L1> datasets;
	
	public SapAodsL1Body(
			long data_revision_id,
			SapAccOptionDatasetCfg dsconfig,
			ArrayList<AccessOptionDataset_L1> datasets) {
		
		this.data_revision_id = data_revision_id;
		this.dsconfig = dsconfig;
		this.datasets = datasets;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		ByteUtils.shortToBytes(dsconfig.get_config(), bytes);
		
		for(AccessOptionDataset_L1 dataset : datasets) {
			// Datasets write straight into the shared buffer; an empty list yields only the
			// revision id and config.
			dataset.serialize(bytes);
		}
	}
}
