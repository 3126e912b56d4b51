/*
 * Describes the SQLite table xtrn_permissions, which lists lock names per mandant, with each
 * lock_name stored at most once for a given mandant.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnPermissionsTable;

public class XtrnPermissionsTable extends AbstractDbTable implements I_XtrnPermissionsTable {
	
	/**
	 * Rows refer to a lock by its name text and not by an xtrn_locks _id, so deleting a lock row
	 * leaves them in place, and they disappear only along with their mandant.
	 */
	private static final String CREATE_TABLE_STRING = "create table " + "xtrn_permissions" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "mandant_id" + " integer not null, "
			+ "lock_name" + " text not null, "
			+ "FOREIGN KEY(" + "mandant_id" + ") REFERENCES " + "xtrn_mandant" + " ("
			+ "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "mandant_id" + ", " + "lock_name" + ")"
			+ ");";
	
	@Override
	public String[] getColumns() {
		return new String[] { "_id", "mandant_id", "lock_name" };
	}

	@Override
	public String getCreateTableString() {
		return CREATE_TABLE_STRING;
	}

	@Override
	public String getTableName() {

		return "xtrn_permissions";
	}

	@Override
	public String getTag() {

		return "XtrnPermissionsTable";
	}

}
