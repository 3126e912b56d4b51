/*
 * Parses one basic log entry from a byte array at a caller-held offset. The layout follows
 * SapLogSndCfg like the access entry, but device fields replace the medium fields. check_format
 * sums the field sizes for the config and checks the length. The constructor runs it on a copy of
 * the offset, decodes every field at fixed positions after the optional parts, and advances
 * offset[0] by the entry length only at the end.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

public class SapLogBasicEntry {

    private final long log_cnt_absolute;
    private final TimeDataRelative time_data;
    private final SapLogBasicEvent log_event;
    private final int statuscode; // if log_type extention
    private final int log_bind_id; // if log_type extention
    /**
     * The fields from here on form a fixed 18-byte tail present in every entry.
     */
    private final int year_absolute;
    private final SapDeviceUsage request_from_du;
    private final SapDeviceType request_from_dt;
    private final int request_from_dev_id;
    private final SapDeviceUsage local_conf_du;
    private final int local_conf_dev_id;
    private final long local_conf_obj_id;

    /**
     * Same checks as SapLogAccessEntry.check_format, with the basic entry layout.
     */
    public static int check_format(byte data [], int offset [], SapLogSndCfg sap_log_snd_cfg) {

        if (data.length == 0) {
            return -1;
        }

        if (offset.length < 1) {
            return -2;
        }

        if (offset[0] < 0) {
            return -3;
        }

        if (data.length < offset[0]) {
            return -4;
        }

        // With the 18-byte tail, an entry is 23 bytes with neither optional part and 4+5+8+18 = 35
        // bytes with both.
        int next_data_len = 0;

        next_data_len += sap_log_snd_cfg.get_log_cnt_abs_size() == SapLogSndCfg.LOG_CNT_ABS_SIZE_32 ? 4 : 0; // absolute log counter
        next_data_len += 4+1; // time data, log event
        next_data_len += sap_log_snd_cfg.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED ? 4+4 : 0; // statuscode, log_bind_id
        next_data_len += 2+1+2+2+1+2+8; // year_abs, request_from_du, request_from_dt, request_from_dev_id, local_conf_du, local_conf_dev_id, local_conf_obj_id.


        // An offset equal to data.length passes the -4 check but fails here, since every entry
        // needs at least 23 bytes.
        if (data.length < offset[0] + next_data_len) {
            return -5;
        }

        // Only reached on success. A negative return leaves offset[0] as it was.
        offset[0] += next_data_len;

        return 0;
    }

    /**
     * Reads starting at offset[0] and throws a plain Exception carrying the check_format code when
     * the data is too short.
     */
    public SapLogBasicEntry(byte data [], int offset [], SapLogSndCfg sap_log_snd_cfg) throws Exception {

        if (offset.length < 1) {
            throw new IllegalArgumentException("offset.length < 1");
        }

        int ret;
        // check_format gets a copy, so the caller's offset moves only after all fields decode.
        if ((ret = check_format(data, new int[] {offset[0]}, sap_log_snd_cfg)) != 0) {
            throw new Exception("Wrong format. Check format returns " + ret);
        }

        int current_index = offset[0];

        int s;
        // the absolute log counter is only present when its size is 4
        if (sap_log_snd_cfg.get_log_cnt_abs_size() == SapLogSndCfg.LOG_CNT_ABS_SIZE_32) {
            this.log_cnt_absolute = ByteUtils.toLong(data, current_index, 4);
            s = 4;
        } else {
            // Zero marks an absent counter and cannot be told apart from a stored zero.
            this.log_cnt_absolute = 0;
            s = 0;
        }

        this.time_data = new TimeDataRelative(ByteUtils.toLong(data, current_index+s, 4));
        this.log_event = new SapLogBasicEvent(data[current_index+s+4]);

        // Bytes consumed so far: 5 without the counter and 9 with it. The failed-type fields add 8
        // more.
        int current_length = (s+4+1);

        // extended log type: statuscode and log_bind_id come before year_absolute
        if(sap_log_snd_cfg.get_log_type()==SapLogSndCfg.LOG_TYPE_FAILED) {

            this.statuscode = ByteUtils.toInt(data, current_index+current_length);
            this.log_bind_id = ByteUtils.toInt(data, current_index+current_length+4);

            current_length += (4+4);

        } else {
            // Without the failed log type these fields are absent and read as 0.
            this.statuscode = 0;
            this.log_bind_id = 0;
        }

        // Tail positions relative to current_length: year +0 (2 bytes), request usage +2, request
        // device type +3 (2 bytes), request device id +5 (2 bytes), local usage +7, local device
        // id +8 (2 bytes), local object id +10 (8 bytes).
        this.year_absolute = ByteUtils.toInt(data, current_index+current_length, 2);

        // Any exception from the usage or type conversions propagates before offset[0] is written,
        // so the caller's position stays at this entry.
        SapDeviceUsage.Usage ru = SapDeviceUsage.to_usage(data[current_index+current_length+2]);
        this.request_from_du = new SapDeviceUsage(ru);

        SapDeviceType.Type dt = SapDeviceType.to_type(ByteUtils.toShort(data, current_index+current_length+3));
        this.request_from_dt  =new SapDeviceType(dt);

        this.request_from_dev_id =  ByteUtils.toInt(data, current_index+current_length+5, 2);

        SapDeviceUsage.Usage lu = SapDeviceUsage.to_usage(data[current_index+current_length+7]);
        this.local_conf_du = new SapDeviceUsage(lu);
        this.local_conf_dev_id =  ByteUtils.toInt(data, current_index+current_length+8, 2);

        // check_format reserved 8 bytes from +10 for this read, the last field of the entry.
        this.local_conf_obj_id = ByteUtils.toLong(data, current_index+current_length+10);

        // Adds the 18 tail bytes, the same sum check_format used.
        current_length += (2+1+2+2+1+2+8);
        // Advances past the entry so the next one can be read from the same buffer.
        offset[0] += current_length;
    }

    @Override
    public String toString() {
        return "SapLogBasicEntry{" +
                "log_cnt_absolute=" + log_cnt_absolute +
                ", time_data=" + time_data +
                ", log_event=" + log_event +
                ", statuscode=" + statuscode +
                ", log_bind_id=" + log_bind_id +
                ", year_absolute=" + year_absolute +
                ", request_from_du=" + request_from_du +
                ", request_from_dt=" + request_from_dt +
                ", request_from_dev_id=" + request_from_dev_id +
                ", local_conf_du=" + local_conf_du +
                ", local_conf_dev_id=" + local_conf_dev_id +
                ", local_conf_obj_id=" + local_conf_obj_id +
                '}';
    }

    public int get_local_conf_dev_id() {
        return local_conf_dev_id;
    }

    public SapDeviceUsage get_local_conf_du() {
        return local_conf_du;
    }

    public long get_local_conf_obj_id() {
        return local_conf_obj_id;
    }

    public int get_log_bind_id() {
        return log_bind_id;
    }

    public long get_log_cnt_absolute() {
        return log_cnt_absolute;
    }

    public SapLogBasicEvent get_log_event() {
        return log_event;
    }

    public int get_request_from_dev_id() {
        return request_from_dev_id;
    }

    public SapDeviceType get_request_from_dt() {
        return request_from_dt;
    }

    public SapDeviceUsage get_request_from_du() {
        return request_from_du;
    }

    public int get_statuscode() {
        return statuscode;
    }

    public TimeDataRelative get_time_data() {
        return time_data;
    }

    public int get_year_absolute() {
        return year_absolute;
    }
}
