/*
 * Response-side header type that passes the raw header byte to SapHeader. Its protected
 * constructor limits creation to this package and subclasses.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapHeader;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseHeader;

public class SapResponseHeader extends SapHeader implements I_SapResponseHeader {
  /**
   * @param header_byte byte as header
   */
  protected SapResponseHeader(byte header_byte) {
    super(header_byte);
  }
}
