/*
 * Names the user_dp table, whose two columns pair a user_id with a dp_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_UserDpTable extends I_DbTable {

	public static final String TABLE_NAME = "user_dp";
	
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_DP_ID = "dp_id";
}
