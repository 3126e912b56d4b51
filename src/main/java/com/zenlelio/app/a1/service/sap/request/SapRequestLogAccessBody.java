/*
 * Parses the body of a log-access request from the full frame. After the 3-byte header come a send
 * config, device type, device id, device UID, actuator id and a log counter, then log entries
 * until the frame ends. check_body walks the same layout first and validates each entry against
 * the send config, and the constructor throws its result before decoding. It only parses;
 * serialize throws.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapLogAccessEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogAccessBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestLogAccessBody extends SapBody implements I_SapRequestLogAccessBody {
    
    private final SapLogSndCfg                   cfg;
    private final int                            log_cntr;
    private final SapDeviceType                  dev_type;
    private final int                            dev_id;
    private final int                            dev_uid;
    private final short                          actuator_id;
    private final ArrayList<SapLogAccessEntry>   log_entrys;
    
    SapRequestLogAccessBody(byte[] frame) throws Exception{
        this.log_entrys = new ArrayList<SapLogAccessEntry>();
        
        IllegalArgumentException e = check_body(frame);
        if (e != null) {
            throw e;
        }
        
        // A one-element array lets each entry constructor below move the shared position forward;
        // starting at 3 skips the header.
        int count[] = { 3 };
        
        // Field widths in bytes are config 4, type 2, id 2, UID 3, actuator 1 and counter 4, so
        // entries start at index 19.
        this.cfg         = new SapLogSndCfg(ByteUtils.toInt(frame, count[0])); count[0] += 4;
        this.dev_type    = new SapDeviceType(SapDeviceType.to_type(ByteUtils.toShort(frame, count[0]))); count[0] += 2;
        this.dev_id      = ByteUtils.toInt(frame, count[0], 2); count[0] += 2;
        this.dev_uid     = ByteUtils.toInt(frame, count[0], 3); count[0] += 3;
        this.actuator_id = ByteUtils.toShort(frame, count[0], 1); count[0] += 1;
        this.log_cntr    = ByteUtils.toInt(frame, count[0]); count[0] += 4;
        
        // The loop relies on each entry advancing count[0], and it ends once the position reaches
        // or passes the frame end.
        while(count[0] < frame.length) {
            this.log_entrys.add(new SapLogAccessEntry(frame, count, this.cfg));
        }
    }
    
    static IllegalArgumentException check_body(byte[] body){
        if (body.length < 19) {
            return new IllegalArgumentException("invalid length of frame. Is=" + body.length + ". Must be min. 19.");
        }
        
        int count[] = { 3 };
        
        // Only the send config is decoded here, because check_format needs it to judge each entry.
        SapLogSndCfg cfg   = new SapLogSndCfg(ByteUtils.toInt(body, count[0])); count[0] += 4;
        
        count[0] += 12; // skip to log entry start position
        
        while(count[0] < body.length) {
            int ret_value = SapLogAccessEntry.check_format(body, count, cfg);
            
            // A nonzero code rejects the whole body; the message gives the position count[0] holds
            // after the failing call.
            if (ret_value != 0) {
                return new IllegalArgumentException(String.format("Invalid log entry format. Current position in frame = %d ret_value = %d", count[0], ret_value));
            }
        } 
        
        return null;
    }
    
    @Override
    public void serialize(ArrayList<Byte> frame){
        throw new UnsupportedOperationException("Method isn't implemented.");
    }
    
    @Override
    public short get_actuator_id(){
        return this.actuator_id;
    }

    @Override
    public int get_device_id(){
        return this.dev_id;
    }

    @Override
    public SapDeviceType get_device_type(){
        return this.dev_type;
    }

    @Override
    public int get_device_uid(){
        return this.dev_uid;
    }

    @Override
    public int get_last_log_cntr_individual(){
        return this.log_cntr;
    }

    @Override
    public ArrayList<SapLogAccessEntry> get_log_entrys(){
        return this.log_entrys;
    }

    @Override
    public SapLogSndCfg get_log_snd_config(){
        return this.cfg;
    }
}
