/*
 * Describes a SQLite table of board, assembly and CPU identifiers for one hardware info request,
 * with its create statement, column list and an upgrade that adds it to databases older than
 * version 65. Its rows sit in the middle of a cascade chain: deleting a request removes its
 * hardware info rows, and those in turn remove their CPU info rows. This holds only while foreign
 * key enforcement is on.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_LockHwInfoRequestTable;
import com.zenlelio.slprovider.Contract.I_LockHwInfoTable;

public class LockHwInfoTable extends AbstractDbTable implements I_LockHwInfoTable {
	/**
	 * Only the two CPU columns accept null, so a row can be stored without CPU details; every
	 * other identifier must be given on insert.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LockHwInfoTable.TABLE_NAME + " ("
	+ I_LockHwInfoTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_LockHwInfoTable.COLUMN_REQUEST_ID + " integer not null, "
	+ COLUMN_ASSEMBLY_VARIANT_ID + " integer not null, "
	+ COLUMN_PCB_ID + " integer not null, "
	+ I_LockHwInfoTable.COLUMN_PCB_UID + " integer not null, "		
	+ I_LockHwInfoTable.COLUMN_PCB_ASSEMBLY_VARIANT_ID + " integer not null, "		   
	+ I_LockHwInfoTable.COLUMN_PCB_ASSEMBLY_PROCESS_ID + " integer not null, "
	+ I_LockHwInfoTable.COLUMN_ASSEMBLY_BATCH_ID + " integer not null, "
	+ I_LockHwInfoTable.COLUMN_ASSEMBLY_MANUFACTURER_ID + " integer not null, "
	+ COLUMN_CPU_ID + " integer, "
	+ I_LockHwInfoTable.COLUMN_CPU_UID + " integer, "		   
	+ "FOREIGN KEY(" + COLUMN_REQUEST_ID + ") REFERENCES "+ I_LockHwInfoRequestTable.TABLE_NAME+" ("+ I_LockHwInfoRequestTable.COLUMN_ID +") ON DELETE CASCADE);";
	
	@Override
	public String getTag() {		
		return "LockHwInfoTable";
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
		// Order matches the create statement, with the nullable CPU columns last.
		return new String[] {
			COLUMN_ID
			, COLUMN_REQUEST_ID
			, COLUMN_ASSEMBLY_VARIANT_ID
			, COLUMN_PCB_ID
			, COLUMN_PCB_UID
			, COLUMN_PCB_ASSEMBLY_VARIANT_ID
			, COLUMN_PCB_ASSEMBLY_PROCESS_ID
			, COLUMN_ASSEMBLY_BATCH_ID
			, COLUMN_ASSEMBLY_MANUFACTURER_ID
			, COLUMN_CPU_ID
			, COLUMN_CPU_UID
			};				
	}
	
	/**
	 * Databases at version 65 or later are expected to have the table, so they are left untouched.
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
