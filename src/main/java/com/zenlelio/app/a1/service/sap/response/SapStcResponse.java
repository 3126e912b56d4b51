/*
 * Builds status responses either from a status code to send or from a received frame, keeping the
 * code in a SapStcResponseBody. canBeSapStcResponse lets a caller test a raw frame before passing
 * it to the parsing constructor, which throws on any length other than 1 or 5.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapStcResponse;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapStcResponseBody;
import com.zenlelio.app.a1.utils.ByteUtils;

/* A status response: one command byte, optionally followed by a 4-byte status code
 * when the error flag (0x20) is set in the command byte. */

public class SapStcResponse extends SapResponse implements I_SapStcResponse
{
	public SapStcResponse(int statuscode)
	{
		// The header flag and the body both depend on statuscode != 0, so the flag is set exactly
		// when the body serializes four code bytes.
		super(statuscode != 0 ? I_SapHeader.STATUSCODE_AVAILABLE : 0);
		body = new SapStcResponseBody(statuscode);
	}

	public SapStcResponse(byte[] frame)
	{
		// An empty frame gets through this header step and then throws in the else branch below.
		super(frame.length > 0 ? frame[0] : 0);

		if (frame.length == 1) {
			body = new SapStcResponseBody(0);
		}
		else if (frame.length == 5) {
			body = new SapStcResponseBody(ByteUtils.toInt(
					frame, 1));
		}
		else {
			throw new IllegalArgumentException(
					"frame.lengt=" + frame.length + ", but must be 1 or 5");
		}
	}

	public static boolean canBeSapStcResponse(byte[] frame)
	{
		return (frame.length == 5
					&& (frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) != 0)
				|| (frame.length == 1 &&
					(frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) == 0);
	}

	@Override
	public int getStatuscode()
	{
		return ((I_SapStcResponseBody)body).getStatuscode();
	}

	@Override
	public void setStatuscode(int statuscode)
	{
		((I_SapStcResponseBody)body).setStatuscode(statuscode);
	}
}
