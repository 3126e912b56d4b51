/*
 * Names the l1_cnf_state_ar_transfers table, whose rows carry a lock_id and a data_state_id
 * besides their _id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_L1CnfStateArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "l1_cnf_state_ar_transfers";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LOCK_ID = "lock_id";
	public static final String COLUMN_DATA_STATE_ID = "data_state_id";
}
