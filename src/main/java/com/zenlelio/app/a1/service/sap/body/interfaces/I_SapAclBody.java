package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapAcl body.
 */
public interface I_SapAclBody extends I_SapBody {
}
