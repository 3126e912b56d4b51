/*
 * Names the dp_days table, which stores date ranges with a comment per dp_id, and its limits.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DpDaysTable extends I_DbTable {
    String TABLE_NAME = "dp_days";

    String COLUMN_ID = "_id";
    String COLUMN_DPID = "dp_id";
    String COLUMN_DATE_FROM = "dp_date_from";
    String COLUMN_DATE_TO = "dp_date_to";
    String COLUMN_COMMENT = "date_comment";

    /**
     * At most 100 date ranges per dp_id, and comments up to 120.
     */
    int MAX_AMOUNT_OF_DATEAREA_PER_DP = 100;

    int MAX_COMMENT_LENGTH = 120;
}
