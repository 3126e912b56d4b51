/*
 * Names the lock_licenses table, with lock_id and timestamp columns. The singular lock_license is
 * a different table.
 */
package com.zenlelio.slprovider.Contract;

public interface I_LockLicensesReadedOnTable extends I_DbTable {

	public static final String TABLE_NAME = "lock_licenses";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LOCK_ID = "lock_id";
	public static final String COLUMN_TIMESTAMP = "timestamp";
}
