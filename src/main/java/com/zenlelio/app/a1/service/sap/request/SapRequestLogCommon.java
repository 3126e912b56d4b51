/*
 * Represents a common log request: the basic message class with the common-log message ID.
 * canBeSapRequestLogCommon screens a raw frame by its minimum length, those header fields and
 * SapRequestLogCommonBody.check_body. When the check fails, it logs the stack trace at debug level
 * and returns false. The constructor parses the body, and the getters cast it and delegate to it.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapLogCommonEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogCommon;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogCommonBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class SapRequestLogCommon extends SapRequest implements I_SapRequestLogCommon {
    
    public static boolean canBeSapRequestLogCommon(byte[] frame){
        // 11 is the smallest frame considered; the body check below decides the rest.
        if (frame.length < 11) {
            return false;
        }
        
        int message_class = SapRequestHeader.get_message_class(frame);
        int mid           = SapRequestHeader.get_mid(frame);
        
        if (message_class != I_SapRequestHeader.MCL_BASIC) {
            return false;
        }
        
        if (mid != I_SapRequestHeader.MID_LOG_COMMON) {
            return false;
        }
        
        IllegalArgumentException e = SapRequestLogCommonBody.check_body(frame);
        
        if (e != null) {
            // The stack trace is captured as text so the rejection reason reaches the log while
            // the result stays a plain false.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            
            Log.d("SapRequestLogCommon", sw.toString());
            
            return false;
        }
        
        return true;
    }
    
    public SapRequestLogCommon(byte[] frame) throws Exception{
        super(frame);
        this.body = new SapRequestLogCommonBody(frame);
    }
    
    @Override
    public SapLogSndCfg get_log_snd_config(){
        // The constructor stores a SapRequestLogCommonBody, which makes this cast valid.
        return ((I_SapRequestLogCommonBody) this.body).get_log_snd_config();
    }
    
    @Override
    public int get_last_log_cntr_individual(){
        return ((I_SapRequestLogCommonBody) this.body).get_last_log_cntr_individual();
    }
    
    @Override
    public ArrayList<SapLogCommonEntry> get_log_entrys() {
        return ((I_SapRequestLogCommonBody) this.body).get_log_entrys();
    }
}
