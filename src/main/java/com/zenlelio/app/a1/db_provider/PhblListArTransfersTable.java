/*
 * Defines phbl_list_ar_transfers, a link table joining rows of phbl_state_ar_transfers to rows of
 * phbl_ar_transfers.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_PhblListArTransfersTable;

public class PhblListArTransfersTable extends AbstractDbTable implements I_PhblListArTransfersTable{
	
	/**
	 * There is no _id column: the pair (phbl_state_id, phbl_id) is the primary key, so each link
	 * is stored once and is removed when either parent row is deleted.
	 */
	private static final String DATABASE_CREATE = "create table phbl_list_ar_transfers (" +
			"phbl_state_id integer NOT NULL" + ", " +
			"phbl_id integer NOT NULL" + ", " +
			"PRIMARY KEY (phbl_state_id,phbl_id)" + ", " +
			"FOREIGN KEY (phbl_state_id) REFERENCES phbl_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY (phbl_id) REFERENCES phbl_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	public PhblListArTransfersTable() {
		super();
	}
	@Override
	public String getTableName() {
		return "phbl_list_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return PhblListArTransfersTable.class.getSimpleName();
	}

	/**
	 * getColumns lists just the two key columns, matching the create statement.
	 */
	@Override
	public String[] getColumns() {
		return new String[]{"phbl_state_id","phbl_id"};
	}

}
