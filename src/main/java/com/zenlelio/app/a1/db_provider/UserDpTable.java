/*
 * Defines the user_dp table, which maps a user in users to one day_profile row, and exposes its
 * DDL, name and columns.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_UserDpTable;

class UserDpTable extends AbstractDbTable implements I_UserDpTable {
	/**
	 * With user_id as the primary key, each user has at most one dp_id. The mapping is deleted
	 * along with the user or the day_profile row.
	 */
	private static final String DATABASE_CREATE = "create table user_dp (user_id"
			+ " integer primary key not null, dp_id integer not null, "
			+ "FOREIGN KEY(user_id) REFERENCES "
			+ "users (_id"
			+ ") ON DELETE CASCADE, "
			+ "FOREIGN KEY(dp_id) REFERENCES "
			+ "day_profile (_id"
			+ ") ON DELETE CASCADE);";

	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	public String getTableName() {
		return "user_dp";
	}

	public String[] getColumns() {
		return new String[]{"user_id", "dp_id"};
	}

	public String getTag() {
		return TAG;
	}

	private static final String TAG = UserDpTable.class.getSimpleName();
}
