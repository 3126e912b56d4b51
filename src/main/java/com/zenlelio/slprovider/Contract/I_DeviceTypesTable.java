package com.zenlelio.slprovider.Contract;

/**
 * Table-Scheme for table containing the kind of device used in the hardware.
 */
public interface I_DeviceTypesTable extends I_DbTable {
    String TABLE_NAME = "device_types";

    String COLUMN_ID = "_id";

    /**
     * These constants are device type row ids; the large values are kept well apart from the small
     * ones.
     */
    short UNDEFINED = 0;
    short DKC = 1;
    short DRUECKER = 2;
    short MBOARD1 = 3;
    short MBOARD2 = 4;
    short SLNET = 5;
    short SLKEY = 6;
    short S_PHONE = 7;
    short S_PHONE_SHP_IOS = 8;
    short S_PHONE_SHP_ANDROID = 9;

    short DKC_AXIS = 15000;
    short DKC_UC2_INTERN = 20000;
    short SMARTCODE_FOR_MB2 = 25000;
}
