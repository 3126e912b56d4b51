/*
 * Parses one access log entry from a byte array, starting at a caller-held offset, with a layout
 * that depends on a SapLogSndCfg. check_format computes the entry length from the config and
 * checks that the array is long enough. The constructor runs it on a copy of the offset, decodes
 * each field, and only at the end advances offset[0] past the entry, so entries can be read back
 * to back from one buffer.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

public class SapLogAccessEntry {

    private final long log_cnt_absolute;
    private final TimeDataRelative time_data;
    private final SapLogAccessEvent log_event;
    private final int statuscode;
    private final int log_bind_id;
    private final SapImType medium_type;
    private final int medium_id;

    /**
     * On success it returns 0 and advances offset[0] by the entry length. Otherwise it returns a
     * negative code (-1 empty data, -2 empty offset array, -3 negative offset, -4 offset past the
     * end, -5 entry truncated) and leaves offset[0] unchanged.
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

        int next_data_len = 0;

        next_data_len += sap_log_snd_cfg.get_log_cnt_abs_size() == SapLogSndCfg.LOG_CNT_ABS_SIZE_32 ? 4 : 0; // absolute log counter
        next_data_len += 4+1; // time data, log event
        next_data_len += sap_log_snd_cfg.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED ? 4+4 : 0; // statuscode, log_bind_id
        // The entry length ranges from 8 bytes (no counter, no failed-type fields) to 4+5+8+3 = 20
        // bytes.
        next_data_len += 1+2; // medium type, medium id


        // An offset equal to data.length passes the -4 check but fails here, since every entry has
        // at least 8 bytes.
        if (data.length < offset[0] + next_data_len) {
            return -5;
        }

        offset[0] += next_data_len;

        return 0;
    }

    public SapLogAccessEntry(byte data [], int offset [], SapLogSndCfg sap_log_snd_cfg) throws Exception {

        if (offset.length < 1) {
            throw new IllegalArgumentException("offset.length < 1");
        }

        int ret;
        // check_format gets a copy, so the caller's offset is not moved here. offset[0] is
        // advanced only after every field decodes.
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
            // Zero stands for an absent counter, so it cannot be told apart from a stored counter
            // of zero.
            this.log_cnt_absolute = 0;
            s = 0;
        }

        this.time_data = new TimeDataRelative(ByteUtils.toLong(data, current_index+s, 4));
        this.log_event = new SapLogAccessEvent(data[current_index+s+4]);

        // Bytes consumed so far: 5 without the counter and 9 with it.
        int current_length = (s+4+1);

        // extended log type: statuscode and log_bind_id come before medium_type and medium_id
        if(sap_log_snd_cfg.get_log_type()==SapLogSndCfg.LOG_TYPE_FAILED) {

            this.statuscode = ByteUtils.toInt(data, current_index+current_length);
            this.log_bind_id = ByteUtils.toInt(data, current_index+current_length+4);

            current_length += (4+4);

        } else {
            // Without the failed log type these fields are absent and read as 0.
            this.statuscode = 0;
            this.log_bind_id = 0;
        }

        // Throws IllegalArgumentException for an unknown type byte, leaving offset[0] untouched.
        SapImType.ImType itype = SapImType.to_im_type(data[current_index+current_length]);
        this.medium_type = new SapImType(itype);

        this.medium_id = ByteUtils.toInt(data, current_index+current_length+1, 2);

        current_length += (1+2);
        // This adds the same total that check_format computed, so the next entry starts right
        // after this one.
        offset[0] += current_length;
    }

    @Override
    public String toString() {
        return "SapLogAccessEntry{" +
                "log_cnt_absolute=" + log_cnt_absolute +
                ", time_data=" + time_data +
                ", log_event=" + log_event +
                ", statuscode=" + statuscode +
                ", log_bind_id=" + log_bind_id +
                ", medium_type=" + medium_type +
                ", medium_id=" + medium_id +
                '}';
    }

    public int get_log_bind_id() {
        return log_bind_id;
    }

    public long get_log_cnt_absolute() {
        return log_cnt_absolute;
    }

    public SapLogAccessEvent get_log_event() {
        return log_event;
    }

    public int get_medium_id() {
        return medium_id;
    }

    public SapImType get_medium_type() {
        return medium_type;
    }

    public int get_statuscode() {
        return statuscode;
    }

    public TimeDataRelative get_time_data() {
        return time_data;
    }
}
