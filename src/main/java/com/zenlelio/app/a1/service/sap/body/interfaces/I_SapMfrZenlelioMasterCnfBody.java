package com.zenlelio.app.a1.service.sap.body.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

/**
 * Exposed interface for the SapMfrZenlelioMasterCnf body.
 */
public interface I_SapMfrZenlelioMasterCnfBody extends I_SapBody {
    long get_adler32_checksum();

    void setData_revision_id(long data_revision_id);
}
