/*
 * Defines the mif_config_keys table, a list of unique key names, and seeds it with its fixed rows
 * when the database is created. onCreate runs the create statement from getCreateTableString and
 * then inserts twenty keys: eleven read from string resources through the Context and nine written
 * as literals. The _key column is the parent key that mif_configs.key refers to. When foreign keys
 * are enforced, a key stored in mif_configs must already be one of these rows.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;

public class MfrConfigKeysTable extends AbstractDbTable implements I_MfrConfigKeysTable{
	/**
	 * UNIQUE (_key) lets _key serve as the foreign key target of mif_configs and makes a second
	 * insert of the same name fail, so every seeded key must be distinct.
	 */
	private static final String DATABASE_CREATE = "create table mif_config_keys (" +
			"_id integer primary key autoincrement, " +
			"_key text not null" + ", " +
			"UNIQUE (_key)" +
			");";
	
	
	public MfrConfigKeysTable(){
		super();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, Context context) {
		// The table must exist before the seed inserts below; each insert names only _key, so _id
		// is assigned by autoincrement in insert order.
		database.execSQL(getCreateTableString());
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY_ENABLE) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER_ENABLE) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.DYNAMUC_APP_NUMBER_ENABLE) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.MAD_ENABLE) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.MAD_VORENAME) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.MAD_NAME) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.MAD_GENDER) + "')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('" + context.getString(I_MfrConfigKeysTable.MAD_OTHERS) + "')");
		// revision ids, hashes and salt of the stored configurations
		database.execSQL("insert into " + getTableName() + "(_key) values ('master_cnf_rev_id')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('master_cnf_last_hash')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('sloxx_cnf_rev_id')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('sloxx_cnf_crypto_key_salt')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('sloxx_cnf_last_hash')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('mad_cnf_rev_id')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('mad_cnf_last_hash')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('trnsp_cng_rev_id')");
		database.execSQL("insert into " + getTableName() + "(_key) values ('trnsp_cnf_last_hash')");
	
	}

	/**
	 * This name must match the one in DATABASE_CREATE, since the seed inserts in onCreate build
	 * their SQL from getTableName.
	 */
	@Override
	public String getTableName() {
		return "mif_config_keys";
	}
	
	@Override
	public String getTag() {
		return MfrConfigKeysTable.class.getSimpleName();
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String[] getColumns() {
		return new String[]{"_id","_key"};
	}
	
}
