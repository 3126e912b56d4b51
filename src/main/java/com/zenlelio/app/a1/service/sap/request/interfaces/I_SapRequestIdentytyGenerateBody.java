/*
 * Body form of the identity generate request, mirroring its five getters and adding two length
 * constants.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.SapIdentGenDevCfg;

public interface I_SapRequestIdentytyGenerateBody extends I_SapBody {

	/**
	 * Lower bound of 2, kept as a separate constant from the 256 given for the public key.
	 */
	int MIN_BODY_LENGTH = 2;
	/**
	 * The length declared for the public key that get_public_key returns.
	 */
	int PUB_KEY_LENGTH = 256;
	
	SapDeviceType get_dev_type();

	int get_dev_uid();

	SapIdentConfig get_ident_config();

	SapIdentGenDevCfg get_ident_gen_dev_cfg();

	byte[] get_public_key();


}
