/*
 * Describes a SQLite table of firmware type, id and version for each hardware info row, with its
 * create statement and column list. Its upgrade creates the table only for databases older than
 * version 65 and does nothing otherwise.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_LockCpuInfoTable;
import com.zenlelio.slprovider.Contract.I_LockHwInfoTable;

public class LockCpuInfoTable extends AbstractDbTable implements I_LockCpuInfoTable {
	/**
	 * The foreign key ties each row to an existing hardware info id, and ON DELETE CASCADE removes
	 * the row together with that parent. SQLite enforces this only when foreign key support is
	 * turned on for the connection.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LockCpuInfoTable.TABLE_NAME + " ("
	+ I_LockCpuInfoTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_LockCpuInfoTable.COLUMN_HW_INFO_ID + " integer not null, "
	+ COLUMN_FIRMWARE_TYPE + " integer not null, "
	+ COLUMN_FIRMWARE_ID + " integer not null, "
	+ I_LockCpuInfoTable.COLUMN_FIRMAWARE_VERSION + " integer not null, "		   
	+ "FOREIGN KEY(" + COLUMN_HW_INFO_ID + ") REFERENCES "+ I_LockHwInfoTable.TABLE_NAME+" ("+ I_LockHwInfoTable.COLUMN_ID +") ON DELETE CASCADE);";
	
	@Override
	public String getTag() {		
		return "LockCpuInfoTable";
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
			, COLUMN_HW_INFO_ID
			, COLUMN_FIRMWARE_TYPE
			, COLUMN_FIRMWARE_ID
			, COLUMN_FIRMAWARE_VERSION
			};				
	}
	
	/**
	 * From version 65 on the table is expected to exist already, so the create call is skipped.
	 */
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
