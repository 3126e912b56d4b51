/*
 * Serializes a date dataset body: the revision id cast to int, one grant flag byte, then each date
 * dataset in list order.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDateDataset;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapDateDatasetDPBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapDateDatasetDPBody extends SapBody implements I_SapDateDatasetDPBody {

	private long data_revision_id;
	private boolean grant;
	private ArrayList<SapDateDataset> datasets;
	
	public SapDateDatasetDPBody(
			long data_revision_id,
			boolean grant,
			ArrayList<SapDateDataset> datasets) {
		
		this.data_revision_id = data_revision_id;
		this.grant = grant;
		this.datasets = datasets;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		ByteUtils.intToBytes((int) data_revision_id, bytes);
		
		// The grant flag takes exactly one byte, 0x01 for true and 0x00 for false, between the
		// revision id and the datasets.
		if(grant) {
			bytes.add((byte) 0x01);
		} else {
			bytes.add((byte) 0x00);
		}
		
		for(SapDateDataset dataset : datasets) {
			dataset.serialize(bytes);
		}
	}
}
