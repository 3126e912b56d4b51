/*
 * Body that writes one year value into the shared frame list as a two-byte short through
 * ByteUtils.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseYearAbsoluteBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseYearAbsoluteBody extends SapBody implements I_SapResponseYearAbsoluteBody
{
	private int year;

	public SapResponseYearAbsoluteBody(int year)
	{
		this.year = year;
	}

	@Override
	public void serialize(ArrayList<Byte> frame)
	{
		// The cast keeps only the low 16 bits: 2024 is written unchanged, while 70000 becomes
		// 4464.
		ByteUtils.shortToBytes((short)this.year, frame);
	}
}
