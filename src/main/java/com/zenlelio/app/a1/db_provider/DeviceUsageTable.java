/*
 * Builds the device_usage lookup table, a single _id column seeded in onCreate with ids 0 to 7
 * right after the schema from getCreateTableString runs. onUpgrade drops and rebuilds it for
 * stored versions below 61, calls only onCreate for 61 to 68, and leaves it alone from 69 on.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DeviceUsageTable;

public class DeviceUsageTable extends AbstractDbTable 
implements I_DeviceUsageTable {
    
    /**
     * Ids are supplied by the inserts rather than generated.
     */
    private final static String DATABASE_CREATE =
            "create table device_usage (_id integer primary key);";
    
    
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase database, Context context) {
        
        // The create step comes first so the inserts have a table; without IF NOT EXISTS it
        // expects no device_usage table to exist.
        database.execSQL(getCreateTableString());
        
        // predefined device usage ids
        database.execSQL("insert into device_usage(_id) values (0)");
        database.execSQL("insert into device_usage(_id) values (1)");
        database.execSQL("insert into device_usage(_id) values (2)");
        database.execSQL("insert into device_usage(_id) values (3)");
        database.execSQL("insert into device_usage(_id) values (4)");
        database.execSQL("insert into device_usage(_id) values (5)");
        database.execSQL("insert into device_usage(_id) values (6)");
        // Eight rows, 0 through 7; inserting one of these ids again breaks the primary key and
        // raises an error.
        database.execSQL("insert into device_usage(_id) values (7)");
        
    }


    // -----------------------------------------------------------------------

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        if (oldVersion < 61) {
            Log.w(getTag(), "upgrading " + getTableName()
                + " from version " 
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreate(db, context);
        } else if (oldVersion < 69) {
            Log.i(getTag(), "upgrading database from version " 
                + oldVersion + " to "
                + newVersion);
            // Versions 61 to 68 reach onCreate with no drop, so the create step above relies on
            // the table being absent there.
            onCreate(db, context);
        }
    }
    
    @Override
    public String getTag() {
        return "DeviceUsageTable";
    }
    
    @Override
    public String getTableName() {
        return "device_usage";
    }

    @Override
    public String[] getColumns() {
        return new String[]{"_id"};
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE ;
    }

}
