/*
 * Describes the SQLite table xtrn_key_mifares, which stores text data values for each xtrn_locks
 * row, in the same layout that XtrnKeyPhabletsTable and XtrnKeySmartcodesTable use under other
 * table names.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnKeyMifaresTable;

public class XtrnKeyMifaresTable extends AbstractDbTable implements I_XtrnKeyMifaresTable {
			
	/**
	 * UNIQUE (lock_id, data) allows each data string only once per lock, although the same string
	 * may appear under different locks, and rows are removed with their lock.
	 */
	private static final String DATABASE_CREATE = "create table " + "xtrn_key_mifares" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "lock_id" + " integer not null, "
			+ "data" + " text not null, "
			+ "FOREIGN KEY(" + "lock_id" + ") REFERENCES " + "xtrn_locks" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "lock_id" + "," + "data" + ")"
			+ ");";

	@Override
	public String getTag() {
		return "I_XtrnKeyMifaresTable";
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
		return "xtrn_key_mifares";
	}

}
