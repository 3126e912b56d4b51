/*
 * Describes a SQLite table that pairs a lock id with a timestamp. Each row is the parent of rows
 * in the lock licenses table and is itself removed with its lock through a cascading foreign key.
 * Its upgrade creates the table for databases older than version 64.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_LockLicensesReadedOnTable;
import com.zenlelio.slprovider.Contract.I_LocksTable;

public class LockLicensesReadedOnTable extends AbstractDbTable implements I_LockLicensesReadedOnTable {
	/**
	 * Neither column is unique, so a lock can have any number of rows here.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LockLicensesReadedOnTable.TABLE_NAME + " ("
	+ I_LockLicensesReadedOnTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_LockLicensesReadedOnTable.COLUMN_LOCK_ID + " integer not null, "
	+ I_LockLicensesReadedOnTable.COLUMN_TIMESTAMP + " integer not null, "
	+ "FOREIGN KEY(" + COLUMN_LOCK_ID + ") REFERENCES "+ I_LocksTable.TABLE_NAME +" ("+ I_LocksTable.COLUMN_ID +") ON DELETE CASCADE);";

	@Override
	public String getTag() {		
		return "LockLicensesReadedOnTable";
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
				COLUMN_ID,
				COLUMN_LOCK_ID,
				COLUMN_TIMESTAMP
		};				
	}

	/**
	 * The threshold is 64, one below the hardware tables' 65. A database at version 64 therefore
	 * already has this table but still gains the hardware tables.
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
