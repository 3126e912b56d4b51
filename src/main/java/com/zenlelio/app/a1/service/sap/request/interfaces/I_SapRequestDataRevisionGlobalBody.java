/*
 * Body form of the global revision request, with its one getter.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestDataRevisionGlobalBody extends I_SapBody {

	long get_global_data_revision_id();
}
