/*
 * Defines the key_phablet table, holding at most one row per user, plus SQLite triggers that
 * reject duplicate installation ids and e-mail addresses within one mandant. onCreate builds the
 * table first and then its four triggers. onUpgrade runs the parent upgrade, then walks from
 * oldVersion through fixed steps: at 61 it resets rows and adds columns, at 62 it recreates the
 * installation-id triggers, and below 67 it recreates the e-mail triggers. Each trigger aborts
 * with RAISE(ROLLBACK), so a violating insert or update undoes the whole enclosing transaction,
 * not just the statement.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_KeyPhabletTable;

class KeyPhabletTable extends AbstractDbTable implements I_KeyPhabletTable {
	/**
	 * Before an insert, rejects a non-null, non-zero installation_id that already sits on a
	 * key_phablet row whose user shares the new user's mandant_id. Example: users 5 and 9 are both
	 * in mandant 2 and user 5's row holds 'abc'; inserting 'abc' for user 9 rolls back, while a
	 * user of mandant 3 may still use 'abc'.
	 */
	private static final String CREATE_BEFORE_INSERT_TRIGGER =
			"CREATE TRIGGER " +
			"key_phablet_before_insert_trigger BEFORE INSERT ON key_phablet " +
					"BEGIN " +
						"SELECT CASE " +
							"WHEN new.installation_id NOT NULL " +
							"AND new.installation_id != 0 " +
							"AND ((SELECT mandant_id FROM users WHERE _id==new.user_id) IN (SELECT mandant_id FROM users WHERE _id IN (SELECT user_id FROM key_phablet WHERE installation_id==new.installation_id))) " +
							"THEN RAISE(ROLLBACK, 'Before insert: this installation_id is already inserted and assigned by this mandant.') " +
						"END; " +
					"END;";
	
	/**
	 * Runs after the row exists, so the new row counts itself, and a count above 1 means another
	 * row of the same mandant has that e_mail. Empty strings are skipped by e_mail!='', and a NULL
	 * e_mail never matches ==, so it is never counted.
	 */
	private static final String CREATE_AFTER_INSERT_TRIGGER2 =
			"CREATE TRIGGER " +
			"key_phablet_after_insert_trigger AFTER INSERT ON key_phablet " +
					"BEGIN " +
						"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_phablet WHERE e_mail==new.e_mail AND e_mail!='' AND user_id IN (SELECT _id FROM users WHERE mandant_id==(SELECT mandant_id FROM users WHERE _id==new.user_id))) > 1)THEN RAISE(ROLLBACK, 'After Insert: this e_mail is already inserted.') " +
						"END; " +
					"END;";
	
	/**
	 * Applies the same mandant check as the insert trigger, but fires only when installation_id is
	 * named in an UPDATE.
	 */
	private static final String CREATE_BEFORE_UPDATE_INSTALLATION_ID_TRIGGER =
			"CREATE TRIGGER " +
			"key_phablet_before_update_installation_id_trigger BEFORE UPDATE OF installation_id ON key_phablet " +
					"BEGIN " +
						"SELECT CASE " +
							"WHEN new.installation_id NOT NULL " +
							"AND new.installation_id != 0 " +
							"AND ((SELECT mandant_id FROM users WHERE _id==new.user_id) IN (SELECT mandant_id FROM users WHERE _id IN (SELECT user_id FROM key_phablet WHERE installation_id==new.installation_id))) " +
							"THEN RAISE(ROLLBACK, 'Before insert: this installation_id is already inserted and assigned by this mandant.') " +
						"END; " +
					"END;";
	
	/**
	 * After an e_mail update, compares the rows carrying that non-empty e_mail with the distinct
	 * mandants among users whose medium_type is 3 and whose medium_id points at one of those rows.
	 * More rows than mandants rolls back. Example: two rows share an address and both link to
	 * users of mandant 4, giving 2 > 1, so the update fails.
	 */
	private static final String CREATE_AFTER_UPDATE_E_MAIL_TRIGGER =
			"CREATE TRIGGER " +
			"key_phablet_after_update_e_mail_trigger AFTER UPDATE OF e_mail ON key_phablet " +
					"BEGIN " +
						"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_phablet WHERE e_mail==new.e_mail AND e_mail!='') > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE medium_type==3 AND medium_id IN (SELECT _id FROM key_phablet WHERE e_mail==new.e_mail AND e_mail!='')))THEN RAISE(ROLLBACK, 'After Update: this e_mail is already inserted.') " +
						"END; " +
					"END;";
	
	private static final String CHECK_E_MAIL_AFTER_UPDATE="BEGIN " +
				"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_phablet WHERE e_mail==new.e_mail AND e_mail!='') > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE medium_type==3 AND medium_id IN (SELECT _id FROM key_phablet WHERE e_mail==new.e_mail AND e_mail!='')))THEN RAISE(ROLLBACK, 'After Update: this e_mail is already inserted.') " +
				"END; " +
			"END;";
	
	/**
	 * UNIQUE(user_id) allows one row per user, and the foreign key deletes the row with its user
	 * when SQLite foreign key enforcement is on.
	 */
	private static final String DATABASE_CREATE = 
			"create table key_phablet (" +
				"_id integer primary key autoincrement, " +
				"medium_id integer not null, " +
				"wait_on_android_id boolean not null, " +
				"installation_id text, " +
				"user_id integer not null, " +
				"e_mail text , " +
				"phone_nr text , " +
				"need_update boolean not null," +
				"ar_sended_on integer , " +
				"encryption_pswd text , " +
				"mandant_ar_sended_on integer , " +
				"mandant_ar_delivered_on integer , " +
				"mandant_ar_response_recived_on integer , " +
				"stp_public_key text, " +
				"cert_signatur text, " +
				"cert_data text, " +
				"FOREIGN KEY(user_id) REFERENCES users (_id) ON DELETE CASCADE, " +
				"UNIQUE (user_id)" +
			");";
	
	@Override
	public String getTableName() {
		return "key_phablet";
	}


	@Override
	public String[] getColumns() {
		// Lists all 16 columns in the order DATABASE_CREATE declares them.
		return new String[]{
				"_id", 
				"medium_id",
				"wait_on_android_id",
				"installation_id",
				"user_id", 
				"e_mail", 
				"phone_nr",
				"need_update", 
				"ar_sended_on", 
				"encryption_pswd", 
				"mandant_ar_sended_on", 
				"mandant_ar_delivered_on", 
				"mandant_ar_response_recived_on", 
				"stp_public_key",
				"cert_signatur",
				"cert_data"
		};
	}

	
	@Override
	public void onCreate(SQLiteDatabase database, Context context) {
		// The table must exist first, because SQLite rejects CREATE TRIGGER on a missing table.
		database.execSQL(getCreateTableString());
		database.execSQL(CREATE_BEFORE_INSERT_TRIGGER);
		database.execSQL(CREATE_AFTER_INSERT_TRIGGER2);
		database.execSQL(CREATE_BEFORE_UPDATE_INSTALLATION_ID_TRIGGER);
		database.execSQL(CREATE_AFTER_UPDATE_E_MAIL_TRIGGER);
	} 
			
					

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, Context context) {
		super.onUpgrade(database, oldVersion, newVersion, context);

    	// version is advanced after each step, so one call can chain the 61, 62 and below-67
    	// steps.
    	int version = oldVersion;

    	
    	if(version==61){
    		Log.w(getTag(), "upgrading database from version " + version + " to " + newVersion);
    		
    		// Has no WHERE clause, so every row loses its installation_id, is flagged as waiting
    		// and needing an update, and has both send timestamps set to 0.
    		String update_string = "UPDATE " + 
		    			getTableName() +
		    			" SET wait_on_android_id = 1" +
		    			", installation_id = NULL"+
	    				", need_update = 1"+
	    				", ar_sended_on = 0"+
	    				", mandant_ar_response_recived_on = 0";
    		database.execSQL(update_string);
    		// ALTER TABLE appends columns, so these three land at the end, in the same position
    		// DATABASE_CREATE gives them.
    		add_text_column(database, "stp_public_key");
    		add_text_column(database, "cert_signatur");
    		add_text_column(database, "cert_data");
    		
    		version++;
    	}
    	
    	if(version==62){
	    	Log.i(getTag(), "upgrading database from version " + version + " to " + newVersion);
	    	// CREATE TRIGGER fails if a trigger with that name exists, so each trigger is dropped
	    	// before it is recreated.
	    	database.execSQL("DROP TRIGGER IF EXISTS key_phablet_before_insert_trigger;");
	    	database.execSQL(CREATE_BEFORE_INSERT_TRIGGER);
	    	
	    	database.execSQL("DROP TRIGGER IF EXISTS key_phablet_before_update_installation_id_trigger");
	    	database.execSQL(CREATE_BEFORE_UPDATE_INSTALLATION_ID_TRIGGER);
	    	
	    	version++;    		
    	}
    	
    	// Runs for any version below 67, including databases that just passed the 61 and 62 steps.
    	// Dropping before creating lets the step repeat without error.
    	if(version < 67){
    		Log.i(getTag(), "upgrading database from version " + version + " to " + newVersion);
	    	
	    	
	    	database.execSQL("DROP TRIGGER IF EXISTS key_phablet_after_insert_trigger;");
	    	database.execSQL(CREATE_AFTER_INSERT_TRIGGER2);
	    	

			database.execSQL("DROP TRIGGER IF EXISTS key_phablet_after_update_e_mail_trigger;");
	    	database.execSQL(CREATE_AFTER_UPDATE_E_MAIL_TRIGGER);
    	}

	}
	
	/**
	 * Builds "ALTER TABLE key_phablet ADD COLUMN <name> text;" with the name unquoted, so it must
	 * be a plain identifier. If the column already exists, execSQL throws SQLException.
	 */
	private void add_text_column(SQLiteDatabase database, String columnName){
		String add_column_string = String.format(
        		"ALTER TABLE %s ADD COLUMN %s text;", 
        		getTableName(), columnName);
		database.execSQL(add_column_string);
	}
	

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}


	@Override
	public String getTag() {
		return "KeyPhabletTable";
	}

}
