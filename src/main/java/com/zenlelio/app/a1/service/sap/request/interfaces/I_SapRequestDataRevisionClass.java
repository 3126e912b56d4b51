/*
 * Request naming a body message class and a global data revision id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestDataRevisionClass extends I_SapRequest {

	/**
	 * Named apart from the inherited get_message_class, because a method with that same signature
	 * would merge with it and leave no second class value.
	 */
	byte get_body_message_class();
	
	long get_global_data_revision_id();
}
