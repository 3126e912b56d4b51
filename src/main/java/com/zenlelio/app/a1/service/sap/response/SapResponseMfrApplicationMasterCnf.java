/*
 * Response that takes a caller-built I_SapMfrApplicationMasterCnfBody and stores it as its body
 * after the no-argument superclass constructor, with no parsing or checks.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseMfrApplicationMasterCnf;

public class SapResponseMfrApplicationMasterCnf extends SapResponse implements I_SapResponseMfrApplicationMasterCnf {

	public SapResponseMfrApplicationMasterCnf(I_SapMfrApplicationMasterCnfBody body)
	{
		super();
		this.body = body;
	}
}
