package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Empty extension of I_SapBody; implementers need only the inherited contract.
 */
public interface I_SapRequestSetDebugCommandBody extends I_SapBody {
	;
}
