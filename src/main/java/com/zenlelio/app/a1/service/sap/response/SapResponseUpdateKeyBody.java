/*
 * Body of an update-key response: serialize appends the stored key bytes, in order and unchanged,
 * to the end of the shared frame list.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseUpdateKeyBody;

import java.util.ArrayList;

public class SapResponseUpdateKeyBody extends SapBody implements I_SapResponseUpdateKeyBody
{
	private byte[] update_key;

	public SapResponseUpdateKeyBody(byte[] update_key)
	{
		this.update_key = update_key;
	}

	@Override
	public void serialize(ArrayList<Byte> frame)
	{
		// A null key throws NullPointerException here; an empty key appends nothing.
		for (byte b : this.update_key) frame.add(b);
	}
}
