/*
 * Response that takes a caller-built I_SapMfrZenlelioMasterCnfBody and stores it as its body after
 * the no-argument superclass constructor, with no parsing or checks.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseMfrZenlelioMasterCnf;

public class SapResponseMfrZenlelioMasterCnf extends SapResponse implements I_SapResponseMfrZenlelioMasterCnf {

	public SapResponseMfrZenlelioMasterCnf(I_SapMfrZenlelioMasterCnfBody body)
	{
		super();
		this.body = body;
	}
}
