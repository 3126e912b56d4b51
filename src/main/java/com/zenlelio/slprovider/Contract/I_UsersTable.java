/*
 * Holds the users table name, its column names and three numeric limits as constants shared by
 * schema and query code.
 */
package com.zenlelio.slprovider.Contract;

public interface I_UsersTable extends I_DbTable {
    public final static String TABLE_NAME = "users";

    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    public final static String COLUMN_MEDIUM_TYPE = "medium_type";
    public final static String COLUMN_MEDIUM_ID = "medium_id";
    public final static String COLUMN_PERMANENT_FLAGS = "permanent_flags";
    public final static String COLUMN_ALARM_FLAGS = "alarm_flags";
    public final static String COLUMN_NOTIFICATION_FLAGS = "notification_flags";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_FORENAME = "forename";

    /**
     * The limits are plain ints; nothing here enforces them, so code that inserts users or names
     * must check these values itself.
     */
    public final static int MAX_AMOUNT_USERS = 3000;
    public final static int MAX_NAME_LENGHT = 60;
    public final static int MAX_FORENAME_LENGHT = 60;
}
