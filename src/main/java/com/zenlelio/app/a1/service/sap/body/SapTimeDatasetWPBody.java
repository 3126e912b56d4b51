/*
 * Serializes a time dataset body: the revision id cast to int, a fixed 0x01 byte, then each time
 * dataset in list order.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapTimeDataset;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapTimeDatasetWPBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapTimeDatasetWPBody extends SapBody implements I_SapTimeDatasetWPBody {

	private long data_revision_id;
	private ArrayList<SapTimeDataset> datasets;
	
	public SapTimeDatasetWPBody(
			long data_revision_id,
			ArrayList<SapTimeDataset> datasets) {
		
		this.data_revision_id = data_revision_id;
		this.datasets = datasets;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		// Where the date dataset body writes its grant flag in this position, this body always
		// writes 0x01.
		bytes.add((byte) 0x01);
		
		for(SapTimeDataset dataset : datasets) {
			dataset.serialize(bytes);
		}
	}
}
