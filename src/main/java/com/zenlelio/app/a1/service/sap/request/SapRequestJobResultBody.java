/*
 * Holds the body of a job-result request, read straight from the full frame: a job id at index 3
 * and every byte from index 7 on as the result payload. It only parses; serialize throws.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestJobResultBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestJobResultBody extends SapBody implements I_SapRequestJobResultBody {
    
    private int              job_id;
    private byte[]           job_result_frame;
    
    SapRequestJobResultBody(byte[] frame){
        this.job_id = ByteUtils.toInt(frame, 3);
        
        // The id occupies bytes 3 to 6, so the payload starts at 7; for example, a 20-byte frame
        // gives a 13-byte payload.
        this.job_result_frame = new byte[frame.length - 7];
        System.arraycopy(frame, 7, this.job_result_frame, 0, this.job_result_frame.length);
    }

    @Override
    public void serialize(ArrayList<Byte> frame){
        throw new UnsupportedOperationException("Method isn't implemented.");
    }

    @Override
    public int get_job_id(){
        return job_id;
    }

    @Override
    public byte[] get_job_result_frame(){
        return job_result_frame;
    }
}
