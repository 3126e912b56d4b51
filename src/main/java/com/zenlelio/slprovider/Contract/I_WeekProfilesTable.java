/*
 * Names the week_profile table and its columns, and sets limits on its row count and name length.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_WeekProfilesTable extends I_DbTable {
    public final static String TABLE_NAME = "week_profile";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    public final static String COLUMN_NAME = "name";

    /**
     * These caps are not checked here, so any writer must test them before inserting.
     */
    public final static int MAX_AMOUNT_WEEKPROFILES = 10;
    public final static int MAX_NAME_LENGHT = 120;
}
