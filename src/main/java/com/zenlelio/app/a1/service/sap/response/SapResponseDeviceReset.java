/*
 * Reset response that shares the layout, parsing and validation of SapResponseDeviceInitOrReset
 * and only adds the reset interface plus a public constructor and check.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDeviceReset;

@SuppressWarnings("unused")
public class SapResponseDeviceReset extends SapResponseDeviceInitOrReset implements I_SapResponseDeviceReset {
  public SapResponseDeviceReset(byte[] frame) {
    super(frame);
  }

  public static boolean canBeSapResponseDeviceReset(byte[] frame) {
    return SapResponseDeviceInitOrReset.canBeSapResponseDeviceInitOrReset(frame);
  }
}
