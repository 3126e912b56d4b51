/*
 * Request carrying a device type and int uid, an identity configuration, an identity generation
 * device configuration, and a public key as a byte array.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.SapIdentGenDevCfg;

public interface I_SapRequestIdentityGenerate extends I_SapRequest {

	SapDeviceType get_dev_type();

	int get_dev_uid();

	SapIdentConfig get_ident_config();

	SapIdentGenDevCfg get_ident_gen_dev_cfg();

	byte[] get_public_key();

}
