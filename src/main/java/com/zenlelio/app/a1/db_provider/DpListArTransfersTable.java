/*
 * Defines dp_list_ar_transfers, a link table joining dp_state_ar_transfers rows to dp_ar_transfers
 * rows. It gives name, columns and schema to AbstractDbTable.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DpListArTransfersTable;

public class DpListArTransfersTable extends AbstractDbTable implements I_DpListArTransfersTable {

	/**
	 * There is no _id column: the pair (dp_state_id, ar_dp_id) is the primary key, so each link is
	 * stored once and a repeated pair is rejected. Deleting either side cascades here when SQLite
	 * foreign keys are on.
	 */
	private final static String DATABASE_CREATE =
			"create table dp_list_ar_transfers (dp_state_id integer NOT NULL, ar_dp_id integer NOT NULL, PRIMARY KEY (dp_state_id,ar_dp_id), FOREIGN KEY (dp_state_id) REFERENCES dp_state_ar_transfers (_id) ON DELETE CASCADE, FOREIGN KEY (ar_dp_id) REFERENCES dp_ar_transfers (_id) ON DELETE CASCADE);";
	
	@Override
	public String getTag() {
		return "DpListArTransfersTable";
	}
	
	@Override
	public String getTableName() {
		return "dp_list_ar_transfers";
	}

	@Override
	public String[] getColumns() {
		return new String[]{"dp_state_id", "ar_dp_id"};
	}
	
	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE ;
	}
}
