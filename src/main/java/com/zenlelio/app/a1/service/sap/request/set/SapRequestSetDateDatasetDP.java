/*
 * Builds an ACL common-class request under MID_DATE_DATASET that carries a list of SapDateDataset
 * entries. The archive revision id, the im_smartcode_installed flag and the list are handed to
 * SapDateDatasetDPBody, which lays out the payload, while this class only fixes the header.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapDateDataset;
import com.zenlelio.app.a1.service.sap.body.SapDateDatasetDPBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDateDatasetDP;

import java.util.ArrayList;

public class SapRequestSetDateDatasetDP
        extends SapRequest
        implements I_SapRequestSetDateDatasetDP
{
    public SapRequestSetDateDatasetDP(long archive_object_revision_id, boolean im_smartcode_installed, ArrayList<SapDateDataset> date_datasets)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_COMMON, I_SapRequestHeader.MID_DATE_DATASET);
        this.body = new SapDateDatasetDPBody(archive_object_revision_id, im_smartcode_installed, date_datasets);
    }
}
