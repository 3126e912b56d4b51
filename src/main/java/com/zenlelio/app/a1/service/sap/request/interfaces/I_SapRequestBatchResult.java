/*
 * Request reporting an int batch id and an int status code.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestBatchResult extends I_SapRequest {

	int get_batch_id();
	
	int get_statuscode();
}
