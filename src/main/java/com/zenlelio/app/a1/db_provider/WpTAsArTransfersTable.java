/*
 * Describes the SQLite table wp_tas_ar_transfers: each row ties a time range (start_time,
 * end_time) and a weekdays value to one parent row in wp_ar_transfers and also stores a
 * current_id_in_transfer value. The four overrides return constants for the create statement, the
 * column list, the table name and the log tag.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WpTAsArTransfersTable;

public class WpTAsArTransfersTable extends AbstractDbTable implements
		I_WpTAsArTransfersTable {

	/**
	 * Deleting a wp_ar_transfers row also removes its rows here through the cascade, and every
	 * column except _id is required.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ "wp_tas_ar_transfers"
			+ " ("
			+ "_id"
			+ " integer primary key autoincrement, "
			+ "wp_id"
			+ " integer not null, "
			+ "start_time"
			+ " integer not null, "
			+ "end_time"
			+ " integer not null, "
			+ "weekdays"
			+ " integer not null, "
			+ "current_id_in_transfer"
			+ " integer not null, "
			+ "FOREIGN KEY("
			+ "wp_id"
			+ ") REFERENCES "
			+ "wp_ar_transfers"
			+ " ("
			+ "_id"
			+ ") ON DELETE CASCADE"
			+ ");";

	
	@Override
	public String[] getColumns() {
		return new String[] { "_id", "wp_id", "start_time", "end_time", "weekdays", "current_id_in_transfer" };
	}


	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTableName() {
		return "wp_tas_ar_transfers";
	}

	@Override
	public String getTag() {
		return "WpTAsArTransfersTable";
	}

}
