/*
 * Names the wp_timeareas table, which links time rows to a wp_id, and caps how many rows one wp_id
 * may have.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_WpTimeAreasTable extends I_DbTable {
    public final static String TABLE_NAME = "wp_timeareas";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_WPID = "wp_id";
    public final static String COLUMN_FROM = "start_time";
    public final static String COLUMN_TO = "end_time";
    public final static String COLUMN_WEEKDAYS = "weekdays";

    /**
     * This limit is per wp_id value, not per table, and nothing here enforces it.
     */
    public final static int MAX_AMOUNT_TIME_AREAS_PER_WP = 10;
}
