package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.body.SapUpdateFileBody;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetUpdateFile;

import java.util.ArrayList;

public class SapRequestSetUpdateFile extends SapRequest implements I_SapRequestSetUpdateFile {
    public SapRequestSetUpdateFile(SapUpdateFileCfg sapUpdateFileCfg, SapUpdateFileContCfg sapUpdateFileContCfg, SapDeviceType sapDeviceType, int nb_uf_frames, long serial_number, ArrayList<I_SapRequest> update_file_frames) {
        // Update file uses a second header byte of 0, where the transponder requests use 5, with 9
        // as the last byte.
        super((byte) 0, (byte) 0, (byte) 9);
        // nb_uf_frames is passed apart from update_file_frames, so the two are not forced to agree
        // here.
        body = new SapUpdateFileBody(sapUpdateFileCfg, sapUpdateFileContCfg, sapDeviceType, nb_uf_frames, serial_number, update_file_frames);
    }
}
