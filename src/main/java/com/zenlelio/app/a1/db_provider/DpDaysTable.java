/*
 * Defines the dp_days table, date ranges with a comment attached to a day_profile row. Only name,
 * columns and schema are given; the rest comes from AbstractDbTable.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DpDaysTable;

public class DpDaysTable extends AbstractDbTable implements I_DpDaysTable {

	/**
	 * Every column is not null, so a blank comment must be stored as text rather than null.
	 * Deleting the day_profile row cascades here when SQLite foreign keys are enabled.
	 */
	private final static String DATABASE_CREATE =
			"create table dp_days (_id integer primary key autoincrement, dp_id integer not null, dp_date_from integer not null, dp_date_to integer not null, date_comment text not null, FOREIGN KEY(dp_id) REFERENCES day_profile (_id) ON DELETE CASCADE);";
	
	@Override
	public String getTag() {
		return "DpDaysTable";
	}
	
	@Override
	public String getTableName() {
		return "dp_days";
	}

	@Override
	public String[] getColumns() {
		return new String[]{"_id", "dp_id", "dp_date_from", "dp_date_to", "date_comment"};
	}
	
	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE ;
	}
}
