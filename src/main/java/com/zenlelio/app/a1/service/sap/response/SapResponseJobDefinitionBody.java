/*
 * Stores a job id and a job frame array as given, and serializes them as the id written by
 * ByteUtils.intToBytes followed by each frame byte in order.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseJobDefinitionBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseJobDefinitionBody extends SapBody implements I_SapResponseJobDefinitionBody {

	private int job_id;
	private byte[] job_frame;


	SapResponseJobDefinitionBody(int job_id, byte[] job_frame) {
		super();

		this.job_id = job_id;
		this.job_frame = job_frame;
	}

	@Override
	public void serialize(ArrayList<Byte> dst) {
		ByteUtils.intToBytes(job_id, dst);
		for (byte el : job_frame)
			dst.add(el);
	}

}
