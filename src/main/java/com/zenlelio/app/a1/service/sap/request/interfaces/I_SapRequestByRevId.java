/*
 * Shared parent for requests keyed by a single long data revision id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestByRevId extends I_SapRequest {

	long get_data_revision_id();
}
