/*
 * Serializes a level-2 access dataset body: the revision id, the dataset config as a short, then
 * each dataset in list order, with the config deciding whether datasets carry time-group and
 * date-group ids.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L2;
import com.zenlelio.app.a1.service.sap.SapAccConfigDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapAcdsL2Body;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapAcdsL2Body extends SapBody implements I_SapAcdsL2Body {

	private long data_revision_id;
	private SapAccConfigDatasetCfg dsconfig;
	private ArrayList<AccessOptionDataset_L2> datasets;
	
	public SapAcdsL2Body(
			long data_revision_id,
			SapAccConfigDatasetCfg dsconfig,
			ArrayList<AccessOptionDataset_L2> datasets) {
		
		this.data_revision_id = data_revision_id;
		this.dsconfig = dsconfig;
		this.datasets = datasets;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		// The long revision id is cast to int, so only its low 32 bits are written.
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		ByteUtils.shortToBytes(dsconfig.get_config(), bytes);
		
		for(AccessOptionDataset_L2 dataset : datasets) {
			
			// Both flags come from the shared dsconfig, not the dataset, so a nonzero id size
			// switches that group on for every dataset alike.
			boolean use_timegroup = ( dsconfig.get_timegroup_id_size() != 0 );
			boolean use_dategroup = ( dsconfig.get_dategroup_id_size() != 0 );
			
			dataset.serialize(bytes, use_timegroup, use_dategroup);
		}
	}
}
