/*
 * Builds a basic-class request that sets a data revision id for one message class. The
 * message_class argument does not set this request's own header, which always uses MCL_BASIC.
 * Instead it is written into the body as the class the revision id applies to.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDataRevisionClass;

public class SapRequestSetDataRevisionClass
        extends SapRequest
        implements I_SapRequestSetDataRevisionClass
{
    public SapRequestSetDataRevisionClass(byte message_class, long class_data_revision_id)
    {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_DATA_REVISION_CLASS);
        this.body = new SapRequestSetDataRevisionClassBody(message_class, class_data_revision_id);
    }
}
