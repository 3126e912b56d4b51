/*
 * Marker header type for responses that adds nothing to I_SapHeader.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapHeader;

public interface I_SapResponseHeader extends I_SapHeader
{

}
