/*
 * Marker response type whose matching body is I_SapResponseUpdateFileBody.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseUpdateFile extends I_SapResponse
{

}
