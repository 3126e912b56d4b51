/*
 * Encodes and decodes the identity body. The layout is a config byte at position, then a
 * SIGNATURE_LENGTH-byte signature, a PUB_KEY_LENGTH-byte public key and a certificate, and only
 * the parts whose flag is set in the config byte are present. check_body walks the same layout as
 * the parsing constructor but returns an exception instead of throwing, so callers can use it as a
 * test. The constructor calls check_body first and then copies without bounds checks. serialize
 * writes the parts back in the same order.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapCertificate;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseIdentityReadOrGenerateBody;

import java.util.ArrayList;

public class SapResponseIdentityReadOrGenerateBody extends SapBody implements I_SapResponseIdentityReadOrGenerateBody {
  private final SapIdentConfig ident_config;
  private final byte[] signature;
  private final byte[] public_key;
  private final SapCertificate certificate;

  public SapResponseIdentityReadOrGenerateBody(SapIdentConfig ident_config,
                                               byte[] signature,
                                               byte[] public_key,
                                               SapCertificate certificate) {
    this.ident_config = ident_config;
    this.signature = signature;
    this.public_key = public_key;
    this.certificate = certificate;
  }

  @SuppressWarnings("ConstantConditions")
  public SapResponseIdentityReadOrGenerateBody(byte[] frame, int position) throws Exception {
    IllegalArgumentException ret = check_body(frame, position);
    if (ret != null) {
      throw ret;
    }
    ident_config = new SapIdentConfig(frame[position]);
    // counter tracks the next unread offset and grows by each enabled part, in the order
    // signature, key, certificate.
    int counter = position + 1;

    if (ident_config.is_signature_enabled()) {
      signature = new byte[SIGNATURE_LENGTH];
      System.arraycopy(frame, counter, signature, 0, signature.length);
      counter += SIGNATURE_LENGTH;
    } else {
      signature = null;
    }

    if (ident_config.is_pub_key_signature_enabled()) {
      public_key = new byte[PUB_KEY_LENGTH];
      System.arraycopy(frame, counter, public_key, 0, public_key.length);
      counter += PUB_KEY_LENGTH;
    } else {
      public_key = null;
    }

    if (ident_config.is_certificate_enabled()) {
      // The certificate is read from counter onward, and SapCertificate decides how far it
      // extends.
      certificate = new SapCertificate(frame, counter);
    } else {
      certificate = null;
    }
  }

  /**
   * position must be a valid index, because frame[position] is read unguarded. Example: position 1
   * with only the signature enabled needs a frame.length of at least 2 + SIGNATURE_LENGTH.
   */
  public static IllegalArgumentException check_body(byte[] frame, int position) {

    SapIdentConfig ident_config = new SapIdentConfig(frame[position]);

    int counter = position + 1;

    if (ident_config.is_signature_enabled()) {
      if (frame.length < (counter + SIGNATURE_LENGTH)) {
        return new IllegalArgumentException("read signature: invalid length of frame. Is=" + frame.length + ", but must be " + (counter + SIGNATURE_LENGTH) + ".");
      }
      counter += SIGNATURE_LENGTH;
    }

    if (ident_config.is_pub_key_signature_enabled()) {
      if (frame.length < (counter + PUB_KEY_LENGTH)) {
        return new IllegalArgumentException("read public key: invalid length of frame. Is=" + frame.length + ". Must be " + (counter + PUB_KEY_LENGTH) + " is " + frame.length + ".");
      }
      counter += PUB_KEY_LENGTH;
    }

    // The offset after the signature and key goes to SapCertificate.check_certificate, and its
    // result, with null meaning valid, is returned.
    return SapCertificate.check_certificate(frame, counter);
  }

  @Override
  public void serialize(ArrayList<Byte> returns_buffer) {
    // The config byte is written first, so a parser can recover the flags that decide which parts
    // follow.
    returns_buffer.add(ident_config.get_data());

    if (this.ident_config.is_signature_enabled()) {
      // A part whose flag is set but whose value is null is left out of the output.
      if (signature != null) {
        for (byte current : signature) {
          returns_buffer.add(current);
        }
      }
    }

    if (ident_config.is_pub_key_signature_enabled()) {
      if (public_key != null) {
        for (byte current : public_key) {
          returns_buffer.add(current);
        }
      }
    }

    if (ident_config.is_certificate_enabled()) {
      if (certificate != null) {
        certificate.serialize(returns_buffer);
      }
    }
  }

  @Override
  public SapCertificate get_certificate() {
    return certificate;
  }

  @Override
  public SapIdentConfig get_ident_config() {
    return ident_config;
  }

  @Override
  public byte[] get_public_key() {
    return public_key;
  }

  @Override
  public byte[] get_signature() {
    return signature;
  }
}
