/*
 * Provides the body of a firmware update response, which writes the hash and the file into a
 * shared output list.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseFwUpdateFileBody;

import java.util.ArrayList;

public class SapResponseFwUpdateFileBody extends SapBody implements I_SapResponseFwUpdateFileBody {
  private final byte[] update_file;
  private final byte[] hash;

  public SapResponseFwUpdateFileBody(byte[] update_file, byte[] hash) {
    this.update_file = update_file;
    this.hash = hash;
  }

  @Override
  public void serialize(ArrayList<Byte> returns_buffer) {
    // The hash goes first and is skipped when it is null or empty. For example, a 2-byte hash and
    // a 10-byte file give 12 bytes, while no hash gives only the 10 file bytes.
    if (hash != null && hash.length > 0) {
      for (byte b : hash) {
        returns_buffer.add(b);
      }
    }

    // update_file must not be null. Each byte is boxed as it is added to the list.
    for (byte b : update_file) {
      returns_buffer.add(b);
    }
  }
}
