/*
 * Defines key_smartcode, holding one code per user, plus two triggers that roll back a code
 * already held within the same mandant. The insert trigger counts matching codes among users of
 * the new user's mandant. The update trigger fires only when code changes, and fails if the rows
 * with that code outnumber the distinct mandants holding it. onCreate creates the table before
 * both triggers.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_KeySmartcodeTable;

class KeySmartcodeTable extends AbstractDbTable implements I_KeySmartcodeTable{
	
	/**
	 * The count includes the new row, so a result above 1 means another user of the same mandant
	 * holds the code. Example: user 7 of mandant 1 has 'X1'; inserting 'X1' for user 8 of mandant
	 * 1 counts 2 and rolls back.
	 */
	private static final String CREATE_AFTER_INSERT_TRIGGER =
			"CREATE TRIGGER " +
			"key_smartcode_after_insert_trigger AFTER INSERT ON key_smartcode " +
					"BEGIN " +
						"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_smartcode WHERE code==new.code AND user_id IN (SELECT _id FROM users WHERE mandant_id==(SELECT mandant_id FROM users WHERE _id==new.user_id))) > 1)THEN RAISE(ROLLBACK, 'After Insert: this smartcode is already inserted.') " +
						"END; " +
					"END;";
	
	private static final String CHECK_SMARTCODE_AFTER_UPDATE2="BEGIN " +
			"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_smartcode WHERE code==new.code) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_smartcode WHERE code==new.code)))THEN RAISE(ROLLBACK, 'After Update: this smartcode is already inserted.') " +
			"END; " +
		"END;";



/**
 * If rows with this code outnumber their users' mandants, at least two rows share a mandant.
 * Example: three 'X1' rows for users in mandants 1, 1 and 2 give 3 > 2, so the update rolls back.
 */
private static final String CREATE_AFTER_UPDATE_SMARTCODE_TRIGGER =
	"CREATE TRIGGER " +
	"key_smartcode_after_update_smartcode_trigger AFTER UPDATE OF code ON key_smartcode " +
			"BEGIN " +
				"SELECT CASE WHEN ((SELECT COUNT(*) FROM key_smartcode WHERE code==new.code) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_smartcode WHERE code==new.code)))THEN RAISE(ROLLBACK, 'After Update: this smartcode is already inserted.') " +
				"END; " +
			"END;";

	
	/**
	 * UNIQUE(user_id) limits each user to one code, and deleting the user cascades to its row.
	 */
	private static final String DATABASE_CREATE = 
			"create table key_smartcode (" +
				"_id integer primary key autoincrement, " +
				"medium_id integer not null, " +
				"code text not null, " +
				"user_id integer not null, " +
				"FOREIGN KEY(user_id) REFERENCES users (_id) ON DELETE CASCADE, " +
				"UNIQUE (user_id)" +
			");";
	
	@Override
	public String getTableName() {
		return "key_smartcode";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"_id", 
				"medium_id",
				"code",
				"user_id" 
		};
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, Context context) {
		database.execSQL(getCreateTableString());

		database.execSQL(CREATE_AFTER_INSERT_TRIGGER);

		database.execSQL(CREATE_AFTER_UPDATE_SMARTCODE_TRIGGER);
	}
					

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}


	@Override
	public String getTag() {
		return "KeySmartcodeTable";
	}


}
