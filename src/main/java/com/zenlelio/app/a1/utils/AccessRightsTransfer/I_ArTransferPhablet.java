/*
 * Adds a phone number and an installation id, both strings, to a medium.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

interface I_ArTransferPhablet extends I_ArTransferMedium
{
	String getPhone_nr();
	void setPhone_nr(String phone_nr);
	String getInstallation_id();
	void setInstallation_id(String installation_id);
}
