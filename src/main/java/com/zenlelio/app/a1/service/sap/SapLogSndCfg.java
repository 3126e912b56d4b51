/*
 * Wraps the 32-bit format word that describes how a log response is laid out, and holds it as
 * given without checks. Each getter masks out one 2-bit field but leaves it in its shifted
 * position, so callers compare the result with the shifted constants; SapLogCommonEntry and
 * SapLogUpdateEntry do so to decide whether the absolute counter and the failed-log fields are
 * present.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

public class SapLogSndCfg {

    /**
     * Each pair of constants gives the NA value 0 and the value 1 of a 2-bit field, already
     * shifted into place; the matching mask below selects the same two bits.
     */
    public static final int TIME_ABSOLUTE_NA = 0b00 << 10;
    public static final int TIME_ABSOLUTE_16 = 0b01 << 10;

    public static final int IM_INFO_NA = 0b00 << 16;
    public static final int IM_INFO_16 = 0b01 << 16;

    public static final int DEV_ID_NA = 0b00 << 18;
    public static final int DEV_ID_16 = 0b01 << 18;

    public static final int OBJECT_ID_SIZE_NA = 0b00 << 22;
    public static final int OBJECT_ID_SIZE_64 = 0b01 << 22;

    public static final int UID_SIZE_NA = 0b00 << 20;
    public static final int UID_SIZE_24 = 0b01 << 20;

    public static final int EVENT_SIZE_NA = 0b00 << 12;
    public static final int EVENT_SIZE_8 = 0b01 << 12;

    public static final int LOG_TYPE_SUCCEED = 0b00 << 4;
    public static final int LOG_TYPE_FAILED = 0b01 << 4;

    public static final int TIME_FORMAT_NA = 0b00 << 8;
    public static final int TIME_FORMAT_RELATIVE = 0b01 << 8;

    public static final int LOG_CNT_ABS_SIZE_DSBLD = 0b00 << 2;
    public static final int LOG_CNT_ABS_SIZE_32 = 0b01 << 2;

    public static final int LOG_CNT_IND_SIZE_32 = 0b01;

    // masks
    private static final int LOG_CNT_IND_SIZE_MASK = 0b00_0000_0000_0011;
    /**
     * Field positions: bits 2-3 absolute counter size, 4-5 log type, 8-9 time format, 10-11
     * absolute time, 12-13 event size, 16-17 IM info, 18-19 device id size, 20-21 UID size, 22-23
     * object id size; bit 7 is a single flag.
     */
    private static final int LOG_CNT_ABS_SIZE_MASK = 0b00_0000_0000_1100;
    private static final int LOG_TYPE_MASK = 0b00_0000_0011_0000;
    private static final int TIME_FORMAT_MASK = 0b00_0011_0000_0000;
    private static final int EVENT_SIZE_MASK = 0b00_0011_0000_0000_0000;
    private static final int TIME_ABSOLUTE_MASK = 0b00_0000_1100_0000_0000;
    private static final int IM_INFO_MASK = 0b00_0011_0000_0000_0000_0000;
    private static final int DEV_ID_SIZE_MASK = 0b00_1100_0000_0000_0000_0000;
    private static final int OBJECT_ID_SIZE_MASK = 0b00_1100_0000_0000_0000_0000_0000;
    private static final int UID_SIZE_MASK = 0b00_0011_0000_0000_0000_0000_0000;
    private static final int PREV_RIG_MASK = 0b00_0000_0000_1000_0000;

    private int config;

    public SapLogSndCfg(int config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "SapLogSndCfg{" +
                "config=" + ByteUtils.intToHexString(config) +
                '}';
    }

    public boolean contains_prev_rig(){
        if( (config & PREV_RIG_MASK) != 0) return true;
        else return false;
    }

    public int get_dev_id_size(){
        return config & DEV_ID_SIZE_MASK;
    }

    public int get_event_size(){
        return config & EVENT_SIZE_MASK;
    }

    public int get_im_info(){
        return config & IM_INFO_MASK;
    }

    /**
     * Example: config 0x14 gives 0x04 here, equal to LOG_CNT_ABS_SIZE_32, and get_log_type gives
     * 0x10, equal to LOG_TYPE_FAILED.
     */
    public int get_log_cnt_abs_size(){
        return config & LOG_CNT_ABS_SIZE_MASK;
    }

    public int get_log_type(){
        return config & LOG_TYPE_MASK;
    }

    public int get_object_id_size(){
        return config & OBJECT_ID_SIZE_MASK;
    }

    public int get_time_absolute(){
        return config & TIME_ABSOLUTE_MASK;
    }

    public int get_time_format(){
        return config & TIME_FORMAT_MASK;
    }

    public int get_uid_size(){
        return config & UID_SIZE_MASK;
    }

}
