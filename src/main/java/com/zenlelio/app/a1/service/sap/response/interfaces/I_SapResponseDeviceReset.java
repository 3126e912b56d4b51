/*
 * Reset response that adds nothing to the shared init-or-reset getters.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseDeviceReset extends I_SapResponseDeviceInitOrReset
{
}
