/*
 * Defines the key_mifare table, one row per user with a uid and a name, plus two triggers that
 * reject a name repeated among users sharing a mandant_id. onCreate runs the schema from
 * getCreateTableString before installing the triggers, because both triggers refer to key_mifare.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_KeyMifareTable;

public class KeyMifareTable extends AbstractDbTable implements I_KeyMifareTable  {

    /**
     * UNIQUE (user_id) limits each user to one row. uid has no constraint or trigger here; only
     * name is checked for repeats.
     */
    private final static String DATABASE_CREATE =
            "create table key_mifare (_id integer primary key autoincrement, medium_id integer not null, uid text not null, name text not null, user_id integer not null, FOREIGN KEY(user_id) REFERENCES users (_id) ON DELETE CASCADE, UNIQUE (user_id));";
    
    // Test mifare name insert    
    private static final String CREATE_AFTER_INSERT_TRIGGER           = 
            "CREATE TRIGGER key_mifare_after_insert_trigger AFTER INSERT ON key_mifare BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_mifare WHERE name==new.name AND user_id IN (SELECT _id FROM users WHERE mandant_id==(SELECT mandant_id FROM users WHERE _id==new.user_id))) > 1)THEN RAISE(ROLLBACK, 'After Insert: this mifare name is already used.') END; END;";
    
    /**
     * Runs only when the name column is updated. It compares all rows with new.name against the
     * count of distinct mandant_id values among their users. Example: name n is held in mandants 3
     * and 4, and a mandant 3 user is renamed to n: 3 rows against 2 mandants, so RAISE(ROLLBACK)
     * undoes it.
     */
    private static final String CREATE_AFTER_UPDATE_MIFARE_NAME_TRIGGER= 
            "CREATE TRIGGER key_mifare_after_update_mifare_name_trigger AFTER UPDATE OF name ON key_mifare BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_mifare WHERE name==new.name) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_mifare WHERE name==new.name)))THEN RAISE(ROLLBACK, 'After Update: this mifare name is already used.') END; END;";
    
  
    // Test mifare name update after update mifare name    
    private static final String CHECK_MIFARE_NAME_AFTER_UPDATE2           = 
            "BEGIN SELECT CASE WHEN ((SELECT COUNT(*) FROM key_mifare WHERE name==new.name) > (SELECT COUNT(DISTINCT mandant_id) FROM users WHERE _id IN (SELECT user_id FROM key_mifare WHERE name==new.name)))THEN RAISE(ROLLBACK, 'After Update: this mifare name is already used.') END; END;";
    
   
    
    /**
     * The table must exist before the triggers, so the statement order below matters.
     */
    @Override    
    public void onCreate(SQLiteDatabase database, Context context) {
        // After insert, the new row is already counted, so a count above 1 among users with the
        // new user's mandant_id means the name is taken there. Example: the same name in mandant 3
        // twice counts 2 and rolls back, while the first use in mandant 4 counts 1 and passes.
        database.execSQL(getCreateTableString());
        // Test mifare name insert        
        database.execSQL(CREATE_AFTER_INSERT_TRIGGER);
        // Test mifare name update
        database.execSQL(CREATE_AFTER_UPDATE_MIFARE_NAME_TRIGGER);
    }    

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE ;
    }
    
    @Override
    public String getTag() {
        return "KeyMifareTable";
    }
    
    @Override
    public String getTableName() {
        return "key_mifare";
    }

    @Override
    public String[] getColumns() {
        // Same order as the columns in DATABASE_CREATE.
        return new String[]{"_id", "medium_id", "uid", "name", "user_id"};
    }

}
