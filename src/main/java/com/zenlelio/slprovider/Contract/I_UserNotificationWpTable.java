/*
 * Names the user_notification_wp table, whose two columns pair a user_id with a wp_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_UserNotificationWpTable extends I_DbTable {

	public static final String TABLE_NAME = "user_notification_wp";
	
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_WP_ID = "wp_id";
}
