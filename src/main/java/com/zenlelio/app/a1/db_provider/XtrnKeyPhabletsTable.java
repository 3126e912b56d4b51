/*
 * Describes the SQLite table xtrn_key_phablets, which holds required text data values for each
 * xtrn_locks row, in the same layout as xtrn_key_mifares.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnKeyPhabletsTable;

public class XtrnKeyPhabletsTable extends AbstractDbTable implements I_XtrnKeyPhabletsTable {
			
	/**
	 * Rows are deleted together with their lock through the cascade, and UNIQUE (lock_id, data)
	 * rejects a repeated data value for the same lock.
	 */
	private static final String DATABASE_CREATE = "create table " + "xtrn_key_phablets" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "lock_id" + " integer not null, "
			+ "data" + " text not null, "
			+ "FOREIGN KEY(" + "lock_id" + ") REFERENCES " + "xtrn_locks" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "lock_id" + "," + "data" + ")"
			+ ");";

	@Override
	public String getTag() {
		return "I_XtrnKeyPhabletsTable";
	}

	

	@Override
	public String[] getColumns() {
		return new String[] { "_id", "lock_id", "data" };
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}


	@Override
	public String getTableName() {
		return "xtrn_key_phablets";
	}

}
