package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapAodsL1 body.
 */
public interface I_SapAodsL1Body extends I_SapBody {
}
