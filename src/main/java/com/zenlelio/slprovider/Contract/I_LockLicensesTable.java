/*
 * Names the lock_license table, which has a licenses_id column, exposed as
 * COLUMN_READED_ON_LICENSES_ID, and a license_type column.
 */
package com.zenlelio.slprovider.Contract;

public interface I_LockLicensesTable extends I_DbTable {

	public static final String TABLE_NAME = "lock_license";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_READED_ON_LICENSES_ID = "licenses_id";
	public static final String COLUMN_LICENSE_TYPE = "license_type";
}
