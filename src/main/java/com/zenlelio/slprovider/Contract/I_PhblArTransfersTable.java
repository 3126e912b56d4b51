/*
 * Names the phbl_ar_transfers table: medium ids, four level id columns, a user_ar_transfers_id
 * column, and columns for a phone number and an installation id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_PhblArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "phbl_ar_transfers";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MEDIUM_RANDOM_ID = "medium_random_id";
	public static final String COLUMN_MEDIUM_ID = "medium_id";
	public static final String COLUMN_LEVEL_1_ID = "level_1_id";
	public static final String COLUMN_LEVEL_2_ID = "level_2_id";
	public static final String COLUMN_LEVEL_3_ID = "level_3_id";
	public static final String COLUMN_LEVEL_4_ID = "level_4_id";
	public static final String COLUMN_USER_AR_TRANSFERS_ID = "user_ar_transfers_id";
	/**
	 * phone_nr and installation_id are the columns this table has beyond those shared with the mfr
	 * and smrt_cd transfer tables.
	 */
	public static final String COLUMN_PHONE_NR = "phone_nr";
	public static final String COLUMN_INSTALLATION_ID = "installation_id";
}
