/*
 * Names the table dp_ar_transfers with its _id, dp_id and dp_name columns.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DpArTransfersTable extends I_DbTable {
    String TABLE_NAME = "dp_ar_transfers";

    String COLUMN_ID = "_id";
    String COLUMN_DP_ID = "dp_id";
    String COLUMN_DP_NAME = "dp_name";
}
