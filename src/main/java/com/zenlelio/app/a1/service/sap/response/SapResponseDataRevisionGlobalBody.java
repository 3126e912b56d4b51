/*
 * Writes the global data revision id and nothing else. The int cast cuts a larger value to its low
 * 32 bits, so 0xFFFFFFFF becomes -1.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionGlobalBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseDataRevisionGlobalBody extends SapBody implements I_SapResponseDataRevisionGlobalBody {
    private long global_data_revision_id;

    public SapResponseDataRevisionGlobalBody(long global_data_revision_id) {
        this.global_data_revision_id = global_data_revision_id;
    }

    @Override
    public void serialize(ArrayList<Byte> buffer) {
        ByteUtils.intToBytes((int) global_data_revision_id, buffer);
    }
}
