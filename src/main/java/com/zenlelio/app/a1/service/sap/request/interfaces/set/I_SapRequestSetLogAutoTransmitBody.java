/*
 * Marker type extending I_SapBody that adds no methods of its own.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestSetLogAutoTransmitBody extends I_SapBody {
	;
}
