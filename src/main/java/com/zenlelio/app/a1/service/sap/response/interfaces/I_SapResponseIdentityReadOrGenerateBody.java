/*
 * Body counterpart of the identity read-or-generate response, with the same four getters.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapCertificate;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;

public interface I_SapResponseIdentityReadOrGenerateBody extends I_SapBody
{
    /**
     * These name the lengths of the signature and public key arrays. As interface fields they are
     * implicitly static final, so every implementer shares them as compile-time constants.
     */
    public static final int SIGNATURE_LENGTH = 64;
    public static final int PUB_KEY_LENGTH = 32;

    public SapIdentConfig get_ident_config();
    public byte[] get_public_key();
    public byte[] get_signature();
    public SapCertificate get_certificate();

}
