/*
 * Names the xtrn_dp_days table, which holds a mandant id, a date and a comment for each row.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnDpDaysTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_dp_days";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    public final static String COLUMN_DATE = "dp_date";
    public final static String COLUMN_COMMENT = "date_comment";
}
