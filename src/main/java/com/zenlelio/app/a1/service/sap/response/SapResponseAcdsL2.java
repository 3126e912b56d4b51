/*
 * Response carrying an AccessOptionDataset_L2 list with its dataset configuration. The header gets
 * only the response flag, and all three arguments go unchanged into a SapAcdsL2Body.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L2;
import com.zenlelio.app.a1.service.sap.SapAccConfigDatasetCfg;
import com.zenlelio.app.a1.service.sap.body.SapAcdsL2Body;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAcdsL2;

import java.util.ArrayList;

public class SapResponseAcdsL2 extends SapResponse implements I_SapResponseAcdsL2 {
    public SapResponseAcdsL2(long data_revision_id, SapAccConfigDatasetCfg acc_conf_ds_cfg, ArrayList<AccessOptionDataset_L2> acceses) {
        body = new SapAcdsL2Body(data_revision_id, acc_conf_ds_cfg, acceses);
    }
}
