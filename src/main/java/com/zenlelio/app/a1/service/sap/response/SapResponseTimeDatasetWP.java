package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapTimeDataset;
import com.zenlelio.app.a1.service.sap.body.SapTimeDatasetWPBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTimeDatasetWP;

import java.util.ArrayList;

/**
 * Outgoing response; data_revision_id and the dataset list are passed unchanged to the body.
 */
public class SapResponseTimeDatasetWP extends SapResponse implements I_SapResponseTimeDatasetWP{

	public SapResponseTimeDatasetWP(long data_revision_id, ArrayList<SapTimeDataset> dataset) {
		super();

		body = new SapTimeDatasetWPBody(data_revision_id, dataset);
	}

}
