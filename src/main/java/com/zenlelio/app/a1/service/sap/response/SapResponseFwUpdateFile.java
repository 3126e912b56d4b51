/*
 * Builds an outgoing firmware update response whose body carries the update file and an optional
 * hash; no header byte is passed to the superclass.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseFwUpdateFile;

public class SapResponseFwUpdateFile extends SapResponse implements I_SapResponseFwUpdateFile {

  public SapResponseFwUpdateFile(byte[] update_file, byte[] hash) {
    body = new SapResponseFwUpdateFileBody(update_file, hash);
  }
}
