/*
 * Wraps a caller-built body in a request of message class MCL_MIFARE_DES_EV1 with
 * MID_APPLICATION_MASTER_CFG. The body is attached as given, so the payload's content and layout
 * come entirely from the I_SapMfrApplicationMasterCnfBody implementation the caller supplies.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetMfrApplicationMasterCnf;

public class SapRequestSetMfrApplicationMasterCnf
        extends SapRequest
        implements I_SapRequestSetMfrApplicationMasterCnf
{
    public SapRequestSetMfrApplicationMasterCnf(I_SapMfrApplicationMasterCnfBody body)
    {
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_APPLICATION_MASTER_CFG);
        this.body = body;
    }
}
