/*
 * Parses the body of a basic log request from the full frame. After the 3-byte header come a
 * 4-byte send config and a 4-byte log counter, then SapLogBasicEntry records until the frame ends.
 * check_body validates the same layout entry by entry using the send config, and the constructor
 * throws its result before decoding anything. It only parses; serialize throws.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapLogBasicEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogBasicBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestLogBasicBody extends SapBody implements I_SapRequestLogBasicBody {
    
    private final SapLogSndCfg                   cfg;
    private final int                            log_cntr;
    private final ArrayList<SapLogBasicEntry>    log_entrys;
    
    SapRequestLogBasicBody(byte[] frame) throws Exception{
        this.log_entrys = new ArrayList<SapLogBasicEntry>();
        
        IllegalArgumentException e = check_body(frame);
        if (e != null) {
            throw e;
        }
        
        // A one-element array is shared with each entry constructor, which advances it; starting
        // at 3 skips the header.
        int count[] = { 3 };
        
        this.cfg      = new SapLogSndCfg(ByteUtils.toInt(frame, count[0])); count[0] += 4;
        this.log_cntr = ByteUtils.toInt(frame, count[0]); count[0] += 4;
        
        // Entries begin at index 11; for example, a 25-byte frame leaves 14 bytes for entries,
        // read until count[0] reaches or passes 25.
        while(count[0] < frame.length) {
            this.log_entrys.add(new SapLogBasicEntry(frame, count, this.cfg));
        }
    }
    
    static IllegalArgumentException check_body(byte[] body){
        if (body.length < 11) {
            return new IllegalArgumentException("invalid length of frame. Is=" + body.length + ". Must be min. 11.");
        }
        
        int count[] = { 3 };
        
        SapLogSndCfg cfg   = new SapLogSndCfg(ByteUtils.toInt(body, count[0])); count[0] += 4;
        
        // This skips the log counter, which validation does not need.
        count[0] += 4; // skip to log entry start position
        
        while(count[0] < body.length) {
            int ret_value = SapLogBasicEntry.check_format(body, count, cfg);
            
            // Any nonzero code from check_format rejects the whole body, even if earlier entries
            // were valid.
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
    public int get_last_log_cntr_individual(){
        return this.log_cntr;
    }

    @Override
    public ArrayList<SapLogBasicEntry> get_log_entrys(){
        return this.log_entrys;
    }

    @Override
    public SapLogSndCfg get_log_snd_config(){
        return this.cfg;
    }
}
