/*
 * Holds a data revision id, a global access configuration and its datasets, and appends them to a
 * shared byte list in that order.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.AccGlobConfDataset;
import com.zenlelio.app.a1.service.sap.SapAccGlobalCfg;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseAccGlobConfBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseAccGlobConfBody extends SapBody implements I_SapResponseAccGlobConfBody {

    private long data_revision_id;
    private SapAccGlobalCfg acc_glob_conf;
    private ArrayList<AccGlobConfDataset> acc_glob_datasets;

    public SapResponseAccGlobConfBody(long data_revision_id, SapAccGlobalCfg sapAccGlobalCfg, ArrayList<AccGlobConfDataset> acc_glob_datasets) {
        this.data_revision_id = data_revision_id;
        this.acc_glob_conf = sapAccGlobalCfg;
        this.acc_glob_datasets = acc_glob_datasets;
    }

    @Override
    public void serialize(ArrayList<Byte> buffer) {
        // The long is cast to int, which keeps only the low 32 bits, so 0x100000002 is written as
        // 2.
        ByteUtils.intToBytes((int) data_revision_id, buffer);
        ByteUtils.shortToBytes(acc_glob_conf.get_config(), buffer);

        // Each dataset appends its own bytes after the config in list order, and an empty list
        // leaves only the id and the config.
        for(AccGlobConfDataset accGlobConfDataset : acc_glob_datasets) {
            accGlobConfDataset.serialize(buffer);
        }
    }
}
