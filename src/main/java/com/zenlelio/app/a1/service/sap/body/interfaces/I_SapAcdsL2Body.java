package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapAcdsL2 body.
 */
public interface I_SapAcdsL2Body extends I_SapBody {
}
