/*
 * Adds no members to I_SapRequest; implementers need only the inherited methods.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetTimeDatasetWP extends I_SapRequest {
	;
}
