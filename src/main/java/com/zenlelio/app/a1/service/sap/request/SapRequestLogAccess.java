/*
 * Represents a log-access request, recognized by the ACL-access message class and the log-access
 * message ID. canBeSapRequestLogAccess screens a raw frame by its minimum length, those two header
 * fields and a full body check, and logs the reason at debug level when the body fails. The
 * constructor then passes the frame to SapRequest and parses the body, which throws on the same
 * failures. Each getter casts the body and delegates to it.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapLogAccessEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogAccess;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogAccessBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class SapRequestLogAccess extends SapRequest implements I_SapRequestLogAccess {
    
    public static boolean canBeSapRequestLogAccess(byte[] frame){
        // 19 matches the minimum in SapRequestLogAccessBody.check_body: the 3-byte header plus 16
        // bytes of fixed fields before any log entry.
        if (frame.length < 19) {
            return false;
        }
        
        int message_class = SapRequestHeader.get_message_class(frame);
        int mid           = SapRequestHeader.get_mid(frame);
        
        if (message_class != I_SapRequestHeader.MCL_ACL_ACCESS) {
            return false;
        }
        
        if (mid != I_SapRequestHeader.MID_LOG_ACCESS) {
            return false;
        }
        
        IllegalArgumentException e = SapRequestLogAccessBody.check_body(frame);
        
        if (e != null) {
            // The stack trace is rendered into a string so the rejection reason reaches the log
            // while the method still just returns false.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            
            Log.d("SapRequestLogAccess", sw.toString());
            
            return false;
        }
        
        return true;
    }
    
    public SapRequestLogAccess(byte[] frame) throws Exception{
        super(frame);
        this.body = new SapRequestLogAccessBody(frame);
    }
    
    @Override
    public SapLogSndCfg get_log_snd_config(){
        // The casts hold because the constructor stores a SapRequestLogAccessBody.
        return ((I_SapRequestLogAccessBody) this.body).get_log_snd_config();
    }
    
    @Override
    public int get_last_log_cntr_individual(){
        return ((I_SapRequestLogAccessBody) this.body).get_last_log_cntr_individual();
    }
    
    @Override
    public SapDeviceType get_device_type(){
        return ((I_SapRequestLogAccessBody) this.body).get_device_type();
    }

    @Override
    public int get_device_id(){
        return ((I_SapRequestLogAccessBody) this.body).get_device_id();
    }

    @Override
    public int get_device_uid(){
        return ((I_SapRequestLogAccessBody) this.body).get_device_uid();
    }

    @Override
    public short get_actuator_id(){
        return ((I_SapRequestLogAccessBody) this.body).get_actuator_id();
    }

    @Override
    public ArrayList<SapLogAccessEntry> get_log_entrys() {
        return ((I_SapRequestLogAccessBody) this.body).get_log_entrys();
    }
}
