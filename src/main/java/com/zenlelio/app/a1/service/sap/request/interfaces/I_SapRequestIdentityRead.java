/*
 * Request carrying a cert origin, an int cert uid, a cert usage and an identity configuration,
 * with no other payload.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapCertOrigin;
import com.zenlelio.app.a1.service.sap.SapCertUsage;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;

public interface I_SapRequestIdentityRead extends I_SapRequest {

	SapCertOrigin get_cert_origin();

	int get_cert_uid();

	SapCertUsage get_cert_usage();

	SapIdentConfig get_ident_config();

}
