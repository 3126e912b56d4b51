/*
 * Names the wp_state_ar_transfers table with its id, lock id and data state id columns.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_WpStateArTransfersTable extends I_DbTable {
    /**
     * Interface fields are public static final even without the keywords.
     */
    final static String TABLE_NAME = "wp_state_ar_transfers";

    public final static String COLUMN_ID =  BaseColumns._ID;

    public final static String COLUMN_LOCK_ID = "lock_id";

    public final static String COLUMN_DATA_STATE_ID = "data_state_id";
}
