/*
 * Gives the table name ar_transfers2 and its column names as constants, with the table operations
 * inherited from I_DbTable.
 */
package com.zenlelio.slprovider.Contract;

public interface I_ArTransfersTable2 extends I_DbTable {
    String TABLE_NAME = "ar_transfers2";

    String COLUMN_ID = "_id";
    String COLUMN_LOCK_RANDOM_ID = "lock_random_id";
    String COLUMN_MIFARE_CONFIG_HASH = "mifare_config_hash";
    String COLUMN_OPENING_TIME = "opening_time";
    String COLUMN_DATA_STATE_ID = "data_state_id";
    String COLUMN_TRANSFER_CREATED_TS = "transfer_created_ts";
    String COLUMN_LOCK_ID = "lock_id";
    /**
     * Spelled mandanten_id, as in I_ArTransfersTable.
     */
    String COLUMN_MANDANT_ID = "mandanten_id";
    String COLUMN_DEVICE_SAP_API_VERSION = "device_sap_api_version";
}
