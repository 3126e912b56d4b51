/*
 * Describes a SQLite table of license types, each tied to one row of the lock license readings
 * table and removed with that row by a cascading foreign key. Its upgrade creates the table only
 * for databases older than version 64, the same threshold as its parent table.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_LockLicensesReadedOnTable;
import com.zenlelio.slprovider.Contract.I_LockLicensesTable;

public class LockLicensesTable extends AbstractDbTable implements I_LockLicensesTable {
	/**
	 * The UNIQUE pair lets each reading hold a given license type only once, so inserting the same
	 * reading id and type again fails with a constraint error. For example, inserting (7, 2) twice
	 * fails, while (7, 3) or (8, 2) succeed.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LockLicensesTable.TABLE_NAME + " ("
	+ I_LockLicensesTable.COLUMN_ID + " integer primary key autoincrement, "
	+ COLUMN_READED_ON_LICENSES_ID + " integer not null, "
	+ COLUMN_LICENSE_TYPE + " integer not null, "		
	+ "FOREIGN KEY(" + COLUMN_READED_ON_LICENSES_ID + ") REFERENCES "+ I_LockLicensesReadedOnTable.TABLE_NAME +" ("+ I_LockLicensesReadedOnTable.COLUMN_ID +") ON DELETE CASCADE, "
	+ "UNIQUE ("+ COLUMN_READED_ON_LICENSES_ID + "," + COLUMN_LICENSE_TYPE +"));";
			
	@Override
	public String getTag() {		
		return "LockLicensesTable";
	}
		
	@Override
	public String getCreateTableString() {		
		return DATABASE_CREATE; 
	}
	
	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {		
		return new String[] {
			COLUMN_ID
			, COLUMN_READED_ON_LICENSES_ID 
			, COLUMN_LICENSE_TYPE 
			};				
	}

	/**
	 * Nothing is done for version 64 and above.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context){
		// the table is created for databases older than version 64
		if(oldVersion < 64){
			Log.i(getTag(), "upgrading database from version " + oldVersion + " to "
					+ newVersion);
			onCreate(db, context);
		}
	}	
}
