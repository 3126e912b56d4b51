package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapDateDatasetDP body.
 */
public interface I_SapDateDatasetDPBody extends I_SapBody {
}
