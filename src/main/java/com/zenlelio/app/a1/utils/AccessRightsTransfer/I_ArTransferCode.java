/*
 * Adds a readable and settable text code to a medium.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

public interface I_ArTransferCode extends I_ArTransferMedium
{
	String getCode();
	void setCode(String code);
}
