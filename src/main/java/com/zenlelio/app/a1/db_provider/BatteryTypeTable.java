/*
 * Defines battery_type, a table of bare ids that is filled with the ids 0 and 1 when created.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_BatteryTypeTable;

public class BatteryTypeTable extends AbstractDbTable implements I_BatteryTypeTable {
    private static final String DATABASE_CREATE = "create table battery_type"
            + " (_id integer primary key);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        return new String[] { "_id" };
    }

    @Override
    public String getTableName() {
        return "battery_type";
    }

    @Override
    public String getTag() {
        return "BatteryTypeTable";
    }

    /**
     * Creates the table and then inserts its two fixed rows; the inserts would fail if the table
     * already held those ids, as _id is the primary key.
     */
    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        db.execSQL(getCreateTableString());
        db.execSQL("insert into battery_type(_id) values (0)");
        db.execSQL("insert into battery_type(_id) values (1)");
    }

    /**
     * Databases older than version 69 get the table and its rows through onCreate; newer ones are
     * left unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        if (oldVersion < 69) {
            Log.i(this.getTag(), "upgrading database from version " + oldVersion + " to "
                    + newVersion);
            onCreate(db, context); // note, creates a table with the most current table definition
            // so no further database upgrade necessary
        }
    }
}
