/*
 * Describes the SQLite table xtrn_notifik_wp_timeareas, which holds time ranges with a weekdays
 * value per mandant, in the same layout as XtrnWpTimeAreasTable but under its own table name.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnNotifikWpTimeAreasTable;

public class XtrnNotifikWpTimeAreasTable extends AbstractDbTable implements
	I_XtrnNotifikWpTimeAreasTable
	{
		/**
		 * The constraint leaves out mandant_id, so a second mandant cannot store a start_time,
		 * end_time and weekdays triple that another mandant already has, and rows are removed with
		 * their mandant.
		 */
		private static final String CREATE_TABLE_STRING = "create table " + "xtrn_notifik_wp_timeareas" + " ("
				+ "_id" + " integer primary key autoincrement, "
				+ "mandant_id" + " integer not null, "
				+ "start_time" + " integer not null, "
				+ "end_time" + " integer not null, "
				+ "weekdays" + " integer not null, "
				+ "FOREIGN KEY(" + "mandant_id" + ") REFERENCES "
				+ "xtrn_mandant" + " (" + "_id" + ") ON DELETE CASCADE, "
				// Jeder Zeitbereich wird nur einmal eingetragen
				// -> unique (start_time, end_time, weekdays)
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
			return "xtrn_notifik_wp_timeareas";
		}

		@Override
		public String getTag() {
			return "XtrnNotifikWpTimeAreasTable";
		}
}
