/*
 * Defines smrt_cd_ar_transfers, whose rows each belong to one user_ar_transfers row and hold
 * medium ids, four level ids and a smartcode text.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_SmrtCdArTransfersTable;

public class SmrtCdArTransfersTable extends AbstractDbTable implements I_SmrtCdArTransfersTable{
	/**
	 * All columns except _id are NOT NULL; there is no unique constraint, so the same medium may
	 * appear in several rows, and deleting the parent user_ar_transfers row cascades here and on
	 * to smrt_cd_list_ar_transfers.
	 */
	private static final String DATABASE_CREATE = "create table smrt_cd_ar_transfers (" +
			"_id integer primary key autoincrement, " +
			"medium_id integer not null" + ", " +
			"user_ar_transfers_id integer not null" + ", " +
			"medium_random_id integer not null" + ", " +
			"level_1_id integer not null" + ", " +
			"level_2_id integer not null" + ", " +
			"level_3_id integer not null" + ", " +
			"level_4_id integer not null" + ", " +
			"smartcode text not null" + ", " +
			"FOREIGN KEY(user_ar_transfers_id) REFERENCES user_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	public SmrtCdArTransfersTable(){
		super();
	}

	@Override
	public String getTableName() {
		return "smrt_cd_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return SmrtCdArTransfersTable.class.getSimpleName();
	}
	
	@Override
	public String[] getColumns() {
		return new String[]{"_id","medium_id","user_ar_transfers_id","medium_random_id","level_1_id","level_2_id","level_3_id","level_4_id","smartcode"};
	}

}
