/*
 * Device init response that parses exactly as SapResponseDeviceInitOrReset does, and
 * canBeSapResponseDeviceInit only forwards to the shared check.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDeviceInit;

public class SapResponseDeviceInit extends SapResponseDeviceInitOrReset implements I_SapResponseDeviceInit {
    public SapResponseDeviceInit(byte[] data) {
        super(data);
    }

    public static boolean canBeSapResponseDeviceInit(byte[] data) {
        return canBeSapResponseDeviceInitOrReset(data);
    }
}
