/*
 * Body of the data revision class request, holding a message class byte and a revision id.
 * Serialization appends the class byte to the result list and then the revision id as converted by
 * ByteUtils.intToBytes.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDataRevisionClassBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestSetDataRevisionClassBody
        extends SapBody
        implements I_SapRequestSetDataRevisionClassBody
{
    private byte messageclass;
    private long class_data_revision_id;

    /**
     * Package-private, so only code in this package, such as SapRequestSetDataRevisionClass, can
     * create this body.
     */
    SapRequestSetDataRevisionClassBody(byte messageclass, long class_data_revision_id)
    {
        super();
        this.messageclass = messageclass;
        this.class_data_revision_id = class_data_revision_id;
    }

    /**
     * The id is narrowed from long to int before conversion, so only its low 32 bits are written.
     * For example, 0x1_0000_0005L is written the same as 5.
     */
    @Override
    public void serialize(ArrayList<Byte> result)
    {
        // Body Element 1: mit einem Byte kodierte Meldungsklasse.
        result.add(messageclass);

        // Body Element 2: The class_data_revision_id
        ByteUtils.intToBytes((int) this.class_data_revision_id, result);
    }
}
