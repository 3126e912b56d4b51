/*
 * Base for response frames: each constructor installs a SapResponseHeader whose flags include
 * I_SapHeader.RESPONSE, ORed onto any flags the caller passes.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.SapFrame;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponse;

public abstract class SapResponse extends SapFrame implements I_SapResponse {

    public SapResponse() {
        header = new SapResponseHeader(I_SapHeader.RESPONSE);
    }
    public SapResponse(byte header_flags) {
        header = new SapResponseHeader((byte)(header_flags | I_SapHeader.RESPONSE));
    }
}
