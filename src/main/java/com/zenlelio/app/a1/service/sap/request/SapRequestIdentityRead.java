package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapCertOrigin;
import com.zenlelio.app.a1.service.sap.SapCertUsage;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentityRead;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentityReadBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Identity read request to get infromation about
 * the certificate from device
 *
 * <p>
 * Request:
 * <p><pre>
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
public class SapRequestIdentityRead extends SapRequest implements I_SapRequestIdentityRead
{
    /**
     * Helper method for check that the frame can be a request
     * @param frame frame that needs to be checked
     * @return true if frame is correct request
     */
    @SuppressWarnings("DuplicatedCode")
    public static boolean canBeSapRequestIdentityRead(byte[] frame)
    {
        // The body check requires exactly 5 body bytes, so a valid frame is exactly 8 bytes long;
        // this test only filters out short frames early.
        if (frame.length < 8)
        {
            // Invalid length of frame
            return false;
        }
        if (SapRequestHeader.get_message_class(frame) != I_SapRequestHeader.MCL_BASIC)
        {
            return false;
        }
        if (SapRequestHeader.get_mid(frame) != I_SapRequestHeader.MID_IDENTITY_READ)
        {
            return false;
        }
        // This runs the same validation the body constructor repeats. Failures are logged and the
        // method answers false instead of throwing.
        IllegalArgumentException e = SapRequestIdentityReadBody.check_body(frame, 3);
        if (e != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.d("SapRequestIdentityRead", sw.toString());
            return false;
        }
        return true;
    }

    /**
     * Constructor from frame. We think that the frame is correct
     * @param frame array of bytes for parse request
     */
    public SapRequestIdentityRead(byte[] frame) throws IllegalArgumentException
    {
        // The body constructor throws IllegalArgumentException on a bad length or on invalid
        // origin or usage bytes.
        super(frame);
        body = new SapRequestIdentityReadBody(frame, 3);
    }

    /**
     * Main constructor
     *
     * @param stg_type type of the storage
     * @param cert_origne from where certificate may be gotten
     * @param cert_type certificate type
     * @param cert_uid unique identifier of certificate
     */
    public SapRequestIdentityRead(SapIdentConfig stg_type,
                                  SapCertOrigin cert_origne,
                                  SapCertUsage cert_type,
                                  int cert_uid)
    {
        // The arguments are version 4, message class 0 and message id 12, matching
        // canBeSapRequestIdentityRead.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_IDENTITY_READ);
        body = new SapRequestIdentityReadBody(stg_type, cert_origne, cert_type, cert_uid);
    }

    @Override
    public SapIdentConfig get_ident_config()
    {
        // The cast is valid because both constructors assign a SapRequestIdentityReadBody.
        return ((I_SapRequestIdentityReadBody)body).get_ident_config();
    }

    @Override
    public SapCertOrigin get_cert_origin()
    {
        return ((I_SapRequestIdentityReadBody)body).get_cert_origin();
    }

    @Override
    public SapCertUsage get_cert_usage()
    {
        return ((I_SapRequestIdentityReadBody)body).get_cert_usage();
    }

    @Override
    public int get_cert_uid()
    {
        return ((I_SapRequestIdentityReadBody)body).get_cert_uid();
    }
}
