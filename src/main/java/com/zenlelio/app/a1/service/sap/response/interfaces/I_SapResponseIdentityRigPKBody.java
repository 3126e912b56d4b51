/*
 * Body counterpart of I_SapResponseIdentityRigPK, with identical getters.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapResponseIdentityRigPKBody extends I_SapBody
{
    /**
     * This shares the simple name PUB_KEY_LENGTH with the value 32 in the read-or-generate body,
     * so qualify it by interface name when both are in scope.
     */
    public static final int PUB_KEY_LENGTH = 256;

    public int get_cert_uid();
    public byte[] get_root_public_key();
}
