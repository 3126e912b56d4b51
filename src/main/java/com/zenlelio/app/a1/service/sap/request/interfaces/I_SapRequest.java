/*
 * Request frame contract adding a message class byte and a message id byte.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapFrame;

public interface I_SapRequest extends I_SapFrame {

	byte get_message_class();
	
	byte get_message_id();
}
