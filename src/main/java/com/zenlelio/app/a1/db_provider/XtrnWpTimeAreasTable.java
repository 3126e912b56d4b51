/*
 * Describes the SQLite table xtrn_wp_timeareas, which holds per-mandant time ranges with a
 * weekdays value; ON DELETE CASCADE removes them together with their mandant.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnWpTimeAreasTable;

public class XtrnWpTimeAreasTable extends AbstractDbTable implements
		I_XtrnWpTimeAreasTable {

	/**
	 * As in xtrn_notifik_wp_timeareas, uniqueness covers the three time columns without
	 * mandant_id, so an insert that repeats an existing start_time, end_time and weekdays triple
	 * fails whichever mandant it belongs to.
	 */
	private static final String CREATE_TABLE_STRING = "create table " + "xtrn_wp_timeareas" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "mandant_id" + " integer not null, "
			+ "start_time" + " integer not null, "
			+ "end_time" + " integer not null, "
			+ "weekdays" + " integer not null, "
			+ "FOREIGN KEY(" + "mandant_id" + ") REFERENCES " 
			+ "xtrn_mandant" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "start_time" + ", " + "end_time" + ", " + "weekdays" + ")"
			+ ");";
		
	@Override
	public String[] getColumns() {
		return new String[] { "_id", "mandant_id", "start_time", "end_time", "weekdays" };
	}

	@Override
	public String getCreateTableString() {

		return CREATE_TABLE_STRING;
	}

	@Override
	public String getTableName() {

		return "xtrn_wp_timeareas";
	}

	@Override
	public String getTag() {
		return "XtrnWpTimeAreasTable";
	}

}
