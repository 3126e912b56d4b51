/*
 * Declares nothing beyond I_SapRequest; the type name alone sets it apart.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetLogAutoTransmit extends I_SapRequest {
	;
}
