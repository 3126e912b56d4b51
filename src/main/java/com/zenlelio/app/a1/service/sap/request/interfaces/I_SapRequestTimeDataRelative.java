/*
 * Marker type that extends I_SapRequest and adds no members of its own.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestTimeDataRelative extends I_SapRequest {
	;
}
