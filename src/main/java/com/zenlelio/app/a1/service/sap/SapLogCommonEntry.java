package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

/**
 * Parses one common (non-update) log record from a SAP response at a caller-held cursor; the
 * record size depends on the send config.
 */
public class SapLogCommonEntry {

    /**
     * Checks, if the following format is correct.
     * @param src SAP response
     * @param offset [0] - start offset of this log; [0] - stop offset +1 of this log
     * @param config same as for constructor
     * @return 0 - OK; -1 - source byte[] is empty; -2 - offset is wrong; -3 - offset[0] < 0; -4 - offset byte[] is to small; -5 - offset to small
     * For more information see {@link SapLogCommonEntry#SapLogCommonEntry(byte[], int[], SapLogSndCfg)}
     */
    public static int check_format(byte[] src, int[] offset, SapLogSndCfg config){
        // Guards run in this order, so an empty src reports -1 even when the offset is also bad.
        if(src.length == 0) return -1;
        if(offset.length < 1) return -2;
        if(offset[0] < 0) return -3;
        // offset[0] equal to src.length passes here; the size check below still rejects it because
        // every record is at least 15 bytes.
        if(src.length<offset[0]) return -4;

        // ptr adds up the record length without reading any bytes. The minimum is 4+1+2+1+2+2+3 =
        // 15 bytes; an absolute counter adds 4 and a failed log adds 12, so the maximum is 31.
        int ptr = 0;

        // absolute event counter (0 or 4)
        switch (config.get_log_cnt_abs_size()){
            // Only the 32-bit counter adds bytes; any other value of these config bits counts as
            // no counter.
            case SapLogSndCfg.LOG_CNT_ABS_SIZE_32:
                ptr += 4; // + 4 Byte
                break;
        }

        // time data (4 Byte)
        ptr += 4;

        // log source info (1 Byte)
        ptr += 1;

        // Failed logs carry three extra 4-byte fields; the constructor must branch on the same
        // condition so both stay aligned.
        if(config.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED){
            // statuscode (4 Byte)
            ptr += 4;

            // log bind id (4 Byte)
            ptr += 4;

            // extern peer state code (4 Byte)
            ptr += 4;
        }

        // message class+id (2 Byte)
        ptr += 2;

        // device usage (1 Byte)
        ptr += 1;

        // device type (2 Byte)
        ptr += 2;

        // device id (2 Byte)
        ptr += 2;

        // device UID (3 Byte)
        ptr += 3;

        // Rejects a record that would run past the end of src, so the constructor's reads stay in
        // bounds.
        if(src.length < offset[0] + ptr) return -5; // is to small

        // On success, moves the cursor to just past this record; on any error, offset is left
        // unchanged.
        offset[0] += ptr;
        return 0;
    }

