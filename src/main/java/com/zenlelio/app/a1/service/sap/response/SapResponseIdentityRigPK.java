/*
 * Wraps a response frame of exactly 260 bytes: the first byte goes to the superclass constructor,
 * and SapResponseIdentityRigPKBody parses the other 259 into a root public key and a cert uid. The
 * getters read those values back by casting the body to its interface, which both constructors
 * set.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityRigPK;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityRigPKBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SapResponseIdentityRigPK extends SapResponse implements I_SapResponseIdentityRigPK {

	public SapResponseIdentityRigPK(byte[] frame) throws IllegalArgumentException {
		// An empty frame yields 0 here, so the check below rejects it with
		// IllegalArgumentException instead of an array index error.
		super(frame.length > 0 ? frame[0] : 0);

		if (!SapResponseIdentityRigPK.canBeSapResponseRigPK(frame))
			throw new IllegalArgumentException("frame isn't a " + this.getClass().getSimpleName() + ".");

		body = new SapResponseIdentityRigPKBody(frame, 1);
	}

	public SapResponseIdentityRigPK(byte[] frame, int offset) {
		super();

		body = new SapResponseIdentityRigPKBody(frame, offset, true);
	}

	/**
	 * Checks the frame before construction. It requires 260 bytes here and the body's own length
	 * rule at offset 1.
	 */
	static boolean canBeSapResponseRigPK(byte[] frame) {
		if (frame.length != 260)
			return false;

		IllegalArgumentException ex = SapResponseIdentityRigPKBody.check_body(frame, 1);
		// A failed body check is logged at debug level with its full stack trace before the frame
		// is rejected.
		if (ex != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Log.d("SapResponseIdentityReadOrGenerate", sw.toString());
			return false;
		}

		return true;
	}

	@Override
	public byte[] get_root_public_key() {
		return ((I_SapResponseIdentityRigPKBody)body).get_root_public_key();
	}

	@Override
	public int get_cert_uid() {
		return ((I_SapResponseIdentityRigPKBody)body).get_cert_uid();
	}

}
