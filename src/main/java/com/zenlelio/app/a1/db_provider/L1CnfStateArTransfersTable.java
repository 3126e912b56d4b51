/*
 * Defines l1_cnf_state_ar_transfers, which gives each distinct (data_state_id, lock_id) pair an
 * autoincrement _id that the l1 list table references. Deleting a lock removes its rows here and,
 * through the list table's cascade, their links too.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_L1CnfStateArTransfersTable;

public class L1CnfStateArTransfersTable extends AbstractDbTable implements I_L1CnfStateArTransfersTable{
	
	/**
	 * UNIQUE(data_state_id, lock_id) makes a second insert of the same pair fail with a constraint
	 * error.
	 */
	private static final String DATABASE_CREATE = 
			"create table l1_cnf_state_ar_transfers (" + 
				"_id integer primary key autoincrement, " +
				"data_state_id integer not null, " +
				"lock_id integer not null, " +
				"FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, " +
				"UNIQUE (data_state_id,lock_id)" +
			");";
	
	@Override
	public String getTableName() {
		return "l1_cnf_state_ar_transfers";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"_id",
				"data_state_id", 
				"lock_id"
		};

	}


	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return "L1CnfStateArTransfersTable";
	}


}
