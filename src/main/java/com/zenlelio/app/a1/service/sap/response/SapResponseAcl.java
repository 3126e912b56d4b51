/*
 * Shared package-private base for the map-based access list responses. Subclasses pass the
 * revision id, the dataset config and the accesses keyed by Integer, which all go into one
 * SapAclBody.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.body.SapAclBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAcl;

import java.util.HashMap;

abstract class SapResponseAcl extends SapResponse implements I_SapResponseAcl {
    SapResponseAcl(long data_revision_id, SapImAccDatasetCfg im_acc_ds_cfg, HashMap<Integer, SapImAccId> accesses) {
        body = new SapAclBody(data_revision_id, im_acc_ds_cfg, accesses);
    }
}
