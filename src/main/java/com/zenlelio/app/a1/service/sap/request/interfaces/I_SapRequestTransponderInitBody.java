/*
 * Subtype of I_SapBody that declares no members and adds no contract.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestTransponderInitBody extends I_SapBody {
	;
}
