/*
 * Shared base for requests whose only payload is a data revision id. The constructor parses the
 * header, then builds a SapRequestByRevIdBody from the same bytes, and get_data_revision_id reads
 * the value back from that body.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestByRevId;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestByRevIdBody;

public abstract class SapRequestByRevId extends SapRequest implements I_SapRequestByRevId {

    // C'tor used for inbound requests.
    SapRequestByRevId(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
        body = new SapRequestByRevIdBody(binary_sap_frame_data);
    }

    public long get_data_revision_id()
    {
        return ((I_SapRequestByRevIdBody)body).get_data_revision_id();
    }
}
