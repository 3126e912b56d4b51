/*
 * Describes one SQLite table of integer flag, id and time columns. The class gives the shared
 * table base its create statement, name, tag and column list, and its upgrade rebuilds the table
 * according to the stored database version. Versions below 61 lose all rows. Versions 61 to 68
 * keep every row but reset the alarm flags to 0 by copying the rows to a temporary new_ table and
 * back. Version 69 and above are left as they are.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_Level1CnfArTransfersTable;

public class Level1CnfArTransfersTable extends AbstractDbTable implements I_Level1CnfArTransfersTable{
	/**
	 * Every column is not null and has no default, so each insert must supply all seven values.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_Level1CnfArTransfersTable.TABLE_NAME + " ("
	+ I_Level1CnfArTransfersTable.COLUMN_ID + " integer primary key autoincrement, "
	+ I_Level1CnfArTransfersTable.COLUMN_PERMANENT_FLAGS + " integer not null, "
	+ COLUMN_ALARM_FLAGS + " integer not null, " 
	+ I_Level1CnfArTransfersTable.COLUMN_NOTIFIC_FLAGS + " integer not null, "		   
	+ I_Level1CnfArTransfersTable.COLUMN_NTF_WP_ID + " integer not null, "
	+ I_Level1CnfArTransfersTable.COLUMN_OPENING_TIME + " integer not null, "
	+ I_Level1CnfArTransfersTable.COLUMN_CURRENT_ID_IN_TRANSFER + " integer not null);";
	
	@Override
	public String getTag() {	
		return "Level1CnfArTransfersTable";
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
		// A fresh array is built on each call, in the same order as the create statement.
		return new String[] {
				COLUMN_ID,
				COLUMN_PERMANENT_FLAGS,
				COLUMN_ALARM_FLAGS,
				COLUMN_NOTIFIC_FLAGS,
				COLUMN_NTF_WP_ID,
				COLUMN_OPENING_TIME,
				COLUMN_CURRENT_ID_IN_TRANSFER
				};
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion,
			Context context) 
	{
		// temporary table with a default value for the alarm flags
		String DATABASE_CREATE2
		= "create table new_" + I_Level1CnfArTransfersTable.TABLE_NAME + " ("
		+ I_Level1CnfArTransfersTable.COLUMN_ID + " integer primary key autoincrement, "
		+ I_Level1CnfArTransfersTable.COLUMN_PERMANENT_FLAGS + " integer not null, "
		+ COLUMN_ALARM_FLAGS + " integer not null default 0, " 
		+ I_Level1CnfArTransfersTable.COLUMN_NOTIFIC_FLAGS + " integer not null, "		   
		+ I_Level1CnfArTransfersTable.COLUMN_NTF_WP_ID + " integer not null, "
		+ I_Level1CnfArTransfersTable.COLUMN_OPENING_TIME + " integer not null, "
		+ I_Level1CnfArTransfersTable.COLUMN_CURRENT_ID_IN_TRANSFER + " integer not null);";	

		// For example, oldVersion 65 with newVersion 69 skips this branch and takes the rebuild
		// below. An oldVersion of 70 matches neither branch and changes nothing.
		if(oldVersion < 61){
			// really a new database
			Log.w(getTag(), "upgrading " + TABLE_NAME + " from version " 
					+ oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db, context);
		}else if(oldVersion<69){
			// version 69 needs an modified alarm_flags 
			db.execSQL(DATABASE_CREATE2);
			
			// The alarm flags column is left out of both lists, so the copy works whether or not
			// the old table has that column, and each copied row gets the default 0. Ids are
			// copied as they are, so rows that refer to them still match.
			db.execSQL("INSERT INTO new_"+ TABLE_NAME+ " ("
					+ COLUMN_ID + ", "
					+ COLUMN_PERMANENT_FLAGS + ", "
					+ COLUMN_NOTIFIC_FLAGS + ", "
					+ COLUMN_NTF_WP_ID + ", "
					+ COLUMN_OPENING_TIME + ", "
					+ COLUMN_CURRENT_ID_IN_TRANSFER
					+ ") "
					+ "SELECT " + COLUMN_ID + ", "
					+ COLUMN_PERMANENT_FLAGS + ", "
					+ COLUMN_NOTIFIC_FLAGS + ", "
					+ COLUMN_NTF_WP_ID + ", "
					+ COLUMN_OPENING_TIME + ", "
					+ COLUMN_CURRENT_ID_IN_TRANSFER
					+" FROM "+ TABLE_NAME +";");

			db.execSQL("drop table "+ TABLE_NAME +";");
			// Recreating the table from DATABASE_CREATE, rather than renaming new_, leaves the
			// alarm flags column without a default, as in a freshly created database.
			db.execSQL(DATABASE_CREATE);

			db.execSQL("INSERT INTO "+ TABLE_NAME+ " ("
					+ COLUMN_ID + ", "
					+ COLUMN_PERMANENT_FLAGS + ", "
					+ COLUMN_ALARM_FLAGS + ", "
					+ COLUMN_NOTIFIC_FLAGS + ", "
					+ COLUMN_NTF_WP_ID + ", "
					+ COLUMN_OPENING_TIME + ", "
					+ COLUMN_CURRENT_ID_IN_TRANSFER
					+ ") "
					+ "SELECT " + COLUMN_ID + ", "
					+ COLUMN_PERMANENT_FLAGS + ", "
					+ COLUMN_ALARM_FLAGS + ", "
					+ COLUMN_NOTIFIC_FLAGS + ", "
					+ COLUMN_NTF_WP_ID + ", "
					+ COLUMN_OPENING_TIME + ", "
					+ COLUMN_CURRENT_ID_IN_TRANSFER
					+" FROM new_"+ TABLE_NAME +";");

			// Dropping the helper table means no new_ table is left behind to clash with a later
			// create of the same name.
			db.execSQL("drop table new_"+ TABLE_NAME +";");
		}
	}

}
