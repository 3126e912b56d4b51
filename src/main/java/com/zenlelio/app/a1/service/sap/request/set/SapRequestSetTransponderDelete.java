package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapMifTranspReqCfg;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderDeleteBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderDelete;

public class SapRequestSetTransponderDelete extends SapRequest implements I_SapRequestSetTransponderDelete {

    public SapRequestSetTransponderDelete(SapMifTranspReqCfg sapMifranspReqCfg, byte transponder_type, byte transponder_flags, int acc_id, int sap_time, byte[] signature_output) {
        // The three bytes go to the SapRequest constructor, whose meaning is set there; only the
        // last byte differs among the transponder delete, init and read requests (7, 5, 6).
        super((byte) 0, (byte) 5, (byte) 7);
        // The body is built fully from the arguments; the header carries no per-request data.
        body = new SapRequestTransponderDeleteBody(sapMifranspReqCfg, transponder_type, transponder_flags, acc_id, sap_time, signature_output);
    }
}
