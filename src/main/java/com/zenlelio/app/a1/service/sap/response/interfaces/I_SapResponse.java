/*
 * Root response type that adds nothing to I_SapFrame; every other response interface here extends
 * it directly or through a subtype.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapFrame;

public interface I_SapResponse extends I_SapFrame
{
}
