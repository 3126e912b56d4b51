/*
 * Body form of the batch result request, with the same two getters.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestBatchResultBody extends I_SapBody {

	int get_batch_id();
	
	int get_statuscode();
}
