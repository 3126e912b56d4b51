/*
 * Marker subtype of I_SapResponseAcl, usable wherever that parent type is expected.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseAclSmartcode extends I_SapResponseAcl
{


}
