/*
 * Holds one debug command value, which is written as the whole request body with nothing else
 * before or after it.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDebugCommandBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestSetDebugCommandBody
        extends SapBody
        implements I_SapRequestSetDebugCommandBody
{
    private final long command;

    public SapRequestSetDebugCommandBody(long debug_command) {
        super();
        this.command = debug_command;
    }


    /**
     * The (int) cast keeps only the low 32 bits. For example, 0x1_0000_0002L is written as 2, and
     * 0xFFFF_FFFFL becomes the int -1 before conversion.
     */
    @Override
    public void serialize(ArrayList<Byte> body)
    {
        // The command is written as four bytes.
        ByteUtils.intToBytes((int) this.command, body);
    }
}
