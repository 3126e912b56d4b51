/*
 * Builds a basic-class request under MID_DEBUG_COMMAND whose only payload is the command value.
 * That value is written by SapRequestSetDebugCommandBody.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDebugCommand;

public class SapRequestSetDebugCommand
        extends SapRequest
        implements I_SapRequestSetDebugCommand
{
    /**
     * Although debug_command is a long, the body narrows it to int, so bits above the low 32 are
     * dropped.
     */
    public SapRequestSetDebugCommand(long debug_command)
    {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_DEBUG_COMMAND);
        this.body = new SapRequestSetDebugCommandBody(debug_command);
    }
}
