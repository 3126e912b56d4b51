/*
 * Builds a transponder initialize request. The header gets flags 0, the MCL_MIFARE_DES_EV1 class
 * and MID_TRANSPONDER_INITIALIZE, and the body holds the configuration, the config id range, the
 * medium id, the timeout, the uid and the new open id.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapMifTranspReqCfg;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderInitBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderInit;

public class SapRequestSetTransponderInit extends SapRequest implements I_SapRequestSetTransponderInit {
    public SapRequestSetTransponderInit(SapMifTranspReqCfg config, byte begin_config_id, byte end_config_id, int medium_id, int timeout_sec, byte[] uid, byte[] new_open_id) {
        // Flags 0 sets no extra header bits. Java requires super first, so the header exists
        // before the body is assigned.
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_TRANSPONDER_INITIALIZE);
        // Only init passes the new open id; it goes unchanged into the body with the other
        // fields.
        body = new SapRequestTransponderInitBody(config, begin_config_id, end_config_id, medium_id, timeout_sec, uid, new_open_id);
    }
}
