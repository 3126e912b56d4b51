/*
 * Defines permissions, which records which user is linked to which lock.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_PermissionsTable;

public class PermissionsTable extends AbstractDbTable implements I_PermissionsTable{
	/**
	 * UNIQUE (user_id,lock_id) keeps one row per user and lock pair, so inserting an existing pair
	 * fails; deleting the user or the lock cascades to its rows.
	 */
	private static final String DATABASE_CREATE = "create table permissions (" +
			"_id integer primary key autoincrement, " +
			"user_id integer not null" + ", " +
			"lock_id integer not null" + ", " +
			"FOREIGN KEY(user_id) REFERENCES users (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, " +
			"UNIQUE (user_id,lock_id)" +
			");";
	
	
	public PermissionsTable(){
		super();
	}

	@Override
	public String getTableName() {
		return "permissions";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return PermissionsTable.class.getSimpleName();
	}
	
	@Override
	public String[] getColumns() {
		return new String[]{"_id","user_id","lock_id"};
	}
}
