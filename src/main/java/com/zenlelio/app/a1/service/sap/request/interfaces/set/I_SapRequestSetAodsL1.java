/*
 * Extends I_SapRequest without adding members; it serves purely as a type.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetAodsL1 extends I_SapRequest {
	;
}
