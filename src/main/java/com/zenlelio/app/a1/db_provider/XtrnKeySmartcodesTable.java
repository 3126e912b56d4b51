/*
 * Describes the SQLite table xtrn_key_smartcodes, which stores text data values per xtrn_locks
 * row, in the same layout as the other two xtrn_key tables.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnKeySmartcodesTable;

public class XtrnKeySmartcodesTable extends AbstractDbTable implements I_XtrnKeySmartcodesTable {
			
	/**
	 * Within one lock each data value may occur once, because of the unique pair, and all of a
	 * lock's rows go away when that lock is deleted.
	 */
	private static final String DATABASE_CREATE = "create table " + "xtrn_key_smartcodes" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "lock_id" + " integer not null, "
			+ "data" + " text not null, "
			+ "FOREIGN KEY(" + "lock_id" + ") REFERENCES " + "xtrn_locks" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "lock_id" + "," + "data" + ")"
			+ ");";

	@Override
	public String getTag() {
		return "I_XtrnKeySmartcodesTable";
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
		return "xtrn_key_smartcodes";
	}

}
