/*
 * Describes the SQLite table wp_timeareas, where each row is a time range with a weekdays value
 * that belongs to one week_profile row. getColumns returns the columns in the same order as the
 * create statement.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WpTimeAreasTable;

public class WpTimeAreasTable extends AbstractDbTable implements
		I_WpTimeAreasTable {

	/**
	 * There is no uniqueness constraint, so one profile may hold the same range more than once,
	 * and ON DELETE CASCADE drops a profile's rows along with it.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ "wp_timeareas"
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
			+ " integer not null,"
			+ "FOREIGN KEY("
			+ "wp_id"
			+ ") REFERENCES week_profile ("
			+ "_id"
			+ ") ON DELETE CASCADE"
			+ ");";

	
	@Override
	public String[] getColumns() {
		return new String[] { "_id", "wp_id", "start_time", "end_time", "weekdays" };
	}


	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTableName() {
		return "wp_timeareas";
	}

	@Override
	public String getTag() {
		return "WpTimeAreasTable";
	}

}
