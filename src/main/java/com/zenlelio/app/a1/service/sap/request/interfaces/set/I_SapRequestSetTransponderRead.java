/*
 * Marker type extending I_SapRequest that declares no additional members.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetTransponderRead extends I_SapRequest {
	;
}
