package com.zenlelio.slprovider.Contract;

/**
 * Table-Scheme for table containing the kind of batteries used in the hardware.
 */
public interface I_BatteryTypeTable extends I_DbTable {
    String TABLE_NAME = "battery_type";

    String COLUMN_ID = "_id";

    /**
     * These constants are the row ids of this table.
     */
    int UNDEFINED = 0;
    int CR2 = 1;
}
