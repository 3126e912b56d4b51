/*
 * Response without payload: after the no-argument superclass constructor runs, its body is set to
 * a SapEmptyBody.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponsePong;

public class SapResponsePong extends SapResponse implements I_SapResponsePong {

	public SapResponsePong() {
		super();

		body = new SapEmptyBody();
	}

}
