/*
 * Names the key_mifare table, its columns and a name length limit of 60.
 */
package com.zenlelio.slprovider.Contract;

public interface I_KeyMifareTable extends I_DbTable {
    String TABLE_NAME = "key_mifare";

    String COLUMN_ID = "_id";
    String COLUMN_USER_ID = "user_id";
    String COLUMN_RANDOM_ID = "medium_id";
    String COLUMN_UID = "uid";
    String COLUMN_NAME = "name";

    int MAX_NAME_LENGHT = 60;
}
