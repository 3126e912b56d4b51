package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderReadBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderRead;

public class SapRequestSetTransponderRead extends SapRequest implements I_SapRequestSetTransponderRead {
    public SapRequestSetTransponderRead(byte begin_config_id, byte end_config_id, int timeout_sec,
                                        byte[] uid) {
        // The last header byte, 6, marks a read; unlike init and delete, read takes no
        // SapMifTranspReqCfg or medium_id.
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_TRANSPONDER_READ);
        // The body gets the begin and end config ids, the timeout and the uid unchanged.
        body = new SapRequestTransponderReadBody(begin_config_id, end_config_id, timeout_sec,
                uid);
    }
}
