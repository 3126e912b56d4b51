/*
 * Subtype of I_SapRequest with an empty body and no new methods.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetTransponderDelete extends I_SapRequest {
	;
}
