/*
 * Names the xtrn_notifik_wp_timeareas table, which holds a mandant id and a start, end and weekday
 * set for each row.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnNotifikWpTimeAreasTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_notifik_wp_timeareas";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    /**
     * These use the same stored names as the time columns of wp_timeareas.
     */
    public final static String COLUMN_FROM = "start_time";
    public final static String COLUMN_TO = "end_time";
    public final static String COLUMN_WEEKDAYS = "weekdays";
}
