/*
 * Names a table whose two columns pair a phbl_id with a phbl_state_id, and it declares no _id
 * column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_PhblListArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "phbl_list_ar_transfers";
	
	public static final String COLUMN_PHBL_ID = "phbl_id";
	public static final String COLUMN_PHBL_STATE_ID = "phbl_state_id";
}
