/*
 * Names a table whose two columns pair an l1_cnf_id with an l1_cnf_state_id, and it declares no
 * _id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_L1CnfListArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "l1_cnf_list_ar_transfers";
	
	public static final String COLUMN_L1_CNF_ID = "l1_cnf_id";
	public static final String COLUMN_L1_CNF_STATE_ID = "l1_cnf_state_id";
}
