/*
 * Describes the SQLite table of locks, each belonging to a mandant and typed by rows of the device
 * type and device usage tables, and migrates it between schema versions. Below 61 the table is
 * dropped and recreated empty. From 61 to 68 every row is kept and three columns are added by
 * copying through a temporary new_ table and back. Version 69 and above are left unchanged. Lock
 * license readings refer to this table by id, and the copies keep those ids by carrying the id
 * column across.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DeviceTypesTable;
import com.zenlelio.slprovider.Contract.I_DeviceUsageTable;
import com.zenlelio.slprovider.Contract.I_LocksTable;
import com.zenlelio.slprovider.Contract.I_MandantTable;

public class LocksTable extends AbstractDbTable implements I_LocksTable {
	/**
	 * Names and random ids are unique only within a mandant: two mandants may each have a lock
	 * with the same name, but one mandant may not have two. Deleting a mandant cascades to its
	 * locks. The device type and usage keys have no ON DELETE action, so under enforcement they
	 * only require the referenced rows to exist. UID is the only nullable column, and the SAP API
	 * version falls back to -1 when omitted.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_LocksTable.TABLE_NAME + " ("
	+ I_LocksTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_LocksTable.COLUMN_MANDANT_ID + " integer not null, "
	+ I_LocksTable.COLUMN_RANDOM_ID + " integer not null, "
	+ I_LocksTable.COLUMN_UID + " integer, "
	+ I_LocksTable.COLUMN_NAME + " text not null, "		   
	+ I_LocksTable.COLUMN_OPEN_TIME + " integer not null, "
	+ I_LocksTable.COLUMN_IS_INITIALIZED + " boolean not null, "
	+ I_LocksTable.COLUMN_NEED_UPDATE + " boolean not null, "
	+ I_LocksTable.COLUMN_DEVICE_TYPE+ " integer not null, "
	+ I_LocksTable.COLUMN_DEVICE_USAGE+ " integer not null, "
	+ I_LocksTable.COLUMN_SAP_API_VERSION+ " integer not null default -1, "
	+ "FOREIGN KEY(" + I_LocksTable.COLUMN_MANDANT_ID + ") REFERENCES "+ I_MandantTable.TABLE_NAME +" ("+ I_MandantTable.COLUMN_ID +") ON DELETE CASCADE, "
	+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_TYPE + ") REFERENCES "+ I_DeviceTypesTable.TABLE_NAME +" ("+ I_DeviceTypesTable.COLUMN_ID +"), "
	+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_USAGE + ") REFERENCES "+ I_DeviceUsageTable.TABLE_NAME +" ("+ I_DeviceUsageTable.COLUMN_ID +"), "		   
	+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_NAME+")" + ", "		
	+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_RANDOM_ID+")" 
	+ ");";
			
	@Override
	public String getTag() {		
		return "LocksTable";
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
		// Same order as the create statement.
		return new String[] {
			COLUMN_ID,
			COLUMN_MANDANT_ID,
			COLUMN_RANDOM_ID,
			COLUMN_UID,
			COLUMN_NAME,
			COLUMN_OPEN_TIME,
			COLUMN_IS_INITIALIZED,
			COLUMN_NEED_UPDATE,
			COLUMN_DEVICE_TYPE,
			COLUMN_DEVICE_USAGE,
			COLUMN_SAP_API_VERSION
			};				
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context){		
		// For example, oldVersion 60 goes here and loses all rows, 61 through 68 take the copy
		// branch, and 69 or later falls through both.
		if(oldVersion < 61){
			// really a new database
			Log.w(getTag(), "upgrading " + TABLE_NAME + " from version " 
					+ oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db, context);
		
		}else if(oldVersion < 69){
			// add the device type, device usage and sap api version columns
			Log.i(getTag(), "upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// This local variable shadows the class field of the same name. Inside this branch,
			// DATABASE_CREATE means the temporary new_ table, whose defaults 1 and 3 fill the
			// device type and usage of copied rows.
			String DATABASE_CREATE
			= "create table new_" + I_LocksTable.TABLE_NAME + " ("
			+ I_LocksTable.COLUMN_ID + " integer primary key autoincrement, "
			+ I_LocksTable.COLUMN_MANDANT_ID + " integer not null, "
			+ I_LocksTable.COLUMN_RANDOM_ID + " integer not null, "
			+ I_LocksTable.COLUMN_UID + " integer, "
			+ I_LocksTable.COLUMN_NAME + " text not null, "		   
			+ I_LocksTable.COLUMN_OPEN_TIME + " integer not null, "
			+ I_LocksTable.COLUMN_IS_INITIALIZED + " boolean not null, "
			+ I_LocksTable.COLUMN_NEED_UPDATE + " boolean not null, "
			+ I_LocksTable.COLUMN_DEVICE_TYPE+ " integer not null default 1, "
			+ I_LocksTable.COLUMN_DEVICE_USAGE+ " integer not null default 3, "
			+ I_LocksTable.COLUMN_SAP_API_VERSION+ " integer not null default -1, "
			+ "FOREIGN KEY(" + I_LocksTable.COLUMN_MANDANT_ID + ") REFERENCES "+ I_MandantTable.TABLE_NAME +" ("+ I_MandantTable.COLUMN_ID +") ON DELETE CASCADE, "
			+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_TYPE + ") REFERENCES "+ I_DeviceTypesTable.TABLE_NAME +" ("+ I_DeviceTypesTable.COLUMN_ID +"), "
			+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_USAGE + ") REFERENCES "+ I_DeviceUsageTable.TABLE_NAME +" ("+ I_DeviceUsageTable.COLUMN_ID +"), "		   
			+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_NAME+")" + ", "		
			+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_RANDOM_ID+")" 
			+ ");";

			db.execSQL(DATABASE_CREATE);
			// Only the eight older columns are copied, so each old row gets device type 1, device
			// usage 3 and SAP API version -1. A row with id 5 keeps id 5.
			db.execSQL("INSERT INTO new_"+ TABLE_NAME+ " ("
					+ COLUMN_ID + ", "
					+ COLUMN_MANDANT_ID + ", "
					+ COLUMN_RANDOM_ID + ", "
					+ COLUMN_UID + ", "
					+ COLUMN_NAME + ", "		   
					+ COLUMN_OPEN_TIME + ", "
					+ COLUMN_IS_INITIALIZED + ", "
					+ COLUMN_NEED_UPDATE
					+ ") "
					+ "SELECT " + COLUMN_ID + ", "
					+ COLUMN_MANDANT_ID + ", "
					+ COLUMN_RANDOM_ID + ", "
					+ COLUMN_UID + ", "
					+ COLUMN_NAME + ", "		   
					+ COLUMN_OPEN_TIME + ", "
					+ COLUMN_IS_INITIALIZED + ", "
					+ COLUMN_NEED_UPDATE
					+" FROM "+ TABLE_NAME +";");

			// The old table must be gone before the final table can be created under the same
			// name.
			db.execSQL("drop table "+ TABLE_NAME +";");

			// This statement spells out the same schema as the class field, which the local
			// variable hides here. Device type and usage again have no default, so later inserts
			// must supply them. Keep this text in step with the field whenever the schema changes.
			db.execSQL("create table "+ TABLE_NAME + " ("
					+ I_LocksTable.COLUMN_ID + " integer primary key autoincrement, "
					+ I_LocksTable.COLUMN_MANDANT_ID + " integer not null, "
					+ I_LocksTable.COLUMN_RANDOM_ID + " integer not null, "
					+ I_LocksTable.COLUMN_UID + " integer, "
					+ I_LocksTable.COLUMN_NAME + " text not null, "		   
					+ I_LocksTable.COLUMN_OPEN_TIME + " integer not null, "
					+ I_LocksTable.COLUMN_IS_INITIALIZED + " boolean not null, "
					+ I_LocksTable.COLUMN_NEED_UPDATE + " boolean not null, "
					+ I_LocksTable.COLUMN_DEVICE_TYPE+ " integer not null, "
					+ I_LocksTable.COLUMN_DEVICE_USAGE+ " integer not null, "
					+ I_LocksTable.COLUMN_SAP_API_VERSION+ " integer not null default -1, "
					+ "FOREIGN KEY(" + I_LocksTable.COLUMN_MANDANT_ID + ") REFERENCES "+ I_MandantTable.TABLE_NAME +" ("+ I_MandantTable.COLUMN_ID +") ON DELETE CASCADE, "
					+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_TYPE + ") REFERENCES "+ I_DeviceTypesTable.TABLE_NAME +" ("+ I_DeviceTypesTable.COLUMN_ID +"), "
					+ "FOREIGN KEY(" + I_LocksTable.COLUMN_DEVICE_USAGE + ") REFERENCES "+ I_DeviceUsageTable.TABLE_NAME +" ("+ I_DeviceUsageTable.COLUMN_ID +"), "		   
					+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_NAME+")" + ", "		
					+ "UNIQUE ("+ COLUMN_MANDANT_ID+","+COLUMN_RANDOM_ID+")" 
					+ ");");

			// All eleven columns are copied back, carrying the defaults filled in by the first
			// copy into the final table.
			db.execSQL("INSERT INTO "+ TABLE_NAME +" ("
					+ COLUMN_ID + ", "
					+ COLUMN_MANDANT_ID + ", "
					+ COLUMN_RANDOM_ID + ", "
					+ COLUMN_UID + ", "
					+ COLUMN_NAME + ", "		   
					+ COLUMN_OPEN_TIME + ", "
					+ COLUMN_IS_INITIALIZED + ", "
					+ COLUMN_NEED_UPDATE + ", "
					+ COLUMN_DEVICE_TYPE + ", "
					+ COLUMN_DEVICE_USAGE + ", "
					+ COLUMN_SAP_API_VERSION	
					+ ") "
					+ "SELECT " + COLUMN_ID + ", "
					+ COLUMN_MANDANT_ID + ", "
					+ COLUMN_RANDOM_ID + ", "
					+ COLUMN_UID + ", "
					+ COLUMN_NAME + ", "		   
					+ COLUMN_OPEN_TIME + ", "
					+ COLUMN_IS_INITIALIZED + ", "
					+ COLUMN_NEED_UPDATE + ", "
					+ COLUMN_DEVICE_TYPE + ", "
					+ COLUMN_DEVICE_USAGE + ", "
					+ COLUMN_SAP_API_VERSION					
					+ " FROM new_"+ TABLE_NAME +";");

			// Dropping the helper table leaves only the final locks table, with no new_ table left
			// to clash with a later create.
			db.execSQL("drop table new_"+ TABLE_NAME +";");

		}
	}	
}
