/*
 * Response for date datasets. The revision id and flip_buffer go unchanged with the list into
 * SapDateDatasetDPBody, and this class adds only the response header.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapDateDataset;
import com.zenlelio.app.a1.service.sap.body.SapDateDatasetDPBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDateDatasetDP;

import java.util.ArrayList;

public class SapResponseDateDatasetDP extends SapResponse implements I_SapResponseDateDatasetDP {
    public SapResponseDateDatasetDP(long data_revision_id, boolean flip_buffer, ArrayList<SapDateDataset> sapDateDatasets) {
        body = new SapDateDatasetDPBody(data_revision_id, flip_buffer, sapDateDatasets);
    }
}
