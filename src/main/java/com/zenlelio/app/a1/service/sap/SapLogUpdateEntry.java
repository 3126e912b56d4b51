package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

/**
 * Parses one update log record; layout and cursor rules mirror SapLogCommonEntry but with
 * different fields.
 */
public class SapLogUpdateEntry {
    /**
     * Checks, if the following format is correct.
     * @param src SAP response
     * @param offset [0] - start offset of this log; [0] - stop offset +1 of this log
     * @param config same as for constructor
     * @return 0 - OK; -1 - source byte[] is empty; -2 - offset is wrong; -3 - offset[0] < 0; -4 - offset byte[] is to small; -5 - offset to small
     * For more information see {@link SapLogUpdateEntry#SapLogUpdateEntry(byte[], int[], SapLogSndCfg)}
     */
    public static int check_format(byte[] src, int[] offset, SapLogSndCfg config){
        if(src.length == 0) return -1;
        if(offset.length < 1) return -2;
        if(offset[0] < 0) return -3;
        // Start equal to src.length passes here; the size check below still rejects it, since the
        // minimum record is 14 bytes.
        if(src.length < offset[0]) return -4; // is to small

        // Base length is 4+1+1+2+2+4 = 14 bytes. An absolute counter adds 4 and a failed log adds
        // 8 (no peer-state field here), so the maximum is 26.
        int ptr = 0;

        // absolute event counter (0 or 4)
        switch (config.get_log_cnt_abs_size()){
            case SapLogSndCfg.LOG_CNT_ABS_SIZE_32:
                ptr += 4; // + 4 Byte
                break;
        }

        // time data (4 Byte)
        ptr += 4;

        // log update event (1 Byte)
        ptr += 1;

        // Only two extra fields here, unlike the 12 bytes in common logs; the constructor must use
        // the same condition.
        if(config.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED){
            // statuscode (4 Byte)
            ptr += 4;
            // log bind id (4 Byte)
            ptr += 4;
        }

        // device usage (1 Byte)
        ptr += 1;
        // device type (2 Byte)
        ptr += 2;
        // device id (2 Byte)
        ptr += 2;
        // revision id global (4 Byte)
        ptr += 4;

        // Guarantees every read in the constructor stays inside src.
        if(src.length < offset[0] + ptr) return -5; // is to small

        // The cursor moves only on success.
        offset[0] += ptr;
        return 0;
    }

    /**
     * Constructor reads the update log and maps it via SapLogUpdateEntry in desired java log object
     *
     * @param src the source bytes
     * @param offset [0] - start offset of this log; [0] - stop offset +1 of this log
     * @param config config of the source bytes
     * @throws Exception if something wrong at byte[]
     */
    public SapLogUpdateEntry(byte[] src, int[] offset, SapLogSndCfg config) throws Exception {
        if( offset.length < 1 ) throw new IllegalArgumentException("offset.length < 1");

        // Validates on a copy so the caller's offset moves once, at the end of parsing.
        int err_code = check_format(src, new int[]{offset[0]}, config);
        if(err_code != 0) throw new Exception("Wrong format. Check format returns " + err_code);

        int ptr = 0;

        // absolute event counter (0 or 4)
        switch (config.get_log_cnt_abs_size()){
            case SapLogSndCfg.LOG_CNT_ABS_SIZE_32:
                // Reads must follow check_format's order and sizes exactly.
                this.log_cnt_absolute = ByteUtils.toLong(src, offset[0]+ptr, 4);
                ptr += 4;
                break;
            default:
                this.log_cnt_absolute = 0;
        }

        // time data (4 Byte)
        this.time_data = new TimeDataRelative(ByteUtils.toLong(src, offset[0]+ptr, 4));
        ptr += 4;

        // log update event (1 Byte)
        this.log_event = new SapLogUpdateEvent(src[offset[0]+ptr]);
        ptr += 1;

        if(config.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED){
            // statuscode (4 Byte)
            this.statuscode = ByteUtils.toInt(src, offset[0]+ptr);
            ptr += 4;

            // log bind id (4 Byte)
            this.log_bind_id = ByteUtils.toInt(src, offset[0]+ptr);
            ptr += 4;
        }else{
            // Zero means absent for successful logs.
            this.statuscode = 0;
            this.log_bind_id = 0;
        }

        // device usage (1 Byte)
        this.dev_usage = new SapDeviceUsage(SapDeviceUsage.to_usage(src[offset[0]+ptr]));
        ptr += 1;

        // device type (2 Byte)
        this.dev_type = new SapDeviceType(SapDeviceType.to_type(ByteUtils.toShort(src, offset[0]+ptr)));
        ptr += 2;

        // device id (2 Byte)
        this.device_id = ByteUtils.toInt(src, offset[0]+ptr, 2);
        ptr += 2;

        // revision id global (4 Byte)
        this.revision_id_global = ByteUtils.toLong(src, offset[0]+ptr, 4);
        ptr += 4;

        // set parse offset to the stop offset +1
        offset[0] += ptr;
    }


    private final long log_cnt_absolute; // 0 or 4 Byte
    private final TimeDataRelative time_data; // 4 Byte
    private final SapLogUpdateEvent log_event; // 1 Byte
    private final int statuscode;           // these fields are set only, if (log_type == 0x10), else they are set 0
    private final int log_bind_id;          //

    private final SapDeviceUsage dev_usage; // 1 Byte
    private final SapDeviceType dev_type; // 2 Byte
    private final int device_id; // 2 Byte
    private final long revision_id_global; // 4 Byte

    @Override
    public String toString() {
        return "SapLogUpdateEntry{" +
                "log_cnt_absolute=" + log_cnt_absolute +
                ", time_data=" + time_data +
                ", log_event=" + log_event +
                ", statuscode=" + statuscode +
                ", log_bind_id=" + log_bind_id +
                ", dev_usage=" + dev_usage +
                ", dev_type=" + dev_type +
                ", device_id=" + device_id +
                ", revision_id_global=" + revision_id_global +
                '}';
    }

    public SapDeviceType get_dev_type() {
        return dev_type;
    }

    public SapDeviceUsage get_dev_usage() {
        return dev_usage;
    }

    public int get_device_id() {
        return device_id;
    }

    public int get_log_bind_id() {
        return log_bind_id;
    }

    public long get_log_cnt_absolute() {
        return log_cnt_absolute;
    }

    public SapLogUpdateEvent get_log_event() {
        return log_event;
    }

    public long get_revision_id_global() {
        return revision_id_global;
    }

    public int get_statuscode() {
        return statuscode;
    }

    public TimeDataRelative get_time_data() {
        return time_data;
    }
}
