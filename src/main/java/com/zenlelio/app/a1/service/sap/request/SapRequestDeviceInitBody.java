/*
 * Outbound body for a device init request that stores the values given to its constructor and
 * writes them in a fixed order. The fixed part is the config word, device id, mandant uid, year,
 * relative time data and weekday. After it come the factory reset key, update key, device usage
 * and update file key. Each of these four is written only when its config setting is on and its
 * value is non-null. The config object therefore decides which optional fields appear and so how
 * long the body is.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapInitDevConf;
import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDeviceInitBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

/**
 * SapRequestDeviceInitBody.java – The body of a device init SAP request.
 */
public class SapRequestDeviceInitBody extends SapBody implements I_SapRequestDeviceInitBody {

    private SapInitDevConf config;

    private long device_id;

    private long mandant_uid;

    private int year_absolute;

    private TimeDataRelative tdr;

    private SapWeekday wday;

    private byte[] factory_reset_key;

    private byte[] update_key;

    private SapDeviceUsage dev_usage;

    private byte[] update_file_key;


    /**
     * The arrays are kept as references, not copied, so a caller that changes one before serialize
     * changes the bytes written.
     */
    public SapRequestDeviceInitBody(SapInitDevConf config,
                                    long device_id,
                                    long mandant_uid,
                                    int year_absolute,
                                    TimeDataRelative tdr,
                                    SapWeekday wday,
                                    byte[] factory_reset_key,
                                    byte[] update_key,
                                    SapDeviceUsage dev_usage,
                                    byte[] update_file_key)
    {
        super();
        this.config = config;
        this.device_id = device_id;
        this.mandant_uid = mandant_uid;
        this.year_absolute = year_absolute;
        this.tdr = tdr;
        this.wday = wday;
        this.factory_reset_key = factory_reset_key;
        this.update_key = update_key;
        this.dev_usage = dev_usage;
        this.update_file_key = update_file_key;
    }

    public void serialize(ArrayList<Byte> target)
    {
        ByteUtils.shortToBytes(config.get(), target);

        // device_id and year_absolute keep only their low 16 bits, so device_id 70000 is written
        // as 4464.
        ByteUtils.shortToBytes((short)device_id, target);

        ByteUtils.longToBytes(mandant_uid, target);

        ByteUtils.shortToBytes((short)year_absolute, target);

        tdr.serialize(target);

        target.add(wday.getDay().getDay());

        // A key is written at whatever length its array has. It is left out when the array is null
        // or the config flag is zero, so both must be set for the field to appear.
        if( (this.factory_reset_key != null) &&
            (config.get_factory_reset_key() != 0x00) )
        {
            for(byte b : this.factory_reset_key)
            {
                target.add(b);
            }
        }

        if( (this.update_key != null) &&
            (config.get_update_key() != 0x00) )
        {
            for(byte b : this.update_key)
            {
                target.add(b);
            }
        }

        // Device usage adds a single byte when enabled.
        if( (this.dev_usage != null) &&
                (config.enable_device_usage() == true) )
        {
            target.add(this.dev_usage.getUsage().getUsage());
        }

        // The update file key comes last, so when present it always follows the other optional
        // fields.
        if( (this.update_file_key != null) &&
                (config.get_update_file_sec_cnf() != 0x00) )
        {
            for(byte b : this.update_file_key)
            {
                target.add(b);
            }
        }
    }
}
