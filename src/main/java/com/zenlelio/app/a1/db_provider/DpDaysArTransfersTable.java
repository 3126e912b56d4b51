/*
 * Defines dp_tas_ar_transfers, rows holding start and end dates and a current_id_in_transfer for
 * one dp_ar_transfers entry. Only name, columns and schema are given to AbstractDbTable.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DpDaysArTransfersTable;

public class DpDaysArTransfersTable extends AbstractDbTable implements I_DpDaysArTransfersTable {

	/**
	 * The table name differs from the class name, and getTableName must return the same name used
	 * here. With SQLite foreign keys on, deleting a dp_ar_transfers row removes its rows here.
	 */
	private final static String DATABASE_CREATE =
			"create table dp_tas_ar_transfers (_id integer primary key autoincrement, dp_id integer not null, start_date integer not null, end_date integer not null, current_id_in_transfer integer not null, FOREIGN KEY(dp_id) REFERENCES dp_ar_transfers (_id) ON DELETE CASCADE);";
	
	@Override
	public String getTag() {
		return "DpDaysArTransfersTable";
	}
	
	@Override
	public String getTableName() {
		return "dp_tas_ar_transfers";
	}

	@Override
	public String[] getColumns() {
		return new String[]{"_id", "dp_id", "start_date", "end_date", "current_id_in_transfer"};
	}
	
	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE ;
	}
}
