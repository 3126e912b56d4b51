package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapTimeDatasetWP body.
 */
public interface I_SapTimeDatasetWPBody extends I_SapBody {
}
