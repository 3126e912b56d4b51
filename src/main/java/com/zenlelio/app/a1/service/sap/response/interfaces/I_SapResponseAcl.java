/*
 * Marker response type, and the common parent of the Mifare, Smartcode and Smartphone variants.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseAcl extends I_SapResponse
{

}
