package com.zenlelio.slprovider.Contract;

/**
 * Table-Scheme for table containing information about devices, which are used or can be listed
 */
public interface I_DeviceInfoTable extends I_DbTable {
    String TABLE_NAME = "device_info";

    String COLUMN_ID = "_id";
    String COLUMN_DEVICE_ID = "device_id";
    String COLUMN_TIMESTAMP = "timestamp";
    String COLUMN_BATTERY_TYPE = "battery_type";
    String COLUMN_BATTERY_VOLTAGE_LOAD = "battery_voltage_load";
    String COLUMN_BATTERY_VOLTAGE_IDLE = "battery_voltage_idle";
    String COLUMN_DEVICE_UPTIME = "device_uptime";

    /**
     * Upper limit on how many info rows are kept for each device.
     */
    int MAX_ENTRYS_PER_DEVICE = 300;
}
