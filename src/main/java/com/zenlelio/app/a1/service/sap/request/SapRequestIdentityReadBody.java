package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapCertOrigin;
import com.zenlelio.app.a1.service.sap.SapCertUsage;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentityReadBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Body of the identity read request
 *
 * <p>
 * Request:
 * <p><pre>
 * Request:
 * +--------------------------------+
 * | STG_TYPE                       |
 * +--------------------------------+
 * | CERT_ORIGINE                   |
 * +--------------------------------+
 * | CERT_TYPE                      |
 * +--------------------------------+
 * | CERT_UID                       |
 * +--------------------------------+
 * </pre>
 */
public class SapRequestIdentityReadBody extends SapBody implements I_SapRequestIdentityReadBody
{
    private final SapIdentConfig ident_config;
    private final SapCertOrigin cert_origin;
    private final SapCertUsage cert_usage;
    /**
     * Only the low 16 bits are meaningful, because serialize writes two bytes and parsing reads
     * two.
     */
    private final int cert_uid;

    /**
     * Constructor to build from scratch
     *
     * @param ident_config where identity storage are stored
     * @param cert_origin from where certificate should be gotten
     * @param cert_usage usage of the certificate
     * @param cert_uid uid of the certificate
     */
    public SapRequestIdentityReadBody(SapIdentConfig ident_config,
                                      SapCertOrigin cert_origin,
                                      SapCertUsage cert_usage,
                                      int cert_uid)
    {
        this.ident_config = ident_config;
        this.cert_origin = cert_origin;
        this.cert_usage = cert_usage;
        this.cert_uid = cert_uid;
    }

    /**
     * Constructor to parse from frame
     *
     * @param frame source frame
     * @param offset offset of body field
     * @throws IllegalArgumentException if incorrect data set in frame
     */
    public SapRequestIdentityReadBody(byte[] frame, int offset) throws IllegalArgumentException
    {
        // The frame is validated before any field is read, so parsing never runs on a bad frame.
        IllegalArgumentException e = check_body(frame, offset);
        if (e != null)
        {
            throw e;
        }
        // The storage-type byte is taken as given; check_body does not validate it, unlike the
        // origin and usage bytes.
        ident_config = new SapIdentConfig(frame[offset]);
        cert_origin = new SapCertOrigin(SapCertOrigin.to_cert_origin(frame[offset + 1]));
        cert_usage = new SapCertUsage(SapCertUsage.to_cert_usage(frame[offset + 2]));
        // CERT_UID is the 2 bytes at offset+3 and offset+4, the last bytes of the 5-byte body.
        cert_uid = ByteUtils.toInt(frame, offset + 3, 2);
    }

    public static IllegalArgumentException check_body(byte[] frame, int offset)
    {
        // The body must be exactly 5 bytes. For example, with offset 3 the frame must be 8 bytes
        // long, and any trailing byte fails the check.
        if (frame.length - offset != BODY_LENGTH)
        {
            return new IllegalArgumentException(String.format(Locale.ENGLISH,
                "invalid length of frame. Is=%d. Must be %d.", frame.length, offset + BODY_LENGTH));
        }
        // The origin is checked before the usage, so when both are invalid only the origin error
        // is reported.
        if (!SapCertOrigin.is_valid_origin(frame[offset + 1]))
        {
            return new IllegalArgumentException("cert_origin " +
                (int)(frame[offset + 1]) + " is invalid.");
        }
        if (!SapCertUsage.is_valid_usage(frame[offset + 2]))
        {
            return new IllegalArgumentException("cert_usage " +
                (int)(frame[offset + 2]) + " is invalid.");
        }
        return null;
    }

    /**
     * Main method for serialize the current object
     * @param data the list where bytes of frame added
     */
    @Override
    public void serialize(ArrayList<Byte> data)
    {
        data.add(ident_config.get_data());
        data.add(cert_origin.get_origin().get_origin());
        data.add(cert_usage.get_usage().get_usage());
        // cert_uid is narrowed to 2 bytes, so a value such as 0x10001 is written as 0x0001.
        ByteUtils.shortToBytes((short)cert_uid, data);
    }

    @Override
    public SapIdentConfig get_ident_config()
    {
        return ident_config;
    }

    @Override
    public SapCertOrigin get_cert_origin()
    {
        return cert_origin;
    }

    @Override
    public SapCertUsage get_cert_usage()
    {
        return cert_usage;
    }

    @Override
    public int get_cert_uid()
    {
        return cert_uid;
    }
}
