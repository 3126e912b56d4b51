/*
 * Defines phbl_state_ar_transfers, the parent rows that phbl_list_ar_transfers links from; each
 * pairs a data_state_id with a lock.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_PhblStateArTransfersTable;

public class PhblStateArTransfersTable extends AbstractDbTable implements I_PhblStateArTransfersTable{
	
	/**
	 * Each (data_state_id, lock_id) pair may occur once; deleting the lock cascades to the state
	 * row and from there to its list links.
	 */
	private static final String DATABASE_CREATE = "create table phbl_state_ar_transfers (" +
			"_id integer primary key autoincrement, " +
			"data_state_id integer not null" + ", " +
			"lock_id integer not null" + ", " +
			"FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, " +
			"UNIQUE (data_state_id,lock_id)" +
			");";
	
	public PhblStateArTransfersTable() {
		super();
	}
	@Override
	public String getTableName() {
		return "phbl_state_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return PhblStateArTransfersTable.class.getSimpleName();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"_id","data_state_id","lock_id"};
	}

}
