/*
 * Response whose body carries only the part data revision id, under a header with just the
 * response flag.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionPart;

public class SapResponseDataRevisionPart extends SapResponse implements I_SapResponseDataRevisionPart {

    public SapResponseDataRevisionPart(long part_data_revision_id) {
        body = new SapResponseDataRevisionPartBody(part_data_revision_id);
    }
}
