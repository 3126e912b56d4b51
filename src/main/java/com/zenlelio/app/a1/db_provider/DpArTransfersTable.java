/*
 * Defines dp_ar_transfers, rows pairing a dp_id with a required dp_name, whose _id the other
 * transfer tables reference. It supplies only name, columns and schema to AbstractDbTable.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DpArTransfersTable;

public class DpArTransfersTable extends AbstractDbTable implements I_DpArTransfersTable {

	private final static String DATABASE_CREATE =
			"create table dp_ar_transfers (_id integer primary key autoincrement, dp_id integer not null, dp_name text not null);";
	
	@Override
	public String getTag() {
		return "DpArTransfersTable";
	}
	
	@Override
	public String getTableName() {
		return "dp_ar_transfers";
	}

	@Override
	public String[] getColumns() {
		// Same order as the columns in DATABASE_CREATE.
		return new String[]{"_id", "dp_id", "dp_name"};
	}
	
	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE ;
	}
}
