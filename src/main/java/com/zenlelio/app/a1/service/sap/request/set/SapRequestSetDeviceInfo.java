/*
 * Represents a device info message decoded from received bytes rather than built for sending. A
 * caller can first test raw bytes with canBeSapRequestSetDeviceInfo. The constructor then lets the
 * superclass read the header from the same array and parses the TLV body from index 3 onward. The
 * getters forward to the parsed body and return null for any field whose tag was absent.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceInfo;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceInfoBody;

public class SapRequestSetDeviceInfo
        extends SapRequest
        implements I_SapRequestSetDeviceInfo
{
    /**
     * Accepts only arrays of at least six bytes whose header reports MCL_BASIC and
     * MID_DEVICE_INFO. The length test comes first, so the header readers are never called on
     * shorter arrays.
     */
    public static boolean canBeSapRequestSetDeviceInfo (byte[] request_bytes)
    {
        // The empty statement after the condition is the accepting branch, and only the else
        // branch returns false.
        if (
            request_bytes.length >= 6
                    && SapRequestHeader.get_message_class (request_bytes) == I_SapRequestHeader.MCL_BASIC
                    && SapRequestHeader.get_mid (request_bytes) == I_SapRequestHeader.MID_DEVICE_INFO
        ) ;
        else { return false; }

        return true;
    }

    /**
     * This constructor does not call canBeSapRequestSetDeviceInfo itself. A malformed TLV body
     * surfaces here as the IllegalArgumentException thrown by the body constructor.
     */
    public SapRequestSetDeviceInfo(byte[] request_bytes) throws Exception
    {
        super(request_bytes);

        // Body
        this.body = new SapRequestSetDeviceInfoBody(request_bytes, 3);
    }

    @Override
    public Integer get_battery_type()
    {
        // The cast succeeds because the constructor always assigns a SapRequestSetDeviceInfoBody,
        // and the other getters rely on the same fact.
        return ((I_SapRequestSetDeviceInfoBody) this.body).get_battery_type();
    }

    @Override
    public Long get_battery_voltage_idle()
    {
        return ((I_SapRequestSetDeviceInfoBody) this.body).get_battery_voltage_idle();
    }

    @Override
    public Long get_battery_voltage_load()
    {
        return ((I_SapRequestSetDeviceInfoBody) this.body).get_battery_voltage_load();
    }

    @Override
    public Long get_device_uptime()
    {
        return ((I_SapRequestSetDeviceInfoBody) this.body).get_device_uptime();
    }

    @Override
    public Long get_revision_id_global()
    {
        return ((I_SapRequestSetDeviceInfoBody) this.body).get_revision_id_global();
    }

    @Override
    public String toString() {
        return "SapRequestSetDeviceInfo{" +
                "header=" + this.header +
                ", body=" + this.body +
                '}';
    }
}
