/*
 * Outbound body for a CPU info request, written as a two-byte id followed by a four-byte uid.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestCpuInfoBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestCpuInfoBody extends SapBody implements I_SapRequestCpuInfoBody {

    private final int cpu_id;

    private final long cpu_uid;


    public SapRequestCpuInfoBody(int cpu_id, long cpu_uid)
    {
        super();
        this.cpu_id = cpu_id;
        this.cpu_uid = cpu_uid;
    }

    public void serialize(ArrayList<Byte> target)
    {
        // The casts keep only the low bits: cpu_id 70000 becomes (short) 4464, and cpu_uid keeps
        // only its low 32 bits.
        ByteUtils.shortToBytes((short)cpu_id, target);

        ByteUtils.intToBytes((int)cpu_uid, target);
    }
}
