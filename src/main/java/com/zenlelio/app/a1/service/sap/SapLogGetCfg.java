/*
 * Builds the 16-bit options word for a log request: a log-limit selector in the low bits, the
 * success or failed log type in bit 4, and two flags in bits 6 and 7. The constructor rejects
 * unknown selector or type values, and get returns the packed word, which SapLogRequestEntry
 * writes out.
 */
package com.zenlelio.app.a1.service.sap;

public class SapLogGetCfg {

    public static final short LOG_LIMIT_CNTR_IND = 0b0000_0000;
    public static final short LOG_LIMIT_IND_GRTR_N = 0b0000_0001;
    public static final short LOG_LIMIT_CNTR_ABS = 0b0000_0010;
    public static final short LOG_LIMIT_ABS_GRTR_N = 0b0000_0011;
    public static final short LOG_LIMIT_TDR_GRTR_N = 0b0000_0100;

    public static final short LOG_TYPE_SUCCEED = 0b0000_0000;
    public static final short LOG_TYPE_FAILED = 0b0001_0000;

    private static final short ENABLE_TRAMSMISSION = 0b0100_0000;
    private static final short PREV_RIG_EVENTS = 0b1000_0000;

    private short config;

    /**
     * Example: LOG_LIMIT_ABS_GRTR_N (0x03), LOG_TYPE_FAILED (0x10) and enable_tx give 0x03 | 0x10
     * | 0x40 = 0x53.
     */
    public SapLogGetCfg(short log_limit, short log_type, boolean enable_tx, boolean prev_rig_events){
        //log limits
        switch(log_limit){
            case LOG_LIMIT_ABS_GRTR_N:
            case LOG_LIMIT_CNTR_ABS:
            case LOG_LIMIT_CNTR_IND:
            case LOG_LIMIT_IND_GRTR_N:
            case LOG_LIMIT_TDR_GRTR_N:
                break;
            // Any other selector, such as 0x05, throws IllegalArgumentException before anything is
            // packed.
            default:
                throw new IllegalArgumentException("unknown log limit = "+log_limit);
        }
        //log type
        switch(log_type){
            case LOG_TYPE_SUCCEED:
            case LOG_TYPE_FAILED:
                break;
            default:
                throw new IllegalArgumentException("unknown log type = "+log_type);
        }
        //init
        this.config = (short) (log_limit | log_type);

        //enable transmission
        if(enable_tx){
            this.config |= ENABLE_TRAMSMISSION;
        }

        //enable previous rig events
        if(prev_rig_events){
            this.config |= PREV_RIG_EVENTS;
        }
    }

    public short get(){
        return this.config;
    }
}
