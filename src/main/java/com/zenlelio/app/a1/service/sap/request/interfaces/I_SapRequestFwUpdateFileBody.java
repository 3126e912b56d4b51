/*
 * Body form of the firmware file request, with the same two CPU getters.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestFwUpdateFileBody extends I_SapBody {

	int get_cpu_id();
	
	long get_cpu_uid();

}
