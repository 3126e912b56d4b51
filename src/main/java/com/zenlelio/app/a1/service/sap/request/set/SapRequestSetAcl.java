/*
 * Abstract, package-private base for ACL access requests whose body is a SapAclBody built from an
 * integer-keyed map of SapImAccId entries. The Mifare and smartphone list requests in this package
 * extend it and supply only the message id.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.body.SapAclBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetAcl;

import java.util.HashMap;

abstract class SapRequestSetAcl
        extends SapRequest
        implements I_SapRequestSetAcl
{
    /**
     * The mid argument becomes the header's message id, while the message class is always
     * MCL_ACL_ACCESS.
     */
    SapRequestSetAcl(byte mid, long archive_object_revision_id, SapImAccDatasetCfg im_acc_dataset_cfg, HashMap<Integer, SapImAccId> im_acc_ids)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_ACCESS, mid);
        this.body = new SapAclBody(archive_object_revision_id, im_acc_dataset_cfg, im_acc_ids);
    }
}
