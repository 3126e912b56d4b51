/*
 * Defines key_qr_code_phablet, which stores one private key for a key_phablet row under the same
 * _id and is deleted along with that row. Upgrading from any version below 68 builds the table
 * through onCreate.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_KeyQrCodePhabletTable;

public class KeyQrCodePhabletTable extends AbstractDbTable implements I_KeyQrCodePhabletTable {
	
	/**
	 * _id serves as both primary key and foreign key to key_phablet, so each key_phablet row has
	 * at most one private key.
	 */
	private static final String DATABASE_CREATE = 
			"create table key_qr_code_phablet (" +
				"_id integer primary key, " +
				"stp_private_key text not null, " +
				"FOREIGN KEY(_id) REFERENCES key_phablet (_id) ON DELETE CASCADE" +
			");";
	
	@Override
	public String getTableName() {
		return "key_qr_code_phablet";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"_id", 
				"stp_private_key"
		};

	}


	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, Context context) {
		
    	int version = oldVersion;

    	// Any database older than 68 gets the table built here, and no other upgrade step follows.
    	if (version < 68){
    		Log.i(getTag(), "upgrading database from version " + version + " to " + newVersion);
    		onCreate(database, context);
    	}

	}
	

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}


	@Override
	public String getTag() {
		return "KeyQrCodePhabletTable";
	}

}
