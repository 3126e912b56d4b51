/*
 * Writes the class data revision id as its only content. The long is cast to int, so only the low
 * 32 bits reach the buffer, for example 5 for 0x100000005.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionClassBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseDataRevisionClassBody extends SapBody implements I_SapResponseDataRevisionClassBody {

    private long class_data_revision_id;

    public SapResponseDataRevisionClassBody(long class_data_revision_id) {
        this.class_data_revision_id = class_data_revision_id;
    }

    @Override
    public void serialize(ArrayList<Byte> buffer) {
        ByteUtils.intToBytes((int) class_data_revision_id, buffer);
    }
}
