/*
 * Defines smrt_cd_list_ar_transfers, a link table joining rows of smrt_cd_state_ar_transfers to
 * rows of smrt_cd_ar_transfers.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_SmrtCdListArTransfersTable;

public class SmrtCdListArTransfersTable extends AbstractDbTable implements I_SmrtCdListArTransfersTable{
	/**
	 * The two ids form the primary key, so a pair is linked once; removing either parent row
	 * deletes the link through ON DELETE CASCADE.
	 */
	private static final String DATABASE_CREATE = "create table smrt_cd_list_ar_transfers (" +
			"smrt_cd_state_id integer NOT NULL" + ", " +
			"smrt_cd_id integer NOT NULL" + ", " +
			"PRIMARY KEY (smrt_cd_state_id,smrt_cd_id)" + ", " +
			"FOREIGN KEY (smrt_cd_state_id) REFERENCES smrt_cd_state_ar_transfers (_id) ON DELETE CASCADE, " +
			"FOREIGN KEY (smrt_cd_id) REFERENCES smrt_cd_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	
	public SmrtCdListArTransfersTable() {
		super();
	}

	@Override
	public String getTableName() {
		return "smrt_cd_list_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return SmrtCdListArTransfersTable.class.getSimpleName();
	}
	
	/**
	 * Only the two key columns exist; there is no _id.
	 */
	@Override
	public String[] getColumns() {
		return new String[]{"smrt_cd_state_id","smrt_cd_id"};
	}

}
