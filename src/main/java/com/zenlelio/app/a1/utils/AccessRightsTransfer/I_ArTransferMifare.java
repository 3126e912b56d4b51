/*
 * Adds a readable and settable uid and name to a medium.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

interface I_ArTransferMifare extends I_ArTransferMedium
{
	String getUid();
	void setUid(String uid);
	String getName();
	void setName(String name);
}
