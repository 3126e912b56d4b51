/*
 * Response whose body carries only the global data revision id, under a header with just the
 * response flag.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionGlobal;

public class SapResponseDataRevisionGlobal extends SapResponse implements I_SapResponseDataRevisionGlobal {
    public SapResponseDataRevisionGlobal(long global_data_revision_id) {
        body = new SapResponseDataRevisionGlobalBody(global_data_revision_id);
    }
}
