/*
 * Reads a five-byte CPU info block from a frame. The block holds one byte of firmware type, then
 * two bytes of firmware id, then two bytes of firmware version. The constructor calls
 * check_cpu_info first, so it fails before reading when fewer than five bytes remain.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

public class SapCpuInfo {
    public static final int INFO_LENGTH = 5;
    private final short firmware_type;
    private final int firmware_id;
    private final int firmware_version;

    public SapCpuInfo(byte[] frame, int current_position) throws Exception {
        check_cpu_info(frame, current_position);
        firmware_type = ByteUtils.toShort(frame, current_position, 1);
        firmware_id = ByteUtils.toInt(frame, current_position + 1, 2);
        firmware_version = ByteUtils.toInt(frame, current_position + 3, 2);
    }

    /**
     * Returns the position just after the block, so callers can use it to step to the next field.
     * Example: position 10 with a 14-byte frame gives 15, which is greater than 14, so it throws.
     */
    static public int check_cpu_info(byte[] frame, int position) throws Exception
    {
        int new_position = position + INFO_LENGTH;

        if(new_position > frame.length) throw new Exception("position(" + position + "] + INFO_LENGTH(" + INFO_LENGTH + ") > frame.length(" + frame.length + ")");

        return new_position;
    }


    @Override
    public String toString() {
        return "SapCpuInfo{" +
                "firmware_type=" + firmware_type +
                ", firmware_id=" + firmware_id +
                ", firmware_version=" + firmware_version +
                '}';
    }

    /**
     * Two instances are equal when all three decoded fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SapCpuInfo that = (SapCpuInfo) o;
        return firmware_type == that.firmware_type &&
                firmware_id == that.firmware_id &&
                firmware_version == that.firmware_version;
    }

    public int get_firmware_id() {
        return firmware_id;
    }

    public short get_firmware_type() {
        return firmware_type;
    }

    public int get_firmware_version() {
        return firmware_version;
    }
}
