package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapInitDevConf;
import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestDeviceInitBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceInit;

/**
 * Device initialization request, message class 0 with mid 6. All arguments go unchanged to
 * SapRequestDeviceInitBody.
 */
public class SapRequestSetDeviceInit
        extends SapRequest
        implements I_SapRequestSetDeviceInit
{
    public SapRequestSetDeviceInit(SapInitDevConf device_configuration,
                                   long archive_object_revision_id, long protocol_id,
                                   int access_denied_timeout, TimeDataRelative relative_time, SapWeekday reference_day_of_week, byte[] actual_reference_time, byte[] actual_relative_time, SapDeviceUsage device_usage,
                                   byte[] actual_use_tte_pair_id)
    {
        // The header is set before the body; the body itself is built in the request package.
        super((byte) 0, (byte) 0, (byte) 6);

        this.body = new SapRequestDeviceInitBody(device_configuration,
                                                 archive_object_revision_id, protocol_id,
                                                 access_denied_timeout, relative_time, reference_day_of_week, actual_reference_time, actual_relative_time, device_usage,
                                                 actual_use_tte_pair_id);
    }
}
