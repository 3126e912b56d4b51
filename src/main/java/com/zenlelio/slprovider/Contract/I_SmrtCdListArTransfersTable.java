/*
 * Names a table whose two columns pair a smrt_cd_id with a smrt_cd_state_id, and it declares no
 * _id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_SmrtCdListArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "smrt_cd_list_ar_transfers";
	
	public static final String COLUMN_SMRT_CD_ID = "smrt_cd_id";
	public static final String COLUMN_SMRT_CD_STATE_ID = "smrt_cd_state_id";
}
