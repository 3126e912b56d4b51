/*
 * Declares the table name and column names of the users_history table as string constants, so code
 * that builds or queries it shares one spelling. It also requires implementers to supply an update
 * step that is given an open database and a user id.
 */
package com.zenlelio.slprovider.Contract;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public interface I_UsersHistoryTable extends I_DbTable {
    public final static String TABLE_NAME = "users_history";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    public final static String COLUMN_USER_ID = "user_id";
    public final static String COLUMN_MEDIUM_TYPE = "medium_type";
    public final static String COLUMN_MEDIUM_RANDOM_ID = "medium_random_id";
    public final static String COLUMN_MEDIUM_INFO = "medium_info";

    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_FORENAME = "forename";

    /**
     * The constant names say valid-from and valid-to, but the stored columns are named created_on
     * and deleted_on, so raw SQL must use those strings.
     */
    public final static String COLUMN_ENTRY_VALID_FROM_TS = "created_on";
    public final static String COLUMN_ENTRY_VALID_TO_TS = "deleted_on";

    /**
     * Implementers receive the caller's database handle and the user id as a string.
     */
    void update_users_history(SQLiteDatabase db, String user_id);
}
