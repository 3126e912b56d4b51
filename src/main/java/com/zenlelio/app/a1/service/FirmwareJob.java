/*
 * Pairs a firmware entry with the cpu_uid it is meant for and counts attempts. The counter starts
 * at zero, and only inc_trys changes it.
 */
package com.zenlelio.app.a1.service;

public class FirmwareJob {
    private final FirmwareEntry fw_entry;
    private final Long cpu_uid;
    private int trys;

    public FirmwareJob (FirmwareEntry fw_entry, Long cpu_uid) {
        trys = 0;
        this.fw_entry = fw_entry;
        this.cpu_uid = cpu_uid;
    }

    public Long get_cpu_uid () {
        return cpu_uid;
    }

    public FirmwareEntry get_fw_entry () {
        return fw_entry;
    }

    public int get_trys () {
        return trys;
    }

    public void inc_trys () {
        ++trys;
    }
}
