/*
 * Adds no methods to I_SapRequest; implementers need only the inherited contract.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestYearAbsolute extends I_SapRequest {
	;
}
