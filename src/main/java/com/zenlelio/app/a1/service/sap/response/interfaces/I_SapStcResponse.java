/*
 * Response whose only added members set and read an int status code, with the same signatures as
 * I_SapStcResponseBody.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapStcResponse extends I_SapResponse
{
    public void setStatuscode(int statuscode);
    public int getStatuscode();
}
