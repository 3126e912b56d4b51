/*
 * Names the mfr_ar_transfers table: a uid and name, medium ids, four level id columns and a
 * user_ar_transfers_id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_MfrArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "mfr_ar_transfers";
	
	/**
	 * Shares the medium_random_id, medium_id, level_1_id to level_4_id and user_ar_transfers_id
	 * columns with the phbl and smrt_cd transfer tables. The uid and name columns are its own.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_MEDIUM_RANDOM_ID = "medium_random_id";
	public static final String COLUMN_MEDIUM_ID = "medium_id";
	public static final String COLUMN_LEVEL_1_ID = "level_1_id";
	public static final String COLUMN_LEVEL_2_ID = "level_2_id";
	public static final String COLUMN_LEVEL_3_ID = "level_3_id";
	public static final String COLUMN_LEVEL_4_ID = "level_4_id";
	public static final String COLUMN_USER_AR_TRANSFERS_ID = "user_ar_transfers_id";
	public static final String COLUMN_NAME = "name";
}
