/*
 * Names the key_code table and its columns, plus the code length bounds 4 and 10.
 */
package com.zenlelio.slprovider.Contract;

public interface I_KeyCodeTable extends I_DbTable {
    String TABLE_NAME = "key_code";

    String COLUMN_ID = "_id";
    String COLUMN_CODE = "code";
    String COLUMN_USER_ID = "user_id";
    /**
     * The constant is COLUMN_RANDOM_ID, but the stored column is medium_id.
     */
    String COLUMN_RANDOM_ID = "medium_id";

    int MIN_CODE_LENGHT = 4;
    int MAX_CODE_LENGHT = 10;
}
