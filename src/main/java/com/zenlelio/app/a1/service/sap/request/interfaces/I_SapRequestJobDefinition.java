/*
 * Request declaring no members beyond its message class and id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestJobDefinition extends I_SapRequest {

	
}
