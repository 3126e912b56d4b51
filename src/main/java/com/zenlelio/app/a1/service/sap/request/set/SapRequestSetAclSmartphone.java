/*
 * Sends the ACL list under MID_SMARTPHONE_LIST. The shared ACL base builds both the header and the
 * SapAclBody from the arguments passed straight through, and this class adds no state or behaviour
 * of its own.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetAclSmartphone;

import java.util.HashMap;

public class SapRequestSetAclSmartphone
        extends SapRequestSetAcl
        implements I_SapRequestSetAclSmartphone
{
    public SapRequestSetAclSmartphone(long archive_object_revision_id, SapImAccDatasetCfg im_acc_dataset_cfg, HashMap<Integer, SapImAccId> im_acc_ids)
    {
        super(I_SapRequestHeader.MID_SMARTPHONE_LIST, archive_object_revision_id, im_acc_dataset_cfg, im_acc_ids);
    }
}
