/*
 * Describes the SQLite table xtrn_mandant, which holds one row per mandant, made unique by
 * mandant_uid, and which the xtrn tables reference through mandant_id. On an upgrade from version
 * 61 it adds three certificate text columns to the existing table and then resets the status, flag
 * and random-id columns of every row.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_XtrnMandantTable;

public class XtrnMandantTable extends AbstractDbTable implements I_XtrnMandantTable {

	/**
	 * A new install gets the cert_* columns from this statement, while the version-61 upgrade adds
	 * them with ALTER TABLE instead.
	 */
	private static final String CREATE_TABLE_STRING = "create table " + "xtrn_mandant" + " ("
			+ "_id" + " integer primary key autoincrement, "
			+ "mandant_name" + " text not null, "
			+ "mandant_uid" + " integer not null, "
			+ "passwd" + " text not null, "
			+ "update_key" + " text, "
			+ "mar_recived_on" + " integer not null, "
			+ "mar_viewed" + " boolean not null, "
			+ "mar_response_sended_on" + " integer, "
			+ "mar_response_delivered_on" + " integer, "
			+ "lar_last_recived" + " integer, "
			+ "lar_state_id" + " integer, "
			+ "admin_tel_nr" + " text not null, "
			+ "admin_e_mail" + " text, "
			+ "notification_flags" + " integer, "
			+ "permanent_flags" + " integer, "
			+ "alarm_flags" + " integer, "
			+ "own_random_id" + " integer, " 
			+ "cert_authority_public_key" + " text, "
			+ "cert_signatur" + " text, "
			+ "cert_data" + " text, "
			+  "UNIQUE (" + "mandant_uid" + ")"
			+  ");";

	@Override
	public String[] getColumns() {
		return new String[] { "_id", "mandant_name", "mandant_uid", "passwd", "update_key",
				"mar_recived_on", "mar_viewed", "mar_response_sended_on", "mar_response_delivered_on", 
				"lar_last_recived", "lar_state_id", "admin_tel_nr", "admin_e_mail", "notification_flags",
				"permanent_flags", "alarm_flags", "own_random_id", "cert_authority_public_key",
				"cert_signatur", "cert_data" };
	}

	

	/**
	 * The base upgrade always runs first, and the branch below runs only when oldVersion is
	 * exactly 61.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
		super.onUpgrade(db, oldVersion, newVersion, context);
		
		if (oldVersion == 61) {					
			Log.w(getTag(), "upgrading database from version " + oldVersion + " to " + newVersion);
			
			// In SQLite, ALTER TABLE ADD COLUMN fails if the column already exists, so this step
			// needs a table without the certificate columns. Existing rows get NULL in each new
			// column.
			add_text_column(db, "cert_authority_public_key");
			add_text_column(db, "cert_signatur");
			add_text_column(db, "cert_data");
			
			// The UPDATE has no WHERE clause and so changes every mandant. mar_viewed is NOT NULL
			// and is set to 0 (false), the nullable timestamps and lar_state_id are cleared to
			// NULL, and the three flag columns and own_random_id are set to 0.
			db.execSQL(
					     "UPDATE " + "xtrn_mandant" + " SET " 
					     + "mar_viewed" + " = 0"   
					     + ", " + "mar_response_sended_on" + " = NULL"
					     + ", " + "mar_response_delivered_on" + " = NULL"
					     + ", " + "lar_last_recived" + " = NULL"
					     + ", " + "lar_state_id" + " = NULL"
					     + ", " + "notification_flags" + " = 0"
					     + ", " + "permanent_flags" + " = 0"
					     + ", " + "alarm_flags" + " = 0"
					     + ", " + "own_random_id" + " = 0"
					     );
		}
	}
	
	/**
	 * The column name is inserted into the SQL text without quoting, so callers pass only fixed
	 * literal names, and the added column's type is always text.
	 */
	private void add_text_column(SQLiteDatabase db, String colum_name) {
		db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s text;", "xtrn_mandant", colum_name));
	}


	@Override
	public String getCreateTableString() {
		return CREATE_TABLE_STRING;
	}

	@Override
	public String getTableName() {
		return "xtrn_mandant";
	}

	@Override
	public String getTag() {
		return "XtrnMandantTable";
	}
}
