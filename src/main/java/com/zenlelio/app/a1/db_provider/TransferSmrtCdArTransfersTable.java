/*
 * Supplies the CREATE statement, name and columns of the table that pairs each transfer in
 * ar_transfers2 with a smrt_cd_state_ar_transfers row and an optional received_on_ts timestamp
 * value.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferSmrtCdArTransfersTable;

public class TransferSmrtCdArTransfersTable extends AbstractDbTable implements
		I_TransferSmrtCdArTransfersTable {
	/**
	 * ar_transfer_id is the primary key, so each transfer maps to a single smrt_cd_state_id. A row
	 * disappears when its parent transfer or state row is deleted.
	 */
	private static final String DATABASE_CREATE = "create table transfer_smrt_cd_ar_transfers ("
			+ "ar_transfer_id integer primary key, smrt_cd_state_id integer not null, "
			+ "received_on_ts integer, "
			+ "FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, "
			+ "FOREIGN KEY(smrt_cd_state_id) REFERENCES smrt_cd_state_ar_transfers (_id) ON DELETE CASCADE, "
			+ "UNIQUE(ar_transfer_id,smrt_cd_state_id)"
			+ ");";

	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	public String getTableName() {
		return "transfer_smrt_cd_ar_transfers";
	}

	public String[] getColumns() {
		// The order here matches the column order in DATABASE_CREATE.
		return new String[]{"ar_transfer_id", "smrt_cd_state_id", "received_on_ts"};
	}

	public String getTag() {
		return TAG;
	}

	private static final String TAG = TransferSmrtCdArTransfersTable.class
			.getSimpleName();
}
