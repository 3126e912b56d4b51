/*
 * Builds the ACL access request for the smartcode list under MID_SMARTCODE_LIST. It extends
 * SapRequest directly rather than the shared ACL base. Its entries come as an ordered list of
 * SapSmartcode values instead of an integer-keyed map, so the payload is laid out by
 * SapAclBodySmartcode rather than SapAclBody.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapSmartcode;
import com.zenlelio.app.a1.service.sap.body.SapAclBodySmartcode;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetAclSmartcode;

import java.util.ArrayList;

public class SapRequestSetAclSmartcode
        extends SapRequest
        implements I_SapRequestSetAclSmartcode
{
    public SapRequestSetAclSmartcode(long archive_object_revision_id, SapImAccDatasetCfg im_acc_dataset_cfg, ArrayList<SapSmartcode> im_ids_smartcode)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_ACCESS, I_SapRequestHeader.MID_SMARTCODE_LIST);
        this.body = new SapAclBodySmartcode(archive_object_revision_id, im_acc_dataset_cfg, im_ids_smartcode);
    }
}
