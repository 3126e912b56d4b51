/*
 * Describes the SQLite table of mandants, each with a unique name, timestamps, a state id and
 * optional password and certificate fields. Creating the table also adds a trigger that refuses an
 * insert whose certificate secret key or public key is already stored. The upgrade adds the
 * certificate columns and that trigger to databases at version 61.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_MandantTable;

public class MandantTable extends AbstractDbTable implements I_MandantTable {
	/**
	 * Only the name is unique at the table level; the certificate key checks live in the trigger.
	 * Every certificate column and the password may be null.
	 */
	private static final String CREATE_TABLE_STRING = "create table " + I_MandantTable.TABLE_NAME + " ("
			+ I_MandantTable.COLUMN_ID + " integer primary key autoincrement, "
			+ I_MandantTable.COLUMN_NAME + " text not null, "
			+ COLUMN_MANDANT_UID + " integer not null, "
			+ COLUMN_CREATED_ON + " integer not null, "
			+ COLUMN_DATA_LAST_MODIFIED + " integer not null, "
			+ COLUMN_DATA_STATE_ID + " integer not null, "		   
			+ I_MandantTable.COLUMN_PASSWORD + " integer, "		   
			+ I_MandantTable.COLUMN_CERT_SECRET_KEY + " text, "		   
			+ I_MandantTable.COLUMN_CERT_PUBLIC_KEY + " text, "
			+ I_MandantTable.COLUMN_CERT_SIGNATUR + " text, "
			+ I_MandantTable.COLUMN_CERT_DATA + " text, "
			+ "UNIQUE ("+ I_MandantTable.COLUMN_NAME +")" 
			+");";
	
	/**
	 * A NULL key makes the IN test yield NULL rather than true, so rows without keys pass and
	 * several of them may coexist. RAISE(ROLLBACK, ...) ends the whole surrounding transaction,
	 * not only this insert. The trigger fires on insert only, so updates are not checked.
	 */
	private static final String CREATE_BEFORE_INSERT_TRIGGER="CREATE TRIGGER " + TABLE_NAME + "_before_insert_trigger "
			+ "BEFORE INSERT ON " + TABLE_NAME + " " 
			+ "BEGIN "
			+ "SELECT CASE "	
			+ "WHEN new."+I_MandantTable.COLUMN_CERT_SECRET_KEY+" IN "
			+ "(SELECT "+I_MandantTable.COLUMN_CERT_SECRET_KEY+" FROM " + TABLE_NAME + ") "
			+ "THEN "
			+ "RAISE(ROLLBACK, 'Before insert: this certificate secret key is already inserted.') "
			+ "WHEN new."+I_MandantTable.COLUMN_CERT_PUBLIC_KEY+" IN "
			+ "(SELECT "+I_MandantTable.COLUMN_CERT_PUBLIC_KEY+" FROM " + TABLE_NAME + ") "
			+ "THEN "
			+ "RAISE(ROLLBACK, 'Before insert: this certificate public key is already inserted.') "
			+ "END; "
			+ "END;";	

	@Override
	public String getTag() {
		return "MandantTable";
	}

	@Override
	public String getCreateTableString() {
		return CREATE_TABLE_STRING;
	}

	/**
	 * The trigger is created after the inherited step because SQLite can only attach a trigger to
	 * a table that already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, Context context) {
		super.onCreate(db, context);
		db.execSQL(CREATE_BEFORE_INSERT_TRIGGER);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {		
		return new String[] {
			COLUMN_ID,
			COLUMN_NAME,
			COLUMN_MANDANT_UID,
			COLUMN_CREATED_ON,
			COLUMN_DATA_LAST_MODIFIED,
			COLUMN_DATA_STATE_ID,
			COLUMN_PASSWORD,
			COLUMN_CERT_SECRET_KEY, 
			COLUMN_CERT_PUBLIC_KEY, 
			COLUMN_CERT_SIGNATUR,
			COLUMN_CERT_DATA
		};				
	}

	/**
	 * The base upgrade runs first; before 61 it recreates the table with its trigger. The columns
	 * and trigger are added only when the old version is exactly 61, so a database coming from 62
	 * or later is expected to have them already.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context){
		super.onUpgrade(db, oldVersion, newVersion, context);
		// add the certificate columns and the trigger
		if(oldVersion == 61){
			Log.w(getTag(), "upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// The added columns are nullable text, so existing rows get NULL and still pass the
			// new trigger.
			add_text_column(db, COLUMN_CERT_SECRET_KEY);
			add_text_column(db, COLUMN_CERT_PUBLIC_KEY);
			add_text_column(db, COLUMN_CERT_SIGNATUR);
			add_text_column(db, COLUMN_CERT_DATA);
			// The trigger comes last because it reads the two key columns, which must exist first.
			db.execSQL(CREATE_BEFORE_INSERT_TRIGGER);
		}
	}

	/**
	 * The column is added as nullable text. SQLite would refuse a NOT NULL column added without a
	 * default.
	 */
	private void add_text_column(SQLiteDatabase db, String id) {
		db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s text;",TABLE_NAME, id));
	}
}
