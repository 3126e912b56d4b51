/*
 * Describes a SQLite table that records, for a lock id, when hardware information was requested
 * and whether it needs updating. The hardware info table points at these rows with a cascading
 * foreign key. Its upgrade creates the table only for databases older than version 65.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_LockHwInfoRequestTable;

public class LockHwInfoRequestTable extends AbstractDbTable implements I_LockHwInfoRequestTable {
	/**
	 * The lock id has no foreign key, so it is not checked against the locks table. SQLite has no
	 * real boolean type, so the flag is kept as a number such as 0 or 1.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LockHwInfoRequestTable.TABLE_NAME + " ("
	+ I_LockHwInfoRequestTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_LockHwInfoRequestTable.COLUMN_LOCK_ID + " integer not null, "
	+ COLUMN_REQUESTED_ON + " integer not null, "
	+ COLUMN_INFO_NEED_UPDATE + " boolean not null);";
	
	@Override
	public String getTag() {		
		return "LockHwInfoRequestTable";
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
			, COLUMN_LOCK_ID
			, COLUMN_REQUESTED_ON
			, COLUMN_INFO_NEED_UPDATE
			};				
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context){
		// the table is created for databases older than version 65
		if(oldVersion < 65){
			Log.i(getTag(), "upgrading database from version " + oldVersion + " to "
					+ newVersion);
			onCreate(db, context);
		}
	}	
}
