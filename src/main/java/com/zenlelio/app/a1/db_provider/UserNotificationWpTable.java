/*
 * Describes the user_notification_wp table, which links each user to one week_profile row, and
 * returns its DDL, name, columns and log tag.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_UserNotificationWpTable;

class UserNotificationWpTable extends AbstractDbTable implements
		I_UserNotificationWpTable {
	/**
	 * user_id is the primary key, so a user holds at most one wp_id here. Deleting the user or the
	 * week_profile row removes the link.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ "user_notification_wp ("
			+ "user_id"
			+ " integer primary key not null, "
			+ "wp_id integer not null, "
			+ "FOREIGN KEY(user_id) REFERENCES "
			+ "users (_id"
			+ ") ON DELETE CASCADE, "
			+ "FOREIGN KEY(wp_id) REFERENCES "
			+ "week_profile (_id"
			+ ") ON DELETE CASCADE);";

	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	public String getTableName() {
		return "user_notification_wp";
	}

	public String[] getColumns() {
		return new String[]{"user_id", "wp_id"};
	}

	public String getTag() {
		return TAG;
	}

	private static final String TAG = UserNotificationWpTable.class
			.getSimpleName();
}
