/*
 * Request selecting a class revision id and a part within a message class.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestDataRevisionPart extends I_SapRequest {

	byte get_body_message_class();
	
	long get_class_data_revision_id();
	
	byte get_data_rev_part();
}
