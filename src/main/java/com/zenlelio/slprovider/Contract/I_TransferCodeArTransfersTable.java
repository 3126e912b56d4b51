/*
 * Names the transfer_code_ar_transfers table, with an ar_transfer_id column, a received-on
 * timestamp and a code_state_id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_TransferCodeArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "transfer_code_ar_transfers";
	
	public static final String COLUMN_AR_TRANSFER_ID = "ar_transfer_id";
	public static final String COLUMN_RECEIVED_ON_TS = "received_on_ts";
	public static final String COLUMN_CODE_STATE_ID = "code_state_id";
}
