package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

/**
 * Subtype of I_SapRequest that declares no additional members.
 */
public interface I_SapRequestSetDebugCommand extends I_SapRequest {
	;
}
