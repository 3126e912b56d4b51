/*
 * Names a table whose two columns pair an mfr_id with an mfr_state_id, and it declares no _id
 * column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_MfrListArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "mfr_list_ar_transfers";
	
	public static final String COLUMN_MFR_ID = "mfr_id";
	public static final String COLUMN_MFR_STATE_ID = "mfr_state_id";
}
