/*
 * Builds a transponder delete request. The header gets flags 0, the MCL_MIFARE_DES_EV1 class and
 * MID_TRANSPONDER_DELETE, and every caller argument goes unchanged into the body.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapMifTranspReqCfg;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestTransponderDeleteBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetTransponderDelete;

public class SapRequestSetTransponderDelete extends SapRequest implements I_SapRequestSetTransponderDelete {

    public SapRequestSetTransponderDelete(SapMifTranspReqCfg config, byte begin_config_id, byte end_config_id, int timeout_sec, int medium_id, byte[] uid) {
        super((byte) 0, I_SapRequestHeader.MCL_MIFARE_DES_EV1, I_SapRequestHeader.MID_TRANSPONDER_DELETE);
        // The delete body takes timeout_sec before medium_id, which is the reverse of the init
        // body, so keep arguments in the order each constructor declares.
        body = new SapRequestTransponderDeleteBody(config, begin_config_id, end_config_id, timeout_sec, medium_id, uid);
    }
}
