/*
 * Defines the table that records, for each transfer in ar_transfers2, one linked
 * wp_state_ar_transfers row and a nullable received_on_ts. The getters return the DDL, the name,
 * the columns and a log tag.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferWpArTransfersTable;

public class TransferWpArTransfersTable extends AbstractDbTable implements
		I_TransferWpArTransfersTable {
	/**
	 * The primary key on ar_transfer_id allows one row per transfer. Deleting either referenced
	 * row cascades to this table.
	 */
	private static final String DATABASE_CREATE = "create table transfer_wp_ar_transfers ("
			+ "ar_transfer_id integer primary key, wp_state_id integer not null, "
			+ "received_on_ts integer, "
			+ "FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, "
			+ "FOREIGN KEY(wp_state_id) REFERENCES wp_state_ar_transfers (_id) ON DELETE CASCADE, "
			+ "UNIQUE(ar_transfer_id,wp_state_id)"
			+ ");";

	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	public String getTableName() {
		return "transfer_wp_ar_transfers";
	}

	public String[] getColumns() {
		return new String[]{"ar_transfer_id", "wp_state_id", "received_on_ts"};
	}

	public String getTag() {
		return TAG;
	}

	private static final String TAG = TransferWpArTransfersTable.class
			.getSimpleName();
}
