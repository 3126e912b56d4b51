/*
 * Response that exposes a certificate uid and a root public key as raw bytes.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseIdentityRigPK extends I_SapResponse
{
    public int get_cert_uid();
    public byte[] get_root_public_key();
}
