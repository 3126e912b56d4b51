/*
 * Body form of the job result request, with the same two getters.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestJobResultBody extends I_SapBody {

	int get_job_id();
	
	byte[] get_job_result_frame();

}
