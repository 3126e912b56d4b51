/*
 * Defines transfer_code_ar_transfers, which ties a row of ar_transfers2 to a row of
 * code_state_ar_transfers with an optional receive timestamp.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferCodeArTransfersTable;

public class TransferCodeArTransfersTable extends AbstractDbTable implements I_TransferCodeArTransfersTable{

	/**
	 * ar_transfer_id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so each transfer
	 * has at most one row here; received_on_ts has no NOT NULL and may be null, and deleting
	 * either parent row cascades to this one.
	 */
	private static final String DATABASE_CREATE = "create table transfer_code_ar_transfers (" +
			"ar_transfer_id integer primary key" + ", " +
			"code_state_id integer not null" + ", " +
			"received_on_ts integer" + ", " +
			"FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY(code_state_id) REFERENCES code_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"UNIQUE(ar_transfer_id,code_state_id)" + 
			");";

	public TransferCodeArTransfersTable() {
		super();
	}

	@Override
	public String getTableName() {
		return "transfer_code_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return TransferCodeArTransfersTable.class.getSimpleName();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"ar_transfer_id","code_state_id","received_on_ts"};
	}
}
