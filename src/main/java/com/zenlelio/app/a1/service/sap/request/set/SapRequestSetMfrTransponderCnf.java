/*
 * Wraps a caller-built body in a request of message class MCL_MIFARE_DES_EV1 with
 * MID_TRANSPONDER_CFG. The body is attached as given, so the payload comes entirely from the
 * supplied I_SapMfrTransponderCnfBody implementation.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetMfrTransponderCnf;

public class SapRequestSetMfrTransponderCnf extends SapRequest implements I_SapRequestSetMfrTransponderCnf
{
    public SapRequestSetMfrTransponderCnf(I_SapMfrTransponderCnfBody body)
    {
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_TRANSPONDER_CFG);
        this.body = body;
    }
}
