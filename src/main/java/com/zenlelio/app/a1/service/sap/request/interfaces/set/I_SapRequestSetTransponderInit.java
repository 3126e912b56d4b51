/*
 * Empty extension of I_SapRequest; only the type name distinguishes it.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetTransponderInit extends I_SapRequest {
	;
}
