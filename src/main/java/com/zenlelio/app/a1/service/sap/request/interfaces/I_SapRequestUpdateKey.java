/*
 * Marker interface over I_SapRequest that declares no additional methods.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestUpdateKey extends I_SapRequest {
	;
}
