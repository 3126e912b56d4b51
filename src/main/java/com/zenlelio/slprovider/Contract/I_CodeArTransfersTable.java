/*
 * Gives the table name code_ar_transfers and its column names, with the table operations inherited
 * from I_DbTable.
 */
package com.zenlelio.slprovider.Contract;

public interface I_CodeArTransfersTable extends I_DbTable {
    String TABLE_NAME = "code_ar_transfers";

    String COLUMN_ID = "_id";
    String COLUMN_USER_AR_TRANSFERS_ID = "user_ar_transfers_id";
    String COLUMN_MEDIUM_ID = "medium_id";
    String COLUMN_MEDIUM_RANDOM_ID = "medium_random_id";
    String COLUMN_CODE = "code";
    /**
     * Four level id columns, numbered 1 to 4.
     */
    String COLUMN_LEVEL_1_ID = "level_1_id";
    String COLUMN_LEVEL_2_ID = "level_2_id";
    String COLUMN_LEVEL_3_ID = "level_3_id";
    String COLUMN_LEVEL_4_ID = "level_4_id";
}
