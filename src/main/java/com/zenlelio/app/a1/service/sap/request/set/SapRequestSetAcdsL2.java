/*
 * Builds an outgoing request that carries AccessOptionDataset_L2 entries in the ACL access message
 * class under MID_ACDS_L2. The superclass constructor fills the header first. The constructor then
 * attaches a SapAcdsL2Body built from the archive revision id, the access configuration and the
 * dataset list, and that body decides the byte layout of the payload.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L2;
import com.zenlelio.app.a1.service.sap.SapAccConfigDatasetCfg;
import com.zenlelio.app.a1.service.sap.body.SapAcdsL2Body;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetAcdsL2;

import java.util.ArrayList;

public class SapRequestSetAcdsL2
        extends SapRequest
        implements I_SapRequestSetAcdsL2
{
    public SapRequestSetAcdsL2(long archive_object_revision_id, SapAccConfigDatasetCfg acc_config_dataset_cfg, ArrayList<AccessOptionDataset_L2> access_option_datasets_L2)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_ACCESS, I_SapRequestHeader.MID_ACDS_L2);
        this.body = new SapAcdsL2Body(archive_object_revision_id, acc_config_dataset_cfg, access_option_datasets_L2);
    }
}
