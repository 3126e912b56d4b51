/*
 * Builds the device_types lookup table, a single _id column seeded with a fixed set of ids at
 * creation. onCreate runs the schema from getCreateTableString before the inserts, so the table
 * exists when they execute. onUpgrade reuses onCreate to rebuild the table, dropping it first for
 * versions below 61.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DeviceTypesTable;

public class DeviceTypesTable extends AbstractDbTable 
implements I_DeviceTypesTable {
    
    /**
     * There is no autoincrement, so every id comes from an explicit insert such as the seed in
     * onCreate.
     */
    private final static String DATABASE_CREATE =
            "create table device_types (_id integer primary key);";
    
    
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase database, Context context) {
        
        // Must run before the inserts below; without IF NOT EXISTS this step expects the table not
        // to exist yet.
        database.execSQL(getCreateTableString());
        
        // predefined device type ids
        database.execSQL("insert into device_types(_id) values (0)");
        database.execSQL("insert into device_types(_id) values (1)");
        database.execSQL("insert into device_types(_id) values (2)");
        database.execSQL("insert into device_types(_id) values (3)");
        database.execSQL("insert into device_types(_id) values (4)");
        database.execSQL("insert into device_types(_id) values (5)");
        database.execSQL("insert into device_types(_id) values (6)");
        database.execSQL("insert into device_types(_id) values (7)");
        database.execSQL("insert into device_types(_id) values (8)");
        database.execSQL("insert into device_types(_id) values (9)");
        // The three larger ids follow the run 0 to 9, thirteen rows in all; since _id is the
        // primary key, inserting any of them a second time raises a constraint error.
        database.execSQL("insert into device_types(_id) values (15000)");
        database.execSQL("insert into device_types(_id) values (20000)");
        database.execSQL("insert into device_types(_id) values (25000)");
        
    }


    // -----------------------------------------------------------------------

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // Below 61 the existing rows are discarded and only the seed comes back; IF EXISTS lets
        // the drop pass even when the table was never made.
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
            // Versions 61 to 68 have no such table yet: onCreate creates and fills it, as for the
            // other lookup tables that came with 69.
            onCreate(db, context);
        }
    }
    
    @Override
    public String getTag() {
        return "DeviceTypesTable";
    }
    
    @Override
    public String getTableName() {
        return "device_types";
    }

    @Override
    public String[] getColumns() {
        // The one column, matching DATABASE_CREATE.
        return new String[]{"_id"};
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE ;
    }

}
