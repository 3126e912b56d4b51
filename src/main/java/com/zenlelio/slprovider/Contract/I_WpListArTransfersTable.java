/*
 * Names the wp_list_ar_transfers table, which has two id columns and no _ID column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_WpListArTransfersTable extends I_DbTable {
    final static String TABLE_NAME = "wp_list_ar_transfers";

    public final static String COLUMN_WP_STATE_ID = "wp_state_id";
    public final static String COLUMN_AR_WP_ID = "ar_wp_id";

}
