/*
 * Base class for the table definitions: subclasses supply the create statement, column list, table
 * name and tag, and inherit the shared create, upgrade and projection checks.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DbTable;

import java.util.Arrays;
import java.util.HashSet;

public abstract class AbstractDbTable implements I_DbTable {
    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        db.execSQL(getCreateTableString());
    }

    /**
     * Databases older than version 61 lose this table's data through drop and recreate; from 61 on
     * the base class changes nothing, so a subclass with later schema changes must override this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // for older versions drop and recreate table
        if (oldVersion < 61) {
            Log.w(this.getTag(), "upgrading " + getTableName() + " from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreate(db, context);
        }
    }

    /**
     * A null projection and the single name "*" both pass; otherwise every requested name must
     * appear in getColumns, so ["_id", "foo"] throws. Sets make duplicate names harmless.
     */
    @Override
    public void checkColumns(String[] projection) {
        String[] available = getColumns();
        if (projection != null) {
            // special case for column name '*'
            if (projection.length == 1 && "*".equals(projection[0]))
                return;
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
