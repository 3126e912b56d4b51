package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderReadBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderRead;

public class SapRequestSetTransponderRead extends SapRequest implements I_SapRequestSetTransponderRead {
    public SapRequestSetTransponderRead(byte transponder_type, byte transponder_flags, int acc_id,
                                        byte[] signature_output) {
        // The last header byte, 6, marks a read; unlike init and delete, read takes no
        // SapMifTranspReqCfg or sap_time.
        super((byte) 0, (byte) 5, (byte) 6);
        // The body gets the transponder type, flags, account id and signature unchanged.
        body = new SapRequestTransponderReadBody(transponder_type, transponder_flags, acc_id,
                signature_output);
    }
}
