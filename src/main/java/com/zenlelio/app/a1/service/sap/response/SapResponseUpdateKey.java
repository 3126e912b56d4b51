package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseUpdateKey;

/**
 * Outgoing response; the status bytes are handed to the body as given.
 */
public class SapResponseUpdateKey extends SapResponse implements I_SapResponseUpdateKey{

	public SapResponseUpdateKey(byte[] status_code) {
		super();

		body = new SapResponseUpdateKeyBody(status_code);
	}

}
