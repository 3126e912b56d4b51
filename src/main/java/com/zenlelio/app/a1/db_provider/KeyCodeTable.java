/*
 * Defines the key_code table, which gives each user at most one code, and adds two triggers that
 * reject a code repeated among users sharing a mandant_id. onCreate builds the table from
 * getCreateTableString first, since both triggers name key_code, then installs them.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_KeyCodeTable;

public class KeyCodeTable extends AbstractDbTable implements I_KeyCodeTable {

    /**
     * UNIQUE (user_id) allows one row per user, so a second row for the same user is rejected even
     * with a different code.
     */
    private static final String DATABASE_CREATE = 
            "create table key_code (_id integer primary key autoincrement, medium_id integer not null, code text not null, user_id integer not null, FOREIGN KEY(user_id) REFERENCES users (_id) ON DELETE CASCADE, UNIQUE (user_id));";
    
    // Test code insert    
    private static final String CREATE_AFTER_INSERT_TRIGGER           = 
            "CREATE TRIGGER key_code_after_insert_trigger AFTER INSERT ON key_code BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_code WHERE code==new.code AND user_id IN (SELECT _id FROM users WHERE mandant_id==(SELECT mandant_id FROM users WHERE _id==new.user_id))) > 1)THEN RAISE(ROLLBACK, 'After Insert: this code is already inserted.') END; END;";
    
    /**
     * Unlike the insert check, this compares all rows holding new.code with the number of distinct
     * mandant_id values among their users, so any mandant holding the code twice trips it.
     * Example: code x is held by users in mandants 5 and 7, and a mandant 5 user is updated to x:
     * 3 rows against 2 mandants, so the update is rolled back.
     */
    private static final String CREATE_AFTER_UPDATE_CODE_TRIGGER           = 
            "CREATE TRIGGER key_code_after_update_code_trigger AFTER UPDATE OF code ON key_code BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_code WHERE code==new.code) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_code WHERE code==new.code)))THEN RAISE(ROLLBACK, 'After Update: this code is already inserted.') END; END;";
    
  
    // Test code update after update code    
    private static final String CHECK_CODE_AFTER_UPDATE2           = 
            "BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_code WHERE code==new.code) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_code WHERE code==new.code)))THEN RAISE(ROLLBACK, 'After Update: this code is already inserted.') END; END;";
    
    
    @Override    
    public void onCreate(SQLiteDatabase database, Context context) {
        // The insert trigger runs after the row is stored, so the new row counts itself and a
        // count above 1 means another user with the same mandant_id has that code. Example: a
        // mandant 5 user holds x; inserting x for another mandant 5 user counts 2 and
        // RAISE(ROLLBACK) undoes the transaction, while x in mandant 7 counts 1 and passes.
        database.execSQL(getCreateTableString());
        // Test code insert        
        database.execSQL(CREATE_AFTER_INSERT_TRIGGER);
        // Test code update
        database.execSQL(CREATE_AFTER_UPDATE_CODE_TRIGGER);
    }    

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE ;
    }
    
    @Override
    public String getTag() {
        return "KeyCodeTable";
    }
    
    @Override
    public String getTableName() {
        return "key_code";
    }

    @Override
    public String[] getColumns() {
        // Order matches DATABASE_CREATE.
        return new String[]{"_id", "medium_id", "code", "user_id"};
    }
}
