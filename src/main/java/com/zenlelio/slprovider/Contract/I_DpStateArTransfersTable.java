/*
 * Names the table dp_state_ar_transfers and its _id, lock_id and data_state_id columns.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DpStateArTransfersTable extends I_DbTable {
    String TABLE_NAME = "dp_state_ar_transfers";

    String COLUMN_ID = "_id";
    String COLUMN_LOCK_ID = "lock_id";
    String COLUMN_DATA_STATE_ID = "data_state_id";
}
