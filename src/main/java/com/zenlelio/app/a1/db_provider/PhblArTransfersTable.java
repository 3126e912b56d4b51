/*
 * Defines phbl_ar_transfers, whose rows each hang off one user_ar_transfers row and carry medium
 * ids, four level ids, a phone number and an installation id.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_PhblArTransfersTable;

public class PhblArTransfersTable extends AbstractDbTable implements I_PhblArTransfersTable{
	/**
	 * Every column is NOT NULL, so an insert must supply all nine values besides _id; only
	 * user_ar_transfers_id has a foreign key, and deleting that parent removes these rows and, by
	 * the cascade in phbl_list_ar_transfers, their list links.
	 */
	private static final String DATABASE_CREATE = "create table phbl_ar_transfers (" +
			"_id integer primary key autoincrement, " +
			"medium_id integer not null" + ", " +
			"user_ar_transfers_id integer not null" + ", " +
			"medium_random_id integer not null" + ", " +
			"level_1_id integer not null" + ", " +
			"level_2_id integer not null" + ", " +
			"level_3_id integer not null" + ", " +
			"level_4_id integer not null" + ", " +
			"phone_nr text not null" + ", " +
			"installation_id text not null" + ", " +
			"FOREIGN KEY(user_ar_transfers_id) REFERENCES user_ar_transfers (_id) ON DELETE CASCADE" +
			");";
	
	public PhblArTransfersTable(){
		super();
	}

	@Override
	public String getTableName() {
		return "phbl_ar_transfers";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}
	
	@Override
	public String getTag() {
		return PhblArTransfersTable.class.getSimpleName();
	}
	
	@Override
	public String[] getColumns() {
		return new String[]{"_id","medium_id","user_ar_transfers_id","medium_random_id","level_1_id","level_2_id","level_3_id","level_4_id","phone_nr","installation_id"};
	}

}
