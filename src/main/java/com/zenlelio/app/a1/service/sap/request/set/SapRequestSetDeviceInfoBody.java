/*
 * Decodes a device info body, made of consecutive TLV records starting at a given offset, into
 * five optional numeric fields. The constructor first runs check_body over the whole range, so a
 * malformed record is reported before any field is assigned. It then walks the records again with
 * SapTlvd.set, keeping the value of each recognised tag and passing over the rest. The getters
 * expose the results, while serialize always throws, so this body can be read but not written.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapTlvd;
import com.zenlelio.app.a1.service.sap.SapTlvdTag;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetDeviceInfoBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestSetDeviceInfoBody
        extends SapBody
        implements I_SapRequestSetDeviceInfoBody
{
    /**
     * Each field stays null unless its tag appears. If the tag appears with a null value, the
     * field becomes 0 instead.
     */
    private Integer battery_type = null;
    private Long    battery_voltage_idle = null;
    private Long    battery_voltage_load = null;
    private Long    device_uptime = null;
    private Long    revision_id_global = null;

    public SapRequestSetDeviceInfoBody(byte[] request_bytes, int offset) throws Exception
    {
        super();

        // check_body returns the exception instead of throwing it, and the constructor throws it
        // here. A failure therefore leaves every field unset.
        IllegalArgumentException iaex = this.check_body(request_bytes, offset);
        if (iaex != null) {throw iaex;}

        // tlvd herstellen, tag analysieren und setzen.

        int start = offset;
        int last = start;
        SapTlvd tlvd;
        // Each record starts at the index returned for the previous one, the same convention
        // check_body uses with check_tlvd. If offset is already at or past the array end, no
        // record is read and all fields stay null.
        while (last < request_bytes.length)
        {
            tlvd = new SapTlvd();
            last = tlvd.set(request_bytes, last);

            // Tags are compared in turn against the five known TLV tags, and an unrecognised tag
            // is skipped. A repeated tag overwrites the earlier value, so its last occurrence
            // wins.
            if (tlvd.get_tag().get_tag_value() == SapTlvdTag.TlvdTag.TBATT_TYPE.get_value())
            {
                // Battery type is decoded from two bytes at the start of the value, while the
                // voltages, uptime and global revision id each use four bytes from the start.
                this.battery_type = tlvd.get_value() != null ? ByteUtils.toInt(tlvd.get_value(), 0, 2) : 0;
            }
            else if (tlvd.get_tag().get_tag_value() == SapTlvdTag.TlvdTag.TBATT_VOLT_IDLE.get_value())
            {
                this .battery_voltage_idle = tlvd.get_value() != null ? ByteUtils.toLong(tlvd.get_value(), 0, 4) : 0;
            }
            else if (tlvd.get_tag().get_tag_value() == SapTlvdTag.TlvdTag.TBATT_VOLT_LOAD.get_value())
            {
                this.battery_voltage_load = tlvd.get_value() != null ? ByteUtils.toLong(tlvd.get_value(), 0, 4) : 0;
            }
            else if (tlvd.get_tag().get_tag_value() == SapTlvdTag.TlvdTag.TDEV_UPTIME.get_value())
            {
                this.device_uptime = tlvd.get_value() != null ? ByteUtils.toLong(tlvd.get_value(), 0, 4) : 0;
            }
            else if (tlvd.get_tag().get_tag_value() == SapTlvdTag.TlvdTag.TREV_ID_GLOBAL.get_value())
            {
                this.revision_id_global = tlvd.get_value() != null ? ByteUtils.toLong(tlvd.get_value(), 0, 4) : 0;
            }
        }
    }

    /**
     * Checks the same records as the constructor, but only with SapTlvd.check_tlvd. It turns the
     * first failure into an IllegalArgumentException that names the record's start position and
     * the caught exception. It returns null when every record passes, including when there are no
     * records at all.
     */
    private IllegalArgumentException check_body(byte[] request_bytes, int offset)
    {
        int start = offset;

        int last = start;

        while (last < request_bytes.length)
        {
            try
            {
                last = SapTlvd.check_tlvd(request_bytes, last);
            }
            catch (Exception ex)
            {
                // last still holds the start of the failing record, because the assignment inside
                // the try never completed.
                return new IllegalArgumentException("SapRequestSetDeviceInfoBody.check_body() position = " + last + " SapTlvd.check_tlvd() returns " + ex);
            }
        }

        return null;
    }

    @Override
    public void serialize(ArrayList<Byte> result)
    {
        // Thrown on every call, so this body cannot produce bytes.
        throw new UnsupportedOperationException("Method isn't implemented.");
    }

    @Override
    public String toString() {
        return "SapRequestSetDeviceInfoBody{" +
                "battery_type=" + this.battery_type +
                ", battery_voltage_idle=" + this.battery_voltage_idle +
                ", battery_voltage_load=" + this.battery_voltage_load +
                ", device_uptime=" + this.device_uptime +
                ", revision_id_global=" + this.revision_id_global +
                '}';
    }

    @Override
    public Integer get_battery_type()
    {
        return this.battery_type;
    }

    @Override
    public Long get_battery_voltage_idle()
    {
        return this.battery_voltage_idle;
    }

    @Override
    public Long get_battery_voltage_load()
    {
        return this.battery_voltage_load;
    }

    @Override
    public Long get_device_uptime()
    {
        return this.device_uptime;
    }

    @Override
    public Long get_revision_id_global()
    {
        return revision_id_global;
    }
}
