package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapTimeDataset;
import com.zenlelio.app.a1.service.sap.body.SapTimeDatasetWPBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTimeDatasetWP;

import java.util.ArrayList;

/**
 * Outgoing response; tdr and the dataset list are passed unchanged to the body.
 */
public class SapResponseTimeDatasetWP extends SapResponse implements I_SapResponseTimeDatasetWP{

	public SapResponseTimeDatasetWP(long tdr, ArrayList<SapTimeDataset> dataset) {
		super();

		body = new SapTimeDatasetWPBody(tdr, dataset);
	}

}
