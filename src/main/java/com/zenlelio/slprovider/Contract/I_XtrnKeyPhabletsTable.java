/*
 * Names the xtrn_key_phablets table with an id, a lock id and one data column per row.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnKeyPhabletsTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_key_phablets";

    public final static String COLUMN_ID = BaseColumns._ID;

    public final static String COLUMN_LOCK_ID = "lock_id";

    public final static String COLUMN_DATA = "data";
}
