/*
 * Wraps a caller-built body in a request of message class MCL_MIFARE_DES_EV1 with
 * MID_APPLICATION_MAD_CFG. The body is used as given, so the payload's content and layout come
 * entirely from the I_SapMfrApplicationMadCnfBody implementation passed in.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetMfrApplicationMadCnf;

public class SapRequestSetMfrApplicationMadCnf
        extends SapRequest
        implements I_SapRequestSetMfrApplicationMadCnf
{
    public SapRequestSetMfrApplicationMadCnf(I_SapMfrApplicationMadCnfBody body)
    {
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_APPLICATION_MAD_CFG);
        this.body = body;
    }
}
