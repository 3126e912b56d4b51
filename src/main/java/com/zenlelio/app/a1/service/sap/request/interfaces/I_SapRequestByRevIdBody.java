/*
 * Body form of a revision-id request, holding only the long revision id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestByRevIdBody extends I_SapBody {

	long get_data_revision_id();
}
