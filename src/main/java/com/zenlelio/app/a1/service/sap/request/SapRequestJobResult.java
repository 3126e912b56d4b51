/*
 * Represents a job-result request: a basic-class frame with the job-result message ID, whose body
 * holds a job id and a result payload. canBeSapRequestJobResult checks only the length and these
 * two header fields. The constructor builds a SapRequestJobResultBody from the same frame, and the
 * getters cast the body and delegate to it.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestJobResult;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestJobResultBody;

public class SapRequestJobResult extends SapRequest implements I_SapRequestJobResult {
    
    public static boolean canBeSapRequestJobResult(byte[] frame){
        if (frame.length < 5) {
            return false;
        }
        
        int message_class = SapRequestHeader.get_message_class(frame);
        int mid           = SapRequestHeader.get_mid(frame);
        
        if (message_class != I_SapRequestHeader.MCL_BASIC) {
            return false;
        }
        
        if (mid != I_SapRequestHeader.MID_JOB_RESULT) {
            return false;
        }
        
        return true;
    }
    
    public SapRequestJobResult(byte[] frame){
        super(frame);
        this.body   = new SapRequestJobResultBody(frame);
    }

    @Override
    public int get_job_id() {
        // The cast holds because the constructor stores a SapRequestJobResultBody.
        return ((I_SapRequestJobResultBody) body).get_job_id();
    }

    @Override
    public byte[] get_job_result_frame() {
        return ((I_SapRequestJobResultBody) body).get_job_result_frame();
    }
}
