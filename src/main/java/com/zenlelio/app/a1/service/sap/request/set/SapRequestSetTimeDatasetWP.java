/*
 * Builds an ACL common-class request under MID_TIME_DATASET that carries SapTimeDataset entries,
 * with SapTimeDatasetWPBody laying out the archive revision id and the list. It shares its message
 * class with the date dataset request, but has no smartcode flag.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapTimeDataset;
import com.zenlelio.app.a1.service.sap.body.SapTimeDatasetWPBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTimeDatasetWP;

import java.util.ArrayList;

public class SapRequestSetTimeDatasetWP
        extends SapRequest
        implements I_SapRequestSetTimeDatasetWP
{
    public SapRequestSetTimeDatasetWP(long archive_object_revision_id, ArrayList<SapTimeDataset> time_datasets)
    {
        super((byte) 0, I_SapRequestHeader.MCL_ACL_COMMON, I_SapRequestHeader.MID_TIME_DATASET);
        this.body = new SapTimeDatasetWPBody(archive_object_revision_id, time_datasets);
    }
}
