/*
 * Request identifying a CPU by an int id and a long uid.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestFwUpdateFile extends I_SapRequest {

	int get_cpu_id();
	
	long get_cpu_uid();

}
