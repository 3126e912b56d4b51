/*
 * Describes the SQLite table xtrn_locks, where each lock belongs to one xtrn_mandant row and is
 * the parent that the three xtrn_key tables reference by lock_id. On an upgrade it also runs a
 * step that empties the table.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_XtrnLocksTable;

public class XtrnLocksTable extends AbstractDbTable implements I_XtrnLocksTable {
	
	/**
	 * Within one mandant, both name and random_id must be unique, while uid, update_file_frame and
	 * update_ts may stay NULL.
	 */
	private static final String DATABASE_CREATE = "create table " + "xtrn_locks" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "mandant_id" + " integer not null, "
			+ "random_id" + " integer not null, "
			+ "uid" + " integer, "
			+ "data_state_id" + " integer not null, "
			+ "name" + " text not null, "
			+ "update_file_frame" + " text, "
			+ "update_ts" + " integer, "
			+ "FOREIGN KEY(" + "mandant_id" + ") REFERENCES "
			+ "xtrn_mandant" + " (" + "_id" + ") ON DELETE CASCADE, "
			+ "UNIQUE (" + "mandant_id" + "," + "name" + "), "
			+ "UNIQUE (" + "mandant_id" + "," + "random_id" + ")"
			+ ");";

	
	@Override
	public String[] getColumns() {
		return new String[] { "_id", "mandant_id", "random_id", "uid", "data_state_id", "name",
				"update_file_frame", "update_ts" };
	}



	
	/**
	 * The base upgrade runs first and this step follows. The check tests for exactly 61, so an
	 * upgrade from 61 to 62 clears the table but an upgrade from 60 to 62 does not.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
		super.onUpgrade(db, oldVersion, newVersion, context);
		
		// When SQLite foreign-key enforcement is on, this delete cascades into the mifare, phablet
		// and smartcode rows that reference these locks.
		if (oldVersion == 61) {
			// Beim Upgrade von Version 61 werden alle Schlösser gelöscht.
			db.execSQL("DELETE FROM " + "xtrn_locks");
		}
	}
		

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTableName() {		
		return "xtrn_locks";
	}


	@Override
	public String getTag() {		
		return "XtrnLocksTable";
	}
}
