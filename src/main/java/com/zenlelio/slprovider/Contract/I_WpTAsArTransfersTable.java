/*
 * Names the wp_tas_ar_transfers table, which holds a wp id, an in-transfer id and a start, end and
 * weekday set for each row.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_WpTAsArTransfersTable extends I_DbTable {
    final static String TABLE_NAME = "wp_tas_ar_transfers";

    public final static String COLUMN_ID =  BaseColumns._ID;

    /**
     * The constant is named COLUMN_AR_WP_ID, but the stored column is wp_id.
     */
    public final static String COLUMN_AR_WP_ID = "wp_id";
    public final static String COLUMN_CURRENT_ID_IN_TRANSFER = "current_id_in_transfer";

    /**
     * These three strings match the time columns of wp_timeareas.
     */
    public final static String COLUMN_FROM = "start_time";
    public final static String COLUMN_TO = "end_time";
    public final static String COLUMN_WEEKDAYS = "weekdays";
}
