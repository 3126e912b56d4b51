/*
 * Response carrying the global access configuration. The no-argument base constructor gives it a
 * header with only the response flag, and the body stores next_data_revision_id as its data
 * revision id.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.AccGlobConfDataset;
import com.zenlelio.app.a1.service.sap.SapAccGlobalCfg;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAccGlobConf;

import java.util.ArrayList;

public class SapResponseAccGlobConf extends SapResponse implements I_SapResponseAccGlobConf {
    public SapResponseAccGlobConf(long next_data_revision_id, SapAccGlobalCfg sapAccGlobalCfg, ArrayList<AccGlobConfDataset> acc_glob_datasets) {
        body = new SapResponseAccGlobConfBody(next_data_revision_id, sapAccGlobalCfg, acc_glob_datasets);
    }
}
