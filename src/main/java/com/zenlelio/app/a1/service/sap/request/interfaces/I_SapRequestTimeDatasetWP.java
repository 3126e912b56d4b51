/*
 * Marker type that adds nothing to I_SapRequestByRevId; only its type name distinguishes it.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestTimeDatasetWP extends I_SapRequestByRevId {
	;
}
