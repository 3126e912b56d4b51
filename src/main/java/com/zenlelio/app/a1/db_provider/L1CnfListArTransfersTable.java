/*
 * Defines l1_cnf_list_ar_transfers, a join table that links rows of l1_cnf_state_ar_transfers to
 * rows of level_1_cnf_ar_transfers. The composite primary key blocks a duplicate pair, and
 * deleting a row on either side removes its links through the cascading foreign keys.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_L1CnfListArTransfersTable;

public class L1CnfListArTransfersTable extends AbstractDbTable implements I_L1CnfListArTransfersTable{
	
	/**
	 * The table has no _id column; the pair (l1_cnf_state_id, l1_cnf_id) is the key, which is why
	 * getColumns returns only these two.
	 */
	private static final String DATABASE_CREATE = 
			"create table l1_cnf_list_ar_transfers (" +
				"l1_cnf_state_id integer NOT NULL, " +
				"l1_cnf_id integer NOT NULL, " +
				"PRIMARY KEY (l1_cnf_state_id,l1_cnf_id), " +
				"FOREIGN KEY (l1_cnf_state_id) REFERENCES l1_cnf_state_ar_transfers (_id) ON DELETE CASCADE, " +
				"FOREIGN KEY (l1_cnf_id) REFERENCES level_1_cnf_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	@Override
	public String getTableName() {
		return "l1_cnf_list_ar_transfers";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"l1_cnf_state_id",  
				"l1_cnf_id" 
		};
	}


	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return "L1CnfListArTransfersTable";
	}

}
