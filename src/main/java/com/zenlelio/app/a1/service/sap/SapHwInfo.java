/*
 * Decodes the hardware info carried in the value of a PCB_INFO tlvd. The constructor checks the
 * tag and a value length of 16 or 22 bytes, then reads fixed-width fields in order; only the
 * 22-byte form carries the CPU id and uid, which stay null otherwise. The static
 * check_hw_info(byte[], int) parses a tlvd straight from a buffer, applies the same checks and
 * returns its length. cpu_info is not read from the value and is only filled by set_cpu_info.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.stpcwrapper.ByteUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Hardware info read from a PCB_INFO tlvd.
 * The value can have a length of 16 or 22 bytes.
 */
public class SapHwInfo {
    static final int MIN_VALUE_LENGTH = 16;
    static final int MAX_VALUE_LENGTH = 22;

    private final long assembly_variant_id;
    private final int pcb_id;
    private final long pcb_uid;
    private final short pcb_assembly_variant_id;
    private final short pcb_assembly_process_id;
    private final int assembly_batch_id;
    private final int assembly_manufacturer_id;
    private final Integer cpu_id;
    private final Long cpu_uid;

    /**
     * Null until set_cpu_info is called; it still takes part in equals and toString.
     */
    private ArrayList<SapCpuInfo> cpu_info;

    public SapHwInfo(SapTlvd tlvd) throws Exception {
        Exception e = check_hw_info(tlvd);
        if (e != null) {
            throw e;
        }
        // Value layout: assembly variant 4 bytes, pcb id 2, pcb uid 4, pcb assembly variant 1,
        // process 1, batch 2, manufacturer 2, giving 4 + 2 + 4 + 1 + 1 + 2 + 2 = 16 bytes.
        int pos = 0;
        byte[] data = tlvd.get_value();
        assembly_variant_id = ByteUtils.toLong(data, pos, 4);
        pos += 4;
        pcb_id = ByteUtils.toInt(data, pos, 2);
        pos += 2;
        pcb_uid = ByteUtils.toLong(data, pos, 4);
        pos += 4;
        pcb_assembly_variant_id = ByteUtils.toShort(data, pos, 1);
        pos += 1;
        pcb_assembly_process_id = ByteUtils.toShort(data, pos, 1);
        pos += 1;
        assembly_batch_id = ByteUtils.toInt(data, pos, 2);
        pos += 2;
        assembly_manufacturer_id = ByteUtils.toInt(data, pos, 2);
        pos += 2;

        // The 22-byte form adds a 2-byte CPU id and a 4-byte CPU uid, 16 + 2 + 4 = 22.
        if (data.length == MAX_VALUE_LENGTH) {
            cpu_id = ByteUtils.toInt(data, pos, 2);
            pos += 2;
            cpu_uid = ByteUtils.toLong(data, pos, 4);
        } else {
            cpu_id = null;
            cpu_uid = null;
        }
    }

    /**
     * Checks tag, then null value, then length, and returns the first failure rather than throwing
     * it, or null when all pass.
     */
    private static Exception check_hw_info(SapTlvd tlvd) {
        if (!SapTlvdTag.TlvdTag.PCB_INFO.equals(tlvd.get_tag().get_tag())) {
            return new Exception("Tag " + tlvd.get_tag().get_tag() + " isn't PCB INFO tag.");
        } else if (tlvd.get_value() == null) {
            return new Exception("value is null.");
        } else if (tlvd.get_value().length != SapHwInfo.MIN_VALUE_LENGTH &&
                tlvd.get_value().length != SapHwInfo.MAX_VALUE_LENGTH) {
            return new Exception("value length is " + tlvd.get_value().length +
                    " but must be " + SapHwInfo.MIN_VALUE_LENGTH + " or " +
                    SapHwInfo.MAX_VALUE_LENGTH);
        } else {
            return null;
        }
    }

    /**
     * @param data   buffer containing the tlvd
     * @param offset index when tlvd starts within data
     * @return the length of the tlvd
     * @throws Exception if tlvd in data is not a valid sap hw_info.
     */
    public static int check_hw_info(byte[] data, int offset) throws Exception {
        // check_tlvd runs first on the raw bytes and supplies the returned length; the tlvd is
        // then built from the same offset so its tag and value length can be checked, and a
        // failure is thrown.
        int tlvd_length = SapTlvd.check_tlvd(data, offset);
        SapTlvd tlvd = new SapTlvd();
        tlvd.set(data, offset);
        Exception e = check_hw_info(tlvd);
        if (e != null) {
            throw e;
        }
        return tlvd_length;
    }

    @Override
    public String toString() {
        return "SapHwInfo{" +
                "assembly_variant_id=" + assembly_variant_id +
                ", pcb_id=" + pcb_id +
                ", pcb_uid=" + pcb_uid +
                ", pcb_assembly_variant_id=" + pcb_assembly_variant_id +
                ", pcb_assembly_process_id=" + pcb_assembly_process_id +
                ", assembly_batch_id=" + assembly_batch_id +
                ", assembly_manufacturer_id=" + assembly_manufacturer_id +
                ", cpu_id=" + cpu_id +
                ", cpu_uid=" + cpu_uid +
                ", cpu_info=" + cpu_info +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SapHwInfo sapHwInfo = (SapHwInfo) o;
        return assembly_variant_id == sapHwInfo.assembly_variant_id &&
                pcb_id == sapHwInfo.pcb_id &&
                pcb_uid == sapHwInfo.pcb_uid &&
                pcb_assembly_variant_id == sapHwInfo.pcb_assembly_variant_id &&
                pcb_assembly_process_id == sapHwInfo.pcb_assembly_process_id &&
                assembly_batch_id == sapHwInfo.assembly_batch_id &&
                assembly_manufacturer_id == sapHwInfo.assembly_manufacturer_id &&
                Objects.equals(cpu_id, sapHwInfo.cpu_id) &&
                Objects.equals(cpu_uid, sapHwInfo.cpu_uid) &&
                Objects.equals(cpu_info, sapHwInfo.cpu_info);
    }

    public int get_assembly_batch_id() {
        return assembly_batch_id;
    }

    public int get_assembly_manufacturer_id() {
        return assembly_manufacturer_id;
    }

    public long get_assembly_variant_id() {
        return assembly_variant_id;
    }

    public Integer get_cpu_id() {
        return cpu_id;
    }

    public ArrayList<SapCpuInfo> get_cpu_info() {
        return cpu_info;
    }

    public Long get_cpu_uid() {
        return cpu_uid;
    }

    public short get_pcb_assembly_process_id() {
        return pcb_assembly_process_id;
    }

    public short get_pcb_assembly_variant_id() {
        return pcb_assembly_variant_id;
    }

    public int get_pcb_id() {
        return pcb_id;
    }

    public long get_pcb_uid() {
        return pcb_uid;
    }

    /**
     * Stores the list reference as given.
     */
    public void set_cpu_info(ArrayList<SapCpuInfo> cpu_info) {
        this.cpu_info = cpu_info;
    }
}
