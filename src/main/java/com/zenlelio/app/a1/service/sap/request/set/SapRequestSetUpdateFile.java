/*
 * Builds the update-file request in the MCL_BASIC class with MID_UPDATE_FILE. Both file
 * configurations, the device type and id, the lock data state and the list of already built frame
 * requests are wrapped into one SapUpdateFileBody.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.body.SapUpdateFileBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetUpdateFile;

import java.util.ArrayList;

public class SapRequestSetUpdateFile extends SapRequest implements I_SapRequestSetUpdateFile {
    public SapRequestSetUpdateFile(SapUpdateFileCfg sapUpdateFileCfg, SapUpdateFileContCfg sapUpdateFileContCfg, SapDeviceType sapDeviceType, int device_id, long lock_data_state, ArrayList<I_SapRequest> update_file_frames) {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_UPDATE_FILE);
        // Header flags are 0, as in the transponder requests, and the six arguments reach the body
        // in the order the constructor takes them.
        body = new SapUpdateFileBody(sapUpdateFileCfg, sapUpdateFileContCfg, sapDeviceType, device_id, lock_data_state, update_file_frames);
    }
}
