/*
 * Parses a hardware info response in which, after the header byte, the frame is a run of entries,
 * each read into a SapHwInfo through a SapTlvd. The constructor validates the whole run with
 * check_entrys before parsing. A bad entry therefore rejects the frame before any entry is added
 * to entrys.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapHwInfo;
import com.zenlelio.app.a1.service.sap.SapTlvd;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseHwInfo;

import java.util.ArrayList;

public class SapResponseHwInfo extends SapResponse implements I_SapResponseHwInfo {
  private final ArrayList<SapHwInfo> entrys = new ArrayList<>();

  @SuppressWarnings("ConstantConditions")
  public SapResponseHwInfo(byte[] frame) throws Exception {
    super(frame.length > 0 ? frame[0] : (byte) 0);

    int current_position = 1;

    // current_position is passed by value, so parsing below still starts at offset 1.
    Exception e = check_entrys(frame, current_position);
    if (e != null) {
      throw new IllegalArgumentException("frame isn't a " + this.getClass().getSimpleName() + " becose of: " + e.getMessage());
    }

    // A single SapTlvd is reused. Each set call fills it from the frame and returns the offset of
    // the next entry.
    SapTlvd tlvd = new SapTlvd();
    while (current_position < frame.length) {
      current_position = tlvd.set(frame, current_position);
      entrys.add(new SapHwInfo(tlvd));
    }
  }

  /**
   * Runs the same validation as the constructor but returns a boolean.
   */
  public static boolean canBeSapResponseHardwareInfo(byte[] frame) {
    return check_entrys(frame, 1) == null;
  }

  public static IllegalArgumentException check_entrys(byte[] frame, int current_position) {
    // An empty frame, or one holding only the header byte, has no entries and is rejected.
    if (frame.length <= current_position) {
      return new IllegalArgumentException("SapResponseHwInfo.check_entry() frame.length <= current_position");
    }
    while (current_position < frame.length) {
      try {
        // check_hw_info returns the next offset or throws. Any exception it throws is turned into
        // a returned exception that names the offset.
        current_position = SapHwInfo.check_hw_info(frame, current_position);
      } catch (Exception e) {
        return new IllegalArgumentException("SapResponseHwInfo.check_entry() position = " + current_position + " SapHwInfo.check_hw_info() returns " + e.toString());
      }
    }

    return null;
  }

  @Override
  public ArrayList<SapHwInfo> get_entrys() {
    return entrys;
  }
}
