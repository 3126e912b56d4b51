/*
 * Names a table whose two columns pair an l2_cnf_id with an l2_cnf_state_id, and it declares no
 * _id column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_L2CnfListArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "l2_cnf_list_ar_transfers";
	
	public static final String COLUMN_L2_CNF_ID = "l2_cnf_id";
	public static final String COLUMN_L2_CNF_STATE_ID = "l2_cnf_state_id";
}
