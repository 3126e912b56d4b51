/*
 * Defines db_data, a text key-value table, and records the database version in it whenever
 * onUpgrade runs.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DbDataTable;

public class DbDataTable extends AbstractDbTable implements I_DbDataTable {
    /**
     * _key is the primary key, so each key appears at most once.
     */
    private static final String DATABASE_CREATE = "create table db_data"
            + " (_key text primary key , "
            + "_value text not null);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        return new String[] { "_key", "_value" };
    }

    @Override
    public String getTableName() {
        return "db_data";
    }

    @Override
    public String getTag() {
        return "DbDataTable";
    }
    
    /**
     * Before version 61 the table is rebuilt empty, so a plain INSERT of the version cannot
     * collide; later versions keep their rows and REPLACE overwrites the existing database_version
     * entry. An upgrade to 71 stores the text '71'.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // for older version drop and recreate table
        if (oldVersion < 61) {
            Log.w(this.getTag(), "upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreate(db, context);
            // write current database version
            db.execSQL("INSERT INTO db_data(_key, _value) VALUES ('database_version', '"
                    + newVersion + "')");
        } else {
            Log.i(this.getTag(), "upgrading database from version " + oldVersion + " to "
                    + newVersion);

            // write current database version
            db.execSQL("REPLACE INTO db_data(_key, _value) VALUES ('database_version', '"
                    + newVersion + "')");
        }
    }
}
