/*
 * Names the transfer_dp_ar_transfers table, with an ar_transfer_id column, a received-on timestamp
 * and a dp_state_id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_TransferDpArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "transfer_dp_ar_transfers";
	
	public static final String COLUMN_AR_TRANSFER_ID = "ar_transfer_id";
	public static final String COLUMN_RECEIVED_ON_TS = "received_on_ts";
	public static final String COLUMN_DP_STATE_ID = "dp_state_id";
}
