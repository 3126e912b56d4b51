/*
 * Response that carries a year in a SapResponseYearRelativeBody, set up by the constructor through
 * the inherited body field.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseYearRelative;

public class SapResponseYearRelative extends SapResponse implements I_SapResponseYearRelative
{
	public SapResponseYearRelative(int year)
	{
		body = new SapResponseYearRelativeBody(year);
	}
}
