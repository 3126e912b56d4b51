/*
 * Response that carries a year in a SapResponseYearAbsoluteBody, set up by the constructor through
 * the inherited body field.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseYearAbsolute;

public class SapResponseYearAbsolute extends SapResponse implements I_SapResponseYearAbsolute
{
	public SapResponseYearAbsolute(int year)
	{
		body = new SapResponseYearAbsoluteBody(year);
	}
}
