/*
 * Names the transfer_phbl_ar_transfers table: ar_transfer_id, received_on_ts, and phbl_state_id,
 * the same column text used in phbl_list_ar_transfers.
 */
package com.zenlelio.slprovider.Contract;

public interface I_TransferPhblArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "transfer_phbl_ar_transfers";
	
	public static final String COLUMN_AR_TRANSFER_ID = "ar_transfer_id";
	public static final String COLUMN_RECEIVED_ON_TS = "received_on_ts";
	public static final String COLUMN_PHBL_STATE_ID = "phbl_state_id";
}
