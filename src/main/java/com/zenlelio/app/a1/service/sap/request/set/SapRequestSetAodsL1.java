/*
 * Builds an outgoing request that carries AccessOptionDataset_L1 entries in the ACL access message
 * class under MID_AODS_L1. The superclass constructor fills the header first. The constructor then
 * attaches a SapAodsL1Body built from the archive revision id, the option dataset configuration
 * and the list, and that body decides the payload layout.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L1;
import com.zenlelio.app.a1.service.sap.SapAccOptionDatasetCfg;
import com.zenlelio.app.a1.service.sap.body.SapAodsL1Body;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetAodsL1;

import java.util.ArrayList;

public class SapRequestSetAodsL1
        extends SapRequest
        implements I_SapRequestSetAodsL1
{
    public SapRequestSetAodsL1(long archive_object_revision_id, SapAccOptionDatasetCfg acc_option_dataset_cfg, ArrayList<AccessOptionDataset_L1> access_option_datasets_L1)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_ACCESS, I_SapRequestHeader.MID_AODS_L1);
        this.body = new SapAodsL1Body(archive_object_revision_id, acc_option_dataset_cfg, access_option_datasets_L1);
    }
}
