/*
 * Names the level_2_cnf_ar_transfers table, with a column for a level-1 id next to wp_id, dp_id
 * and current_id_in_transfer.
 */
package com.zenlelio.slprovider.Contract;

public interface I_Level2CnfArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "level_2_cnf_ar_transfers";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LEVEL_1_ID = "level_1_id";
	public static final String COLUMN_WP_ID = "wp_id";
	public static final String COLUMN_DP_ID = "dp_id";
	public static final String COLUMN_CURRENT_ID_IN_TRANSFER = "current_id_in_transfer";
}
