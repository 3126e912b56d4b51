/*
 * Holds a root public key and a two-byte cert uid, either parsed from a frame or given directly,
 * and writes them back as the key bytes followed by the cert uid.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityRigPKBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseIdentityRigPKBody extends SapBody implements I_SapResponseIdentityRigPKBody {

	private final byte[] root_public_key;	//< root public key as byte stream (256 byte)
	private final int cert_uid;


	public SapResponseIdentityRigPKBody(byte[] root_public_key, int cert_uid, boolean computed)	{	// the boolean parameter only distinguishes this from the other constructor
		this.root_public_key = root_public_key;
		this.cert_uid = cert_uid;
	}

	public static IllegalArgumentException check_body(byte[] frame, int offset) {
		// The body spans 259 bytes from offset, so with offset 1 the whole frame must be 260
		// bytes.
		if (frame.length != offset + 259)
			return new IllegalArgumentException("frame.length is " + frame.length + " but must be " + offset + "12562");
		return null;
	}

	public SapResponseIdentityRigPKBody(byte[] frame, int offset) throws IllegalArgumentException {
		IllegalArgumentException ex = check_body(frame, offset);
		if (ex != null)
			throw ex;

		root_public_key = new byte[PUB_KEY_LENGTH];
		// The byte at offset itself is not copied; the key starts one byte after it.
		System.arraycopy(frame, offset+1, root_public_key, 0, root_public_key.length);

		// With offset 1 the cert uid comes from indexes 258 and 259, the last two bytes of the
		// frame.
		cert_uid = ByteUtils.toInt(frame, offset+257, 2);
	}

	@Override
	public void serialize(ArrayList<Byte> dst) {
		for (byte el : root_public_key)
			dst.add(el);
		ByteUtils.shortToBytes((short)cert_uid, dst);
	}

	@Override
	public byte[] get_root_public_key() {
		return root_public_key;
	}

	@Override
	public int get_cert_uid() {
		return cert_uid;
	}

}
