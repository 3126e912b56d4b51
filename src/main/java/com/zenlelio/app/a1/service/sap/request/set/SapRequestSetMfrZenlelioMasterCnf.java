package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetMfrZenlelioMasterCnf;

/**
 * Writes the Zenlelio master configuration in message class 5 with mid 1. The body is built by
 * the caller.
 */
public class SapRequestSetMfrZenlelioMasterCnf
    extends SapRequest
    implements I_SapRequestSetMfrZenlelioMasterCnf
{
    public SapRequestSetMfrZenlelioMasterCnf (I_SapMfrZenlelioMasterCnfBody body)
    {
        super ((byte) 0, (byte) 5, (byte) 1);

        this.body = body;
    }
}
