/*
 * Response that takes a caller-built I_SapMfrTransponderCnfBody and stores it as its body after
 * the no-argument superclass constructor, with no parsing or checks.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseMfrTransponderCnf;

public class SapResponseMfrTransponderCnf extends SapResponse implements I_SapResponseMfrTransponderCnf {

	public SapResponseMfrTransponderCnf(I_SapMfrTransponderCnfBody body)
	{
		super();
		this.body = body;
	}
}
