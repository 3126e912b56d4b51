/*
 * Request carrying an int job id and the job result frame as raw bytes.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestJobResult extends I_SapRequest {

	int get_job_id();
	
	byte[] get_job_result_frame();

}
