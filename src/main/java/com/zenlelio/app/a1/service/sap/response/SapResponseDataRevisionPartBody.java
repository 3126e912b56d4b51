/*
 * Writes only the part data revision id, cast from long to int. The constructor is
 * package-private, so these bodies are built by types in this package such as
 * SapResponseDataRevisionPart.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionPartBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseDataRevisionPartBody extends SapBody implements I_SapResponseDataRevisionPartBody {
    private long part_data_revision_id;

    SapResponseDataRevisionPartBody(long part_data_revision_id) {
        this.part_data_revision_id = part_data_revision_id;
    }

    @Override
    public void serialize(ArrayList<Byte> buffer) {
        ByteUtils.intToBytes((int) part_data_revision_id, buffer);
    }
}
