/*
 * Gives the table name ar_transfers and its column names as constants, alongside the table
 * operations that I_DbTable declares.
 */
package com.zenlelio.slprovider.Contract;

public interface I_ArTransfersTable extends I_DbTable {
    String TABLE_NAME = "ar_transfers";

    String COLUMN_ID = "_id";
    /**
     * Spelled mandanten_id, while I_DaysProfilesTable uses mandant_id.
     */
    String COLUMN_MANDANT_ID = "mandanten_id";
    String COLUMN_TRANSFER_TIMESTAMP = "transfer_timestamp";
    String COLUMN_USER_FORENAME = "user_forename";
    String COLUMN_USER_NAME = "user_name";
    String COLUMN_KEY_TYPE = "key_type";
    String COLUMN_KEY_ID = "key_id";
    String COLUMN_KEY_DETAILS = "key_details";
}
