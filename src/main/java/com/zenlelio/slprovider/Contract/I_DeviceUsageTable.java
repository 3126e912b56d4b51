package com.zenlelio.slprovider.Contract;

/**
 * Table-Scheme for table containing the kinds of device usage
 */
public interface I_DeviceUsageTable extends I_DbTable {
    String TABLE_NAME = "device_usage";

    String COLUMN_ID = "_id";

    /**
     * These constants are the row ids for the kinds of device usage.
     */
    byte UNDEFINED = 0;
    byte ADMIN_TOP = 1;
    byte IDENT_MEDIUM = 2;
    byte ACCESS_UNIT = 3;
    byte ALARM_UNIT = 4;
    byte INPUT_UNIT = 5;
    byte BRIDGE = 6;
    byte ACTUATOR = 7;
}
