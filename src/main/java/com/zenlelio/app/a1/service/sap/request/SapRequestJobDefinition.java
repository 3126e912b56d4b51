/*
 * Represents a job-definition request that carries no body. canBeSapRequestJobDefinition accepts a
 * raw frame only if it is exactly three bytes long with the basic message class and the
 * job-definition message ID. The constructor passes the frame to SapRequest and sets an empty
 * body.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapEmptyBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestJobDefinition;

public class SapRequestJobDefinition extends SapRequest implements I_SapRequestJobDefinition {
    
    public static boolean canBeSapRequestJobDefinition(byte[] frame){
        // Exactly three bytes: the other bodies in this package start at index 3, so this frame
        // has none.
        if (frame.length != 3) {
            return false;
        }
        
        int message_class = SapRequestHeader.get_message_class(frame);
        int mid           = SapRequestHeader.get_mid(frame);
        
        if (message_class != I_SapRequestHeader.MCL_BASIC) {
            return false;
        }
        
        if (mid != I_SapRequestHeader.MID_JOB_DEFINITION) {
            return false;
        }
        
        return true;
    }
    
    public SapRequestJobDefinition(byte[] frame){
        super(frame);
        this.body   = new SapEmptyBody();
    }
}
