/*
 * Defines dp_state_ar_transfers, which ties a data_state_id to a lock row and is the parent of
 * dp_list_ar_transfers links. Only name, columns and schema are supplied to AbstractDbTable.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DpStateArTransfersTable;

public class DpStateArTransfersTable extends AbstractDbTable implements I_DpStateArTransfersTable {

	// one row per combination of data state id and lock id
	private final static String DATABASE_CREATE =
			"create table dp_state_ar_transfers (_id integer primary key autoincrement, data_state_id integer not null, lock_id integer not null, FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, UNIQUE (data_state_id,lock_id));";

    @Override
	public String getTag() {
		return "DpStateArTransfersTable";
	}
	
    @Override
	public String getTableName() {
		return "dp_state_ar_transfers";
	}

    @Override
	public String[] getColumns() {
		// Inserting a data_state_id and lock_id pair that already exists fails the UNIQUE
		// constraint. data_state_id has no foreign key, so it is not checked against another
		// table.
		return new String[]{"_id", "data_state_id", "lock_id"};
	}
	
    @Override
	public String getCreateTableString() {
		return DATABASE_CREATE ;
	}
}
