/*
 * Describes the SQL table that ties each row of ar_transfers2 to a row of
 * l2_cnf_state_ar_transfers and keeps a nullable received_on_ts. Callers get its DDL, table name,
 * columns and log tag through the getters.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferL2CnfArTransfersTable;

public class TransferL2CnfArTransfersTable extends AbstractDbTable implements
		I_TransferL2CnfArTransfersTable {
	/**
	 * Because ar_transfer_id is the primary key, a transfer can have at most one row here.
	 * Deleting the referenced transfer or state row deletes this row as well.
	 */
	private static final String DATABASE_CREATE = "create table transfer_l2_cnf_ar_transfers ("
			+ "ar_transfer_id integer primary key, l2_cnf_state_id integer not null, "
			+ "received_on_ts integer, "
			+ "FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, "
			+ "FOREIGN KEY(l2_cnf_state_id) REFERENCES l2_cnf_state_ar_transfers (_id) ON DELETE CASCADE, "
			+ "UNIQUE(ar_transfer_id,l2_cnf_state_id)"
			+ ");";

	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	public String getTableName() {
		return "transfer_l2_cnf_ar_transfers";
	}

	public String[] getColumns() {
		return new String[]{"ar_transfer_id", "l2_cnf_state_id", "received_on_ts"};
	}

	public String getTag() {
		return TAG;
	}

	private static final String TAG = TransferL2CnfArTransfersTable.class
			.getSimpleName();
}
