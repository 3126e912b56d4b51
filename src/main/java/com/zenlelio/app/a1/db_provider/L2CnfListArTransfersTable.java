/*
 * Defines l2_cnf_list_ar_transfers, a join table that links rows of l2_cnf_state_ar_transfers to
 * rows of level_2_cnf_ar_transfers. The composite primary key blocks a duplicate pair, and
 * deleting a row on either side removes its links through the cascading foreign keys.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_L2CnfListArTransfersTable;

public class L2CnfListArTransfersTable extends AbstractDbTable implements I_L2CnfListArTransfersTable{
	
	/**
	 * The table has no _id column; the pair (l2_cnf_state_id, l2_cnf_id) is the key, which is why
	 * getColumns returns only these two.
	 */
	private static final String DATABASE_CREATE = 
			"create table l2_cnf_list_ar_transfers (" +
				"l2_cnf_state_id integer NOT NULL, " +
				"l2_cnf_id integer NOT NULL, " +
				"PRIMARY KEY (l2_cnf_state_id,l2_cnf_id), " +
				"FOREIGN KEY (l2_cnf_state_id) REFERENCES l2_cnf_state_ar_transfers (_id) ON DELETE CASCADE, " +
				"FOREIGN KEY (l2_cnf_id) REFERENCES level_2_cnf_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	@Override
	public String getTableName() {
		return "l2_cnf_list_ar_transfers";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"l2_cnf_state_id",  
				"l2_cnf_id" 
		};
	}


	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return "L2CnfListArTransfersTable";
	}

}
