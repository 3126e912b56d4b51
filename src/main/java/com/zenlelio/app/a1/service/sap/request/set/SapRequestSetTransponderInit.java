package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapMifTranspReqCfg;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderInitBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderInit;

public class SapRequestSetTransponderInit extends SapRequest implements I_SapRequestSetTransponderInit {
    public SapRequestSetTransponderInit(SapMifTranspReqCfg sapMifTranspReqCfg, byte transponder_type, byte transponder_flags, int acc_id, int sap_time, byte[] signature_output, byte[] key_sector_tailer) {
        // The last header byte, 5, is the one thing that tells this request apart from read (6)
        // and delete (7).
        super((byte) 0, (byte) 5, (byte) 5);
        // Only init passes the key sector tailer; it goes unchanged into the body with the other
        // fields.
        body = new SapRequestTransponderInitBody(sapMifTranspReqCfg, transponder_type, transponder_flags, acc_id, sap_time, signature_output, key_sector_tailer);
    }
}
