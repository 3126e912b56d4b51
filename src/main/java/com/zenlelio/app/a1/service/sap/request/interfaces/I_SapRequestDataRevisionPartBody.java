/*
 * Body form of the part revision request: revision id, part byte and message class.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestDataRevisionPartBody extends I_SapBody {

	long get_class_data_revision_id();
	
	byte get_data_rev_part();
	
	byte get_message_class();

}
