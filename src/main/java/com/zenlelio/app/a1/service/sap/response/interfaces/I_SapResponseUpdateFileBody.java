/*
 * Marker body type that adds no members to I_SapBody.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapResponseUpdateFileBody extends I_SapBody
{

}
