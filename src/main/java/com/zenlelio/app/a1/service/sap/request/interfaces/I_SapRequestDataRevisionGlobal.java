/*
 * Request carrying just a long global data revision id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestDataRevisionGlobal extends I_SapRequest {

	long get_global_data_revision_id();
}
