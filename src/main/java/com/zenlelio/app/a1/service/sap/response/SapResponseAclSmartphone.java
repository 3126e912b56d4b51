/*
 * Smartphone access list response with the same constructor and body as the Mifare variant, so
 * only the class tells the two apart.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAclSmartphone;

import java.util.HashMap;

public class SapResponseAclSmartphone extends SapResponseAcl implements I_SapResponseAclSmartphone {
    public SapResponseAclSmartphone(long data_revision_id, SapImAccDatasetCfg im_acc_ds_cfg, HashMap<Integer, SapImAccId> accesses) {
        super(data_revision_id, im_acc_ds_cfg, accesses);
    }
}
