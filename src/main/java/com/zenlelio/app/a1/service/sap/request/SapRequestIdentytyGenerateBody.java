/*
 * Holds the body of an identity-generation request: an identity config byte and a gen-dev config
 * byte, optionally followed by device type, device UID and public key as TLV records. One
 * constructor builds the body from values for sending, and the other parses it from a received
 * frame after check_body has accepted the bytes at the given offset. The gen-dev config decides
 * what follows the two config bytes: when its device-data flag is off, no TLVs are written, read
 * or expected.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapIdentConfig;
import com.zenlelio.app.a1.service.sap.SapIdentGenDevCfg;
import com.zenlelio.app.a1.service.sap.SapTlvd;
import com.zenlelio.app.a1.service.sap.SapTlvdTag;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestIdentytyGenerateBody;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.ULeb128;

import java.util.ArrayList;
import java.util.Locale;

public class SapRequestIdentytyGenerateBody  extends SapBody implements I_SapRequestIdentytyGenerateBody {
    
    private final SapIdentConfig          ident_config;
    private final SapIdentGenDevCfg       ident_gen_dev_cfg;
    /**
     * These three are not final because the parsing constructor sets them only when a matching TLV
     * appears; with device data off they stay null, 0 and null.
     */
    private SapDeviceType                 dev_type;
    private int                           dev_uid;
    private byte[]                        public_key;
    
    /**
     * Device type and public key may be null only when the gen-dev config disables device data
     * TLVs; serialize then writes none of the three TLVs.
     */
    public SapRequestIdentytyGenerateBody(SapIdentConfig ident_config, SapIdentGenDevCfg ident_gen_dev_cfg, SapDeviceType dev_type, int dev_uid, byte[] public_key) {
        // Only the values the TLVs will carry are checked; dev_uid needs no check, since serialize
        // writes three of its bytes.
        if (ident_gen_dev_cfg.is_dev_data_tlv_enabled()) {
            if (dev_type == null) {
                throw new IllegalArgumentException("dev_type must be not NULL becose of configuration.");
            }
            
            if (public_key == null) {
                throw new IllegalArgumentException("public_key must be not NULL becose of configuration.");
            }
        }
        
        this.ident_config             = ident_config;
        this.ident_gen_dev_cfg        = ident_gen_dev_cfg;
        this.dev_type                 = dev_type;
        this.dev_uid                  = dev_uid;
        this.public_key               = public_key;
    }
    
    /**
     * The rest of the array from offset on is treated as this body, so TLVs are read up to
     * frame.length. Because check_body must return null first, the loop only runs on frames that
     * carry all three TLVs.
     */
    public SapRequestIdentytyGenerateBody(byte[] frame, int offset) throws Exception{
        IllegalArgumentException e = check_body(frame, offset);
        if (e != null) {
            throw e;
        }
        
        int count = offset;
        
        // The byte at offset is the identity config and the byte at offset+1 is the gen-dev
        // config; TLV records start at offset+2.
        this.ident_config             = new SapIdentConfig(frame[count]);
        count += 1;
        
        this.ident_gen_dev_cfg        = new SapIdentGenDevCfg(frame[count]);
        count += 1;
        
        if (this.ident_gen_dev_cfg.is_dev_data_tlv_enabled()) {
            while(count < frame.length) {
                SapTlvd tlvd = new SapTlvd();
                // set parses one TLV and returns the index after it, which drives the loop; other
                // tags are consumed and ignored, and a repeated tag overwrites the earlier value.
                count = tlvd.set(frame, count);
                
                int tag = tlvd.get_tag().get_tag_value();
                byte[] value = tlvd.get_value();
                
                if (SapTlvdTag.TlvdTag.DEVICE_TYPE.get_value() == tag) {
                    // A TLV with no value gives type 0 here and UID 0 below instead of failing.
                    this.dev_type = new SapDeviceType(SapDeviceType.to_type(value != null ? ByteUtils.toShort(value, 0) : 0));
                } else if (SapTlvdTag.TlvdTag.DEVICE_UID.get_value() == tag) {
                    this.dev_uid  = value != null ? ByteUtils.toInt(value, 0, 3) : 0;
                } else if (SapTlvdTag.TlvdTag.PUBLIC_KEY.get_value() == tag) {
                    this.public_key = value;
                }
            }
        }
    }
    
    /**
     * Returns the failure rather than throwing, and null means the body is acceptable. Any
     * exception from TLV parsing is caught and wrapped here, so a malformed record becomes a
     * returned error.
     */
    public static IllegalArgumentException check_body(byte[] body, int offset) {
        // The message reports both sizes as absolute array lengths: the whole array length against
        // offset + MIN_BODY_LENGTH.
        if (((body.length - offset) < MIN_BODY_LENGTH)) {
            return new IllegalArgumentException(String.format(Locale.ENGLISH, "invalid length of frame. Is=%d. Must be minimum %d.", body.length, offset + MIN_BODY_LENGTH));
        }
        
        if (!SapIdentGenDevCfg.is_valid_cfg(body[offset + 1])) {
            return new IllegalArgumentException("ident_gen_dev_cfg " + body[offset + 1] + " is invalid.");
        }
        
        // -1 marks a UID not yet found; dev_type and public_key use null for the same purpose.
        int dev_uid = -1;
        int count = offset;
        
        SapDeviceType dev_type = null;
        byte[] public_key = null;
        
        SapIdentGenDevCfg cfg    = new SapIdentGenDevCfg(body[offset + 1]);
        
        // With device data off, the array must end exactly at offset + MIN_BODY_LENGTH, and any
        // extra byte is rejected.
        if (!cfg.is_dev_data_tlv_enabled()) {
            if (body.length == offset + MIN_BODY_LENGTH) {
                return null;
            } else {
                return new IllegalArgumentException("frame is to long. length is " + body.length);
            }
        }
        
        count += 2;
        
        while(count < body.length) {
            SapTlvd tlvd = new SapTlvd();
            
            try {
                count = tlvd.set(body, count);
                
                int tag = tlvd.get_tag().get_tag_value();
                byte[] value = tlvd.get_value();
                
                if (SapTlvdTag.TlvdTag.DEVICE_TYPE.get_value() == tag) {
                    dev_type = new SapDeviceType(SapDeviceType.to_type(value == null ? 0 : ByteUtils.toShort(value, 0)));
                } else if (SapTlvdTag.TlvdTag.DEVICE_UID.get_value() == tag) {
                    dev_uid  = value == null ? 0 : ByteUtils.toInt(value, 0, 3);
                } else if (SapTlvdTag.TlvdTag.PUBLIC_KEY.get_value() == tag) {
                    public_key = value;
                }
            } catch (Exception e) {
                return new IllegalArgumentException(e);
            }
        }
        
        // All three TLVs are required, and they are checked in this order, so only the first one
        // missing is reported.
        if (dev_type == null) {
            return new IllegalArgumentException("no device type found.");
        }
        
        if (dev_uid == -1) {
            return new IllegalArgumentException("no device uid found.");
        }
        
        if (public_key == null) {
            return new IllegalArgumentException("no public key found");
        }
        
        if (public_key.length != PUB_KEY_LENGTH) {
            return new IllegalArgumentException(String.format(Locale.ENGLISH, "public key length is %d but must be %d", public_key.length, PUB_KEY_LENGTH));
        }
        
        return null;
    }
    
    @Override
    public void serialize(ArrayList<Byte> frame) {
        // Bytes go out in the order the parsing constructor reads them: the two config bytes, then
        // the device type, UID and public key TLVs.
        frame.add(ident_config.get_data());
        frame.add(ident_gen_dev_cfg.get_data());
        
        if (!ident_gen_dev_cfg.is_dev_data_tlv_enabled()) {
            return;
        }
        
        new SapTlvd(new SapTlvdTag(SapTlvdTag.TlvdTag.DEVICE_TYPE), new ULeb128(2L), ByteUtils.shortToBytes(dev_type.getType().getType(), new byte[2], 0)).serialize(frame);
        
        // The int fills four bytes and only the first three are copied, matching the 3-byte read
        // when parsing; which three bytes of the value survive depends on ByteUtils' byte order.
        byte[] dev_uid_tmp = new byte[4];
        ByteUtils.intToBytes(dev_uid, dev_uid_tmp, 0);
        byte[] dev_uid_res_frame = new byte[3];
        System.arraycopy(dev_uid_tmp, 0, dev_uid_res_frame, 0, dev_uid_res_frame.length);
        
        new SapTlvd(new SapTlvdTag(SapTlvdTag.TlvdTag.DEVICE_UID), new ULeb128(3L), dev_uid_res_frame).serialize(frame);
        
        // The declared length is fixed at 256, and the array is passed as it is.
        new SapTlvd(new SapTlvdTag(SapTlvdTag.TlvdTag.PUBLIC_KEY), new ULeb128(256L), public_key).serialize(frame);
    }
    
    @Override
    public SapDeviceType get_dev_type() {
        return dev_type;
    }
    
    @Override
    public int get_dev_uid() {
        return dev_uid;
    }
    
    @Override
    public SapIdentConfig get_ident_config() {
        return ident_config;
    }
    
    @Override
    public SapIdentGenDevCfg get_ident_gen_dev_cfg() {
        return ident_gen_dev_cfg;
    }
    
    @Override
    public byte[] get_public_key() {
        return public_key;
    }
}
