/*
 * Models an identity read or generate response in both directions: one constructor wraps given
 * values for sending, and the other parses a received frame. Both store a
 * SapResponseIdentityReadOrGenerateBody in the inherited body field. The getters cast body to its
 * interface and delegate to it.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapCertificate;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityReadOrGenerate;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityReadOrGenerateBody;

@SuppressWarnings({"unused", "ConstantConditions"})
public class SapResponseIdentityReadOrGenerate extends SapResponse implements I_SapResponseIdentityReadOrGenerate {

  public SapResponseIdentityReadOrGenerate(SapIdentConfig ident_config,
                                           byte[] signature,
                                           byte[] public_key,
                                           SapCertificate certificate) {
    body = new SapResponseIdentityReadOrGenerateBody(ident_config, signature, public_key, certificate);
  }

  public SapResponseIdentityReadOrGenerate(byte[] frame) throws Exception {
    super(frame.length > 0 ? frame[0] : (byte) 0);

    // The frame is checked here and again inside the body constructor, which runs check_body as
    // well.
    if (!canBeSapResponseIdentityReadOrGenerate(frame)) {
      throw new IllegalArgumentException("frame isn't a " + this.getClass().getSimpleName() + ".");
    }

    body = new SapResponseIdentityReadOrGenerateBody(frame, 1);
  }

  public static boolean canBeSapResponseIdentityReadOrGenerate(byte[] frame) {
    // check_body reads frame[1] without a bounds check, so at least the header byte and the config
    // byte are required.
    if (frame.length < 2) {
      return false;
    }
    return SapResponseIdentityReadOrGenerateBody.check_body(frame, 1) == null;
  }

  @Override
  public SapIdentConfig get_ident_config() {
    // The cast works because both constructors above set body to the identity body type.
    return ((I_SapResponseIdentityReadOrGenerateBody) body).get_ident_config();
  }

  @Override
  public byte[] get_signature() {
    return ((I_SapResponseIdentityReadOrGenerateBody) body).get_signature();
  }

  @Override
  public byte[] get_public_key() {
    return ((I_SapResponseIdentityReadOrGenerateBody) body).get_public_key();
  }

  @Override
  public SapCertificate get_certificate() {
    return ((I_SapResponseIdentityReadOrGenerateBody) body).get_certificate();
  }
}