    /**
     * Constructor reads the first common log entry at the byte[] and maps it in a desired log object
     *
     * @param src the source bytes
     * @param offset [0] - start offset of this log; [0] - stop offset +1 of this log
     *               example: offset = {30, 30} => parse log from src[30]
     * @param config source byte[] in config format
     * @throws Exception if the format is wrong
     */
    public SapLogCommonEntry(byte[] src, int[] offset, SapLogSndCfg config) throws Exception {

        // Checked before check_format so a bad offset array becomes IllegalArgumentException, not
        // an error code.
        if( offset.length < 1 ) throw new IllegalArgumentException("offset.length < 1");

        // Validates on a copy of the offset so the caller's cursor is advanced only once, at the
        // end.
        int err_code = check_format(src, new int[]{offset[0]}, config);
        if(err_code != 0) throw new Exception("Wrong format. Check format returns " + err_code);

        int ptr = 0;

        // absolute event counter (0 or 4)
        switch (config.get_log_cnt_abs_size()){
            case SapLogSndCfg.LOG_CNT_ABS_SIZE_32:
                // The field order and sizes here must match check_format exactly, or the length
                // check no longer protects these reads.
                this.log_cnt_absolute = ByteUtils.toLong(src, offset[0]+ptr, 4);
                ptr += 4;
                break;
            default:
                this.log_cnt_absolute = 0;
        }

        // time data (4 Byte)
        this.time_data = new TimeDataRelative(ByteUtils.toLong(src, offset[0]+ptr, 4));
        ptr += 4;

        // log source info (1 Byte)
        this.log_src_info = new SapLogSourceInfo(src[offset[0]+ptr]);
        ptr += 1;

        if(config.get_log_type() == SapLogSndCfg.LOG_TYPE_FAILED){
            // statuscode (4 Byte)
            this.statuscode = ByteUtils.toInt(src, offset[0]+ptr);
            ptr += 4;

            // log bind id (4 Byte)
            this.log_bind_id = ByteUtils.toInt(src, offset[0]+ptr);
            ptr += 4;

            // extern peer state code (4 Byte)
            this.extern_peer_status_code = ByteUtils.toInt(src, offset[0]+ptr);
            ptr += 4;
        }else{
            // Zero stands for "not present" for successful logs, so a real value of zero cannot be
            // told apart from absence.
            this.statuscode = 0;
            this.log_bind_id = 0;
            this.extern_peer_status_code = 0;
        }

        // message class+id (2 Byte)
        this.message_class = src[offset[0]+ptr];
        this.message_id = src[offset[0]+ptr+1];
        ptr += 2;

        // device usage (1 Byte)
        this.dev_usage = new SapDeviceUsage(SapDeviceUsage.to_usage(src[offset[0]+ptr]));
        ptr += 1;

        // device type (2 Byte)
        this.dev_type = new SapDeviceType(SapDeviceType.to_type(ByteUtils.toShort(src, offset[0]+ptr)));
        ptr += 2;

        // device id (2 Byte)
        this.device_id = ByteUtils.toInt(src, offset[0]+ptr, 2);
        ptr += 2;

        // device UID (3 Byte)
        this.device_uid = ByteUtils.toInt(src, offset[0]+ptr, 3);
        ptr += 3;

        // set parse offset to the stop offset +1
        offset[0] += ptr;
    }

    private final long log_cnt_absolute;  // 0 or 4 Byte
    private final TimeDataRelative time_data;      // 4 Byte
    private final SapLogSourceInfo log_src_info;   // 1 Byte
    /**
     * 0x10 is SapLogSndCfg.LOG_TYPE_FAILED.
     */
    private final int statuscode;                  // these fields are set only, if (log_type == 0x10), else they are set 0
    private final int log_bind_id;                 //
    private final int extern_peer_status_code;     //
    private final byte message_class;              // 2 Byte
    private final byte message_id;                 //
    private final SapDeviceUsage dev_usage;        // 1 Byte
    private final SapDeviceType dev_type;          // 2 Byte
    private final int device_id;                   // 2 Byte
    private final int device_uid;                  // 3 Byte

    @Override
    public String toString() {
        return "SapLogCommonEntry{" +
                "log_cnt_absolute=" + log_cnt_absolute +
                ", time_data=" + time_data +
                ", log_src_info=" + log_src_info +
                ", statuscode=" + statuscode +
                ", log_bind_id=" + log_bind_id +
                ", extern_peer_status_code=" + extern_peer_status_code +
                ", message_class=" + message_class +
                ", message_id=" + message_id +
                ", dev_usage=" + dev_usage +
                ", dev_type=" + dev_type +
                ", device_id=" + device_id +
                ", device_uid=" + device_uid +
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

    public int get_device_uid() {
        return device_uid;
    }

    public int get_extern_peer_status_code() {
        return extern_peer_status_code;
    }

    public int get_log_bind_id() {
        return log_bind_id;
    }

    public long get_log_cnt_absolute() {
        return log_cnt_absolute;
    }

    public SapLogSourceInfo get_log_src_info() {
        return log_src_info;
    }

    public byte get_message_class() {
        return message_class;
    }

    public byte get_message_id() {
        return message_id;
    }

    public int get_statuscode() {
        return statuscode;
    }

    public TimeDataRelative get_time_data() {
        return time_data;
    }
}
