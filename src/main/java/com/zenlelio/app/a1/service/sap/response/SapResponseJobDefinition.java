/*
 * Response whose body carries a job id and a job frame, which SapResponseJobDefinitionBody
 * serializes as the id followed by the frame bytes.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseJobDefinition;

public class SapResponseJobDefinition extends SapResponse implements I_SapResponseJobDefinition {

	public SapResponseJobDefinition(int job_id, byte[] job_frame) {
		super();
		body = new SapResponseJobDefinitionBody(job_id, job_frame);
	}

}
