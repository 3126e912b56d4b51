/*
 * Defines mfr_list_ar_transfers, a link table joining rows of mfr_state_ar_transfers to rows of
 * mfr_ar_transfers.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_MfrListArTransfersTable;

public class MfrListArTransfersTable extends AbstractDbTable implements I_MfrListArTransfersTable{
	
	/**
	 * The composite primary key stores each state and entry pair once, and deleting either
	 * referenced row removes the link through ON DELETE CASCADE.
	 */
	private static final String DATABASE_CREATE = "create table mfr_list_ar_transfers (" +
			"mfr_state_id integer NOT NULL" + ", " +
			"mfr_id integer NOT NULL" + ", " +
			"PRIMARY KEY (mfr_state_id,mfr_id)" + ", " +
			"FOREIGN KEY (mfr_state_id) REFERENCES mfr_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY (mfr_id) REFERENCES mfr_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	public MfrListArTransfersTable() {
		super();
	}
	@Override
	public String getTableName() {
		return "mfr_list_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return MfrListArTransfersTable.class.getSimpleName();
	}

	/**
	 * Only the two key columns exist, in the same order as the create statement; there is no _id.
	 */
	@Override
	public String[] getColumns() {
		return new String[]{"mfr_state_id","mfr_id"};
	}

}
