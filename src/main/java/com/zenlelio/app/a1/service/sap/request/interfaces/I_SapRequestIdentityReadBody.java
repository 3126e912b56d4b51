/*
 * Body form of the identity read request, with the same four getters and a fixed body length.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapCertOrigin;
import com.zenlelio.app.a1.service.sap.SapCertUsage;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;

public interface I_SapRequestIdentityReadBody extends I_SapBody {

	/**
	 * An exact length of 5, unlike the MIN_BODY_LENGTH lower bounds that other body interfaces
	 * declare.
	 */
	int BODY_LENGTH = 5;
	
	SapCertOrigin get_cert_origin();

	int get_cert_uid();

	SapCertUsage get_cert_usage();

	SapIdentConfig get_ident_config();

}
