/*
 * Names the wp_ar_transfers table with id, wp_id and wp_name columns.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_WpArTransfersTable extends I_DbTable {
    /**
     * Without the modifier, the field is still public static final.
     */
    final static String TABLE_NAME = "wp_ar_transfers";

    public final static String COLUMN_ID =  BaseColumns._ID;

    public final static String COLUMN_WP_ID = "wp_id";
    public final static String COLUMN_WP_NAME = "wp_name";
}
