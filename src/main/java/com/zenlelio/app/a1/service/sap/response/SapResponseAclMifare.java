/*
 * Mifare access list response that adds nothing to SapResponseAcl. Only its type sets it apart
 * from the smartphone variant, which builds the same SapAclBody.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAclMifare;

import java.util.HashMap;

public class SapResponseAclMifare extends SapResponseAcl implements I_SapResponseAclMifare {
    public SapResponseAclMifare(long data_revision_id, SapImAccDatasetCfg im_acc_ds_cfg, HashMap<Integer, SapImAccId> accesses) {
        super(data_revision_id, im_acc_ds_cfg, accesses);
    }
}
