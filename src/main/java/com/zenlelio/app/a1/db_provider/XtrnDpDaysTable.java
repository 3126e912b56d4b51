/*
 * Describes the SQLite table xtrn_dp_days, which holds dated entries, each with a required
 * comment, for one mandant.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_XtrnDpDaysTable;

public class XtrnDpDaysTable extends AbstractDbTable implements I_XtrnDpDaysTable {

	/**
	 * Because of the UNIQUE pair, a second plain insert for the same mandant_id and dp_date fails,
	 * and the cascade removes a mandant's days together with the mandant.
	 */
	private static final String CREATE_TABLE_STRING = "create table " + "xtrn_dp_days" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "mandant_id" + " integer not null, "
			+ "dp_date" + " integer not null, "
			+ "date_comment" + " text not null, "
			+ "FOREIGN KEY(" + "mandant_id" + ") REFERENCES " + "xtrn_mandant" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "mandant_id" + ", " + "dp_date" + ")"
			+ ");";
	

	@Override
	public String[] getColumns() {
		return new String[] { "_id", "mandant_id", "dp_date", "date_comment" };
	}



	@Override
	public String getCreateTableString() {		
		return CREATE_TABLE_STRING;
	}

	@Override
	public String getTableName() {
		return "xtrn_dp_days";
	}

	@Override
	public String getTag() {
		return "XtrnDpDaysTable";
	}
}
