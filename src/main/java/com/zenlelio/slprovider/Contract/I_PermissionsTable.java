/*
 * Names the permissions table, whose columns pair a user_id with a lock_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_PermissionsTable extends I_DbTable {

	public static final String TABLE_NAME = "permissions";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_LOCK_ID = "lock_id";
}
