package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseUpdateKey;

/**
 * Outgoing response; the update key bytes are handed to the body as given.
 */
public class SapResponseUpdateKey extends SapResponse implements I_SapResponseUpdateKey{

	public SapResponseUpdateKey(byte[] update_key) {
		super();

		body = new SapResponseUpdateKeyBody(update_key);
	}

}
