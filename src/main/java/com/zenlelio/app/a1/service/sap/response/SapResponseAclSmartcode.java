/*
 * Smartcode access list response. Unlike the Mifare and smartphone variants, it extends
 * SapResponse directly and takes an ordered list of SapSmartcode entries, which it builds into a
 * SapAclBodySmartcode.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapSmartcode;
import com.zenlelio.app.a1.service.sap.body.SapAclBodySmartcode;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAclSmartcode;

import java.util.ArrayList;

public class SapResponseAclSmartcode extends SapResponse implements I_SapResponseAclSmartcode {
    public SapResponseAclSmartcode(long data_revision_id, SapImAccDatasetCfg im_acc_ds_cfg, ArrayList<SapSmartcode> smartcodes) {
        body = new SapAclBodySmartcode(data_revision_id, im_acc_ds_cfg, smartcodes);
    }
}
