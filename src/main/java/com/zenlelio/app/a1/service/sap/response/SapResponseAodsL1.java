/*
 * Response carrying an AccessOptionDataset_L1 list and its dataset configuration. The header gets
 * only the response bit, and every argument goes unchanged into a SapAodsL1Body.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L1;
import com.zenlelio.app.a1.service.sap.SapAccOptionDatasetCfg;
import com.zenlelio.app.a1.service.sap.body.SapAodsL1Body;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAodsL1;

import java.util.ArrayList;

public class SapResponseAodsL1 extends SapResponse implements I_SapResponseAodsL1 {
    public SapResponseAodsL1(long data_revision_id, SapAccOptionDatasetCfg acc_opt_ds_cfg, ArrayList<AccessOptionDataset_L1> access_option_datasets) {
        body = new SapAodsL1Body(data_revision_id, acc_opt_ds_cfg, access_option_datasets);
    }
}
