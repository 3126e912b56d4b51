/*
 * Defines transfer_l1_cnf_ar_transfers, tying an ar_transfers2 row to an l1_cnf_state_ar_transfers
 * row with a receive timestamp that may be null.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_TransferL1CnfArTransfersTable;

public class TransferL1CnfArTransfersTable extends AbstractDbTable implements I_TransferL1CnfArTransfersTable{
	/**
	 * ar_transfer_id is the primary key and a rowid alias, so there is one row per transfer and an
	 * insert with an existing ar_transfer_id fails; removing the transfer or the state row
	 * cascades to this row.
	 */
	private static final String DATABASE_CREATE = "create table transfer_l1_cnf_ar_transfers (" +
			"ar_transfer_id integer primary key" + ", " +
			"l1_cnf_state_id integer not null" + ", " +
			"received_on_ts integer" + ", " +
			"FOREIGN KEY(ar_transfer_id) REFERENCES ar_transfers2 (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY(l1_cnf_state_id) REFERENCES l1_cnf_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"UNIQUE(ar_transfer_id,l1_cnf_state_id)" + 
			");";
	
	public TransferL1CnfArTransfersTable(){
		super();
	}

	@Override
	public String getTableName() {
		return "transfer_l1_cnf_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return TransferL1CnfArTransfersTable.class.getSimpleName();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"ar_transfer_id","l1_cnf_state_id","received_on_ts"};
	}
}
