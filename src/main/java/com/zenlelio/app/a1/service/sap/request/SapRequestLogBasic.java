/*
 * Represents a basic log request: the basic message class with the basic-log message ID.
 * canBeSapRequestLogBasic checks the minimum length, both header fields and the full body through
 * SapRequestLogBasicBody.check_body. When that check fails, it writes the failure's stack trace to
 * the debug log and returns false. The constructor parses the body, and the getters cast the body
 * and delegate to it.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapLogBasicEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogBasic;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogBasicBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class SapRequestLogBasic extends SapRequest implements I_SapRequestLogBasic {
    
    public static boolean canBeSapRequestLogBasic(byte[] frame){
        // 11 bytes is the 3-byte header plus a 4-byte send config and a 4-byte log counter, the
        // same minimum check_body enforces.
        if (frame.length < 11) {
            return false;
        }
        
        int message_class = SapRequestHeader.get_message_class(frame);
        int mid           = SapRequestHeader.get_mid(frame);
        
        if (message_class != I_SapRequestHeader.MCL_BASIC) {
            return false;
        }
        
        if (mid != I_SapRequestHeader.MID_LOG_BASIC) {
            return false;
        }
        
        IllegalArgumentException e = SapRequestLogBasicBody.check_body(frame);
        
        if (e != null) {
            // The trace is turned into text so the reason is logged while the caller only sees
            // false.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            
            Log.d("SapRequestLogBasic", sw.toString());
            
            return false;
        }
        
        return true;
    }
    
    public SapRequestLogBasic(byte[] frame) throws Exception{
        super(frame);
        this.body = new SapRequestLogBasicBody(frame);
    }
    
    @Override
    public SapLogSndCfg get_log_snd_config(){
        return ((I_SapRequestLogBasicBody) this.body).get_log_snd_config();
    }
    
    @Override
    public int get_last_log_cntr_individual(){
        return ((I_SapRequestLogBasicBody) this.body).get_last_log_cntr_individual();
    }
    
    @Override
    public ArrayList<SapLogBasicEntry> get_log_entrys() {
        return ((I_SapRequestLogBasicBody) this.body).get_log_entrys();
    }
}
