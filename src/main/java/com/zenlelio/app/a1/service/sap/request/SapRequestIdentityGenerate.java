package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.SapIdentGenDevCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentityGenerate;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentytyGenerateBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Request identity generate request
 *
 * <p>
 * Request:
 * <p><pre>
 * +--------------------------------+
 * | STG_TYPE                       |
 * +--------------------------------+
 * | STG_DEVICE_CONFIG              |
 * +--------------------------------+
 * | CERT_TYPE                      |
 * +--------------------------------+
 * | CERT_UID                       |
 * +--------------------------------+
 * | PUBLIC_KEY                     |
 * +--------------------------------+
 * </pre>
 */
public class SapRequestIdentityGenerate extends SapRequest implements I_SapRequestIdentityGenerate
{
    /**
     * Helper method for check that the frame can be a request
     * @param frame frame that needs to be checked
     * @return true if frame is correct request
     */
    @SuppressWarnings("DuplicatedCode")
    public static boolean canBeSapRequestIdentytyGenerate(byte[] frame)
    {
        // The length of 5 is only a lower bound; check_body on the generate body decides the exact
        // layout starting at offset 3.
        if (frame.length < 5)
        {
            // Invalid length of frame
            return false;
        }
        if (SapRequestHeader.get_message_class(frame) != I_SapRequestHeader.MCL_BASIC)
        {
            return false;
        }
        if (SapRequestHeader.get_mid(frame) != I_SapRequestHeader.MID_IDENTITY_GENERATE)
        {
            return false;
        }
        // Failures are logged under the tag "SapRequestIdentityRead", so entries from this check
        // appear under that name.
        IllegalArgumentException e = SapRequestIdentytyGenerateBody.check_body(frame, 3);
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
     * Constructor from frame
     * @param frame array of bytes for parse request
     * @throws Exception if the frame can't be validated
     */
    public SapRequestIdentityGenerate(byte[] frame) throws Exception
    {
        // The header is built from the frame first, then the body is parsed from offset 3 past the
        // 3-byte header.
        super(frame);
        body = new SapRequestIdentytyGenerateBody(frame, 3);
    }

    /**
     * Main constructor
     *
     * @param stg_type what of storage should be use
     * @param stg_device_config identifcation of current console
     * @param cert_type what type of certifcate is used for the identty
     * @param cert_uid unique idetncator of the identity
     * @param public_key public key that is used for the identity
     */
    public SapRequestIdentityGenerate(SapIdentConfig stg_type,
                                      SapIdentGenDevCfg stg_device_config,
                                      SapDeviceType cert_type,
                                      int cert_uid,
                                      byte[] public_key)
    {
        // This builds an outgoing frame with version 4, message class 0 and message id 13, which
        // is the id canBeSapRequestIdentytyGenerate accepts.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_IDENTITY_GENERATE);
        body = new SapRequestIdentytyGenerateBody(stg_type, stg_device_config, cert_type, cert_uid, public_key);
    }

    @Override
    public SapIdentConfig get_ident_config()
    {
        // The cast is valid because both constructors assign a SapRequestIdentytyGenerateBody.
        return ((I_SapRequestIdentytyGenerateBody)body).get_ident_config();
    }

    @Override
    public SapIdentGenDevCfg get_ident_gen_dev_cfg()
    {
        return ((I_SapRequestIdentytyGenerateBody)body).get_ident_gen_dev_cfg();
    }

    @Override
    public SapDeviceType get_dev_type()
    {
        return ((I_SapRequestIdentytyGenerateBody)body).get_dev_type();
    }

    @Override
    public int get_dev_uid()
    {
        return ((I_SapRequestIdentytyGenerateBody)body).get_dev_uid();
    }

    @Override
    public byte[] get_public_key()
    {
        return ((I_SapRequestIdentytyGenerateBody)body).get_public_key();
    }
}
