/*
 * Marker response type that adds no members to I_SapResponse.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseAccGlobConf extends I_SapResponse
{

}
