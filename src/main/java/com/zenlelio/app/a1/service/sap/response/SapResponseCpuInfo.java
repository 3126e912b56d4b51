/*
 * Parses a raw CPU info response. The first byte supplies the header flags, and the rest is a
 * chain of entries, each checked by SapCpuInfo.check_cpu_info, which returns the offset of the
 * next entry.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapCpuInfo;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseCpuInfo;

import java.util.ArrayList;

public class SapResponseCpuInfo extends SapResponse implements I_SapResponseCpuInfo {

    private final ArrayList<SapCpuInfo> entrys = new ArrayList<>();

    public SapResponseCpuInfo(byte[] data) throws Exception {

        // An empty array falls back to flags 0 instead of indexing data[0].
        super(data.length > 0 ? data[0] : 0);

        int offset = 1;

        do {
            // The check runs before the entry is built, so a failing check throws before that
            // offset is added to entrys.
            int next_offset = SapCpuInfo.check_cpu_info(data, offset);
            entrys.add(new SapCpuInfo(data, offset));
            offset = next_offset;
        } while (offset < data.length);
    }

    /**
     * Runs the same walk without building entries and turns any exception into false, so callers
     * can test data before calling the throwing constructor.
     */
    public static boolean canBeSapResponseCpuInfo(byte[] data) {
        int offset = 1; // skip sap header

        do {
            try {
                offset = SapCpuInfo.check_cpu_info(data, offset);
            } catch (Exception e) {
                return false;
            }
        } while (offset < data.length);

        return true;
    }

    @Override
    public ArrayList<SapCpuInfo> get_entrys() {
        return entrys;
    }
}
