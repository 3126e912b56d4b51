/*
 * Body form of the class revision request; here the class getter is plain get_message_class.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestDataRevisionClassBody extends I_SapBody {

	byte get_message_class();
	
	long get_global_data_revision_id();
}
