/*
 * Body that writes one relative year value into the shared frame list as a two-byte short through
 * ByteUtils.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseYearRelativeBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseYearRelativeBody extends SapBody implements I_SapResponseYearRelativeBody
{
	private int year;

	public SapResponseYearRelativeBody(int year)
	{
		this.year = year;
	}

	@Override
	public void serialize(ArrayList<Byte> frame)
	{
		// The cast keeps only the low 16 bits, so negative offsets such as -1 survive, but values
		// outside -32768..32767 wrap around.
		ByteUtils.shortToBytes((short)this.year, frame);
	}
}
