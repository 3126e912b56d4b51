/*
 * Response that takes a caller-built I_SapMfrApplicationMadCnfBody and stores it as its body after
 * the no-argument superclass constructor, with no parsing or checks.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseMfrApplicationMadCnf;

public class SapResponseMfrApplicationMadCnf extends SapResponse implements I_SapResponseMfrApplicationMadCnf {

	public SapResponseMfrApplicationMadCnf(I_SapMfrApplicationMadCnfBody body)
	{
		super();
		this.body = body;
	}
}
