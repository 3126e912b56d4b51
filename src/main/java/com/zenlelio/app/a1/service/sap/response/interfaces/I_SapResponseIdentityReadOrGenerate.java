/*
 * Response that exposes an identity config, a public key, a signature and a certificate. Its four
 * getters match those of I_SapResponseIdentityReadOrGenerateBody one for one, so a frame can
 * forward each call to its body.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.SapCertificate;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;

public interface I_SapResponseIdentityReadOrGenerate extends I_SapResponse
{
    public SapIdentConfig get_ident_config();
    public byte[] get_public_key();
    public byte[] get_signature();
    public SapCertificate get_certificate();
}
