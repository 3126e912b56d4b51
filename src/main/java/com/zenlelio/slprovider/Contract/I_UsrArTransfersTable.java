/*
 * Names the user_ar_transfers table and its id, user id, name and forename columns.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_UsrArTransfersTable extends I_DbTable {
    /**
     * Interface fields are implicitly public, static and final, so this is as visible as the
     * public constants.
     */
    final static String TABLE_NAME = "user_ar_transfers";

    public final static String COLUMN_ID =  BaseColumns._ID;
    public final static String COLUMN_USER_ID = "user_id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_FORENAME = "forename";
}
