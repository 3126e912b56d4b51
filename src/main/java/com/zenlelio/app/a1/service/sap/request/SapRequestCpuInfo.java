package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestCpuInfo;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestCpuInfo extends SapRequest implements I_SapRequestCpuInfo
{
    public SapRequestCpuInfo(int cpu_id, long cpu_uid)
    {
        // Outbound request built with header byte 4, message class 0 and message ID 30.
        super((byte) 4, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_CPU_INFO);

        body = (new SapRequestCpuInfoBody(cpu_id, cpu_uid));
    }
}
