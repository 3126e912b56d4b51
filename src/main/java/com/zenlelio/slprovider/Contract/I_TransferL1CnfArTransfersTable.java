/*
 * Names the transfer_l1_cnf_ar_transfers table: ar_transfer_id, received_on_ts, and
 * l1_cnf_state_id, the same column text used in l1_cnf_list_ar_transfers.
 */
package com.zenlelio.slprovider.Contract;

public interface I_TransferL1CnfArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "transfer_l1_cnf_ar_transfers";
	
	public static final String COLUMN_AR_TRANSFER_ID = "ar_transfer_id";
	public static final String COLUMN_RECEIVED_ON_TS = "received_on_ts";
	public static final String COLUMN_L1_CNF_STATE_ID = "l1_cnf_state_id";
}
