/*
 * Defines transfer_dp_ar_transfers, tying an ar_transfers2 row to a dp_state_ar_transfers row plus
 * a nullable receive timestamp.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferDpArTransfersTable;

public class TransferDpArTransfersTable extends AbstractDbTable implements I_TransferDpArTransfersTable{
	/**
	 * Because ar_transfer_id alone is the primary key, a transfer can point at only one dp state;
	 * received_on_ts is the only nullable column, and deleting either parent row deletes this one.
	 */
	private static final String DATABASE_CREATE = "create table transfer_dp_ar_transfers (" +
			"ar_transfer_id integer primary key" + ", " +
			"dp_state_id integer not null" + ", " +
			"received_on_ts integer" + ", " +
			"FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY(dp_state_id) REFERENCES dp_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"UNIQUE(ar_transfer_id,dp_state_id)" + 
			");";
	
	public TransferDpArTransfersTable(){
		super();
	}

	@Override
	public String getTableName() {
		return "transfer_dp_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return TransferDpArTransfersTable.class.getSimpleName();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"ar_transfer_id","dp_state_id","received_on_ts"};
	}
}
