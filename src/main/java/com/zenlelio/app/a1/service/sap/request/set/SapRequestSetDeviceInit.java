/*
 * Builds the basic-class device initialise request under MID_DEVICE_INITIALISE. Every argument is
 * handed to SapRequestDeviceInitBody, which defines how each is encoded. These include the
 * SapInitDevConf, the device and mandant ids, the absolute year, the relative time and weekday,
 * the three key arrays and the device usage. This class only fixes the header.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapInitDevConf;
import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestDeviceInitBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceInit;

public class SapRequestSetDeviceInit
        extends SapRequest
        implements I_SapRequestSetDeviceInit
{
    public SapRequestSetDeviceInit(SapInitDevConf config,
                                   long device_id, long mandant_uid,
                                   int year_absolute, TimeDataRelative tdr, SapWeekday wday, byte[] factory_reset_key, byte[] update_key, SapDeviceUsage dev_usage,
                                   byte[] update_file_key)
    {
        super((byte) 0, I_SapRequestHeader.MCL_BASIC, I_SapRequestHeader.MID_DEVICE_INITIALISE);

        // Arguments are passed in the same order as this constructor declares them, with
        // update_file_key last and separated from update_key by dev_usage. Both signatures must
        // therefore change together to keep the keys aligned.
        this.body = new SapRequestDeviceInitBody(config,
                                                 device_id, mandant_uid,
                                                 year_absolute, tdr, wday, factory_reset_key, update_key, dev_usage,
                                                 update_file_key);
    }
}
