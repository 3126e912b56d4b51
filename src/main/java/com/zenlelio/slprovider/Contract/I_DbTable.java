/*
 * Base contract that every table interface extends. It declares accessors for the name, CREATE
 * statement, column list and tag, and the onCreate and onUpgrade hooks that receive the
 * SQLiteDatabase and a Context.
 */
package com.zenlelio.slprovider.Contract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface I_DbTable {
    String getTableName();
    String getCreateTableString();
    String[] getColumns();

    String getTag();

    void onCreate(final SQLiteDatabase db, final Context context);
    /**
     * Receives the old and new schema version numbers along with the database.
     */
    void onUpgrade(final SQLiteDatabase database, int oldVersion,
                   int newVersion, final Context context);

    void checkColumns(final String[] available_columns);
}
