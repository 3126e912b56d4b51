/*
 * Keeps a history of user records in the users_history table, pairing each user's name and mandant
 * with a text description of their access medium. update_users_history reads rows from users and
 * resolves each user's medium through the key table that matches medium_type. It then inserts one
 * snapshot row per user. When called for one user, it first compares the snapshot with that user's
 * open history row and only writes when something differs. Before inserting, it closes the old row
 * by stamping deleted_on. onUpgrade from versions below 66 calls onCreate and then runs this fill
 * for all users.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_UsersHistoryTable;

import java.util.Calendar;
import java.util.Objects;

public class UsersHistoryTable extends AbstractDbTable implements I_UsersHistoryTable {
    /**
     * A row counts as current while deleted_on is NULL, and the schema has no UNIQUE constraint,
     * so one user_id can collect any number of closed rows. created_on and deleted_on hold
     * millisecond values from ByteUtils.local_date_to_utc_ms. medium_info is a semicolon-joined
     * text whose layout depends on medium_type.
     */
    private static final String DATABASE_CREATE =
            "create table users_history ("
            + "_id integer primary key autoincrement, "
            + "user_id integer not null, "
            + "mandant_id integer not null, "
            + "name text not null, "
            + "forename text not null, "
            + "medium_type integer not null, "
            + "medium_random_id integer not null, "
            + "medium_info text not null, "
            + "created_on integer not null, "
            + "deleted_on integer, "
            + "FOREIGN KEY(medium_type) REFERENCES key_types (_id)"
            + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "user_id", "mandant_id", "name", "forename", "medium_type", "medium_random_id", "medium_info", "created_on", "deleted_on" };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        super.onUpgrade(db, oldVersion, newVersion, context);
        // Only databases older than version 66 get the table and its first fill here; for example,
        // oldVersion 65 takes this branch, while 66 or later gets only the base class upgrade.
        if (oldVersion < 66)
        {
            Log.i(getTag(), "upgrading database from version " + oldVersion + " to " + newVersion);

            onCreate(db, context);

            // With a null user_id no comparison with existing history rows takes place, so every
            // user whose medium resolves gets a fresh row stamped with the same created_on.
            update_users_history(db,null);
        }
    }

    /**
     * Writes the current user configuration to users_history
     * (If user is already contained, we check if user was changed and have to insert a new record.)
     *
     * If user_id is set to null, you should clear all records in users_history first.
     */
    @Override
    public void update_users_history(SQLiteDatabase db, String user_id)
    {
        // The selection and its argument array must agree: a null user_id pairs an empty selection
        // with null arguments, and an id pairs "_id=?" with a one-element array.
        String selection = null;
        if (user_id == null)
        {
            // An empty selection string adds no WHERE clause to the query, so every user row is
            // read.
            selection = "";
        }
        else
        {
            selection = "_id=?";
        }

        // Rows come back ordered by _id. medium_id is not copied into the history; it is only used
        // to find the row in the key table whose _id equals it.
        Cursor cursor = db.query("users", new String[]{"_id", "mandant_id", "name", "forename", "medium_type", "medium_id"}, selection, user_id == null ? null : new String[] {user_id}, null, null, "_id");
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // One ContentValues is reused for every user. Each put replaces the earlier value
                // for that key. Every path that reaches the insert puts both medium_random_id and
                // medium_info, so no value from a previous user is carried into the insert.
                ContentValues values = new ContentValues();
                int medium_type = 0;
                // Taken once per call, so all rows inserted and all deleted_on stamps written in
                // one run share the same time. A closed row's deleted_on therefore equals its
                // successor's created_on.
                long system_time_milliseconds = ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime());
                // Stays true for the whole run when user_id is null, because only the single-user
                // branch below ever sets it to false.
                boolean changed = true;
                do {
                    medium_type = cursor.getInt(cursor.getColumnIndexOrThrow("medium_type"));
                    values.put("user_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    values.put("mandant_id", cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id")));
                    values.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    values.put("forename", cursor.getString(cursor.getColumnIndexOrThrow("forename")));
                    values.put("medium_type", medium_type);
                    values.put("created_on", system_time_milliseconds);

                    // users whose medium could not be resolved get no history record
                    switch (medium_type) {
                        case 1:
                            // Inside a do-while, continue jumps to the cursor.moveToNext()
                            // condition. The user is skipped without a history row and the loop
                            // goes on with the next one. The same holds for every continue in this
                            // switch.
                            continue;
                        case 2:
                            // Looks up the MIFARE key by its _id. The value stored as
                            // medium_random_id is that key row's own medium_id column, not the
                            // users.medium_id used to find it.
                            Cursor cursor2 = db.query("key_mifare",
                                    new String[]{"medium_id", "uid", "name", "user_id"}, "_id=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")))}, null, null, null);
                            if (cursor2 != null) {
                                if (cursor2.moveToFirst()) {
                                    // A key row that points at a different user is only logged;
                                    // the snapshot is still written from this key row.
                                    if (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != cursor2.getLong(cursor2.getColumnIndexOrThrow("user_id"))) {
                                        Log.e(getTag(), "ERROR: Database corrupt, cursor.user_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " != cursor2.user_id = " + cursor2.getLong(cursor2.getColumnIndexOrThrow("user_id")) + " (mifare)");
                                        // TODO: How to deal with corrupt Database?
                                    }

                                    // Read with getInt, so the value is truncated to an int; the
                                    // comparison with the open history row later also uses getInt.
                                    values.put("medium_random_id", cursor2.getInt(cursor2.getColumnIndexOrThrow("medium_id")));
                                    String medium_info = cursor2.getString(cursor2.getColumnIndexOrThrow("uid"));
                                    if (medium_info == null) { medium_info="null"; }
                                    // Gives "uid;name". For example, uid "04A1" and name "Door"
                                    // become "04A1;Door". A null name is appended as the text
                                    // "null" by string concatenation, just as the null uid was
                                    // replaced above.
                                    medium_info += ";" + cursor2.getString(cursor2.getColumnIndexOrThrow("name"));
                                    values.put("medium_info", medium_info);

                                    // cursor2 is closed on both the found and the not-found branch
                                    // before control leaves the case.
                                    if (!cursor2.isClosed()) {
                                        cursor2.close();
                                    }
                                }
                                else
                                {
                                    Log.e(getTag(), "ERROR: Database corrupt, mifare with id " + cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")) + " assigned to user id=" + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " name=\"" + cursor.getString(cursor.getColumnIndexOrThrow("name")) + "\" forename=\"" + cursor.getString(cursor.getColumnIndexOrThrow("forename")) + "\" mandant_id=" + cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id")) + " not found.");
                                    // TODO: How to deal with corrupt Database?
                                    if (!cursor2.isClosed()) {
                                        cursor2.close();
                                    }
                                    // A missing key row means this user gets no history row in
                                    // this run.
                                    continue;
                                }
                            }
                            else
                            {
                                Log.e(getTag(), "update_users_history() ERROR: cursor2 is NULL. (mifare)");
                                // TODO: How to deal with corrupt Database?
                                continue;
                            }
                            // Only a resolved medium reaches the history comparison and insert
                            // below the switch.
                            break;
                        case 5:
                            // Smartcode keys are resolved like the MIFARE ones, but medium_info is
                            // the stored code by itself, with no separator.
                            Cursor cursor3 = db.query("key_smartcode",
                                    new String[]{"medium_id", "code", "user_id"}, "_id=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")))}, null, null, null);
                            if (cursor3 != null) {
                                if (cursor3.moveToFirst()) {
                                    if (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != cursor3.getLong(cursor3.getColumnIndexOrThrow("user_id"))) {
                                        Log.e(getTag(), "ERROR: Database corrupt, cursor.user_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " != cursor2.user_id = " + cursor3.getLong(cursor3.getColumnIndexOrThrow("user_id")) + " (smartcode)");
                                        // TODO: How to deal with corrupt Database?
                                    }

                                    values.put("medium_random_id", cursor3.getInt(cursor3.getColumnIndexOrThrow("medium_id")));
                                    // The code string is stored unchanged, so a changed code makes
                                    // the snapshot differ from the open history row.
                                    values.put("medium_info", cursor3.getString(cursor3.getColumnIndexOrThrow("code")));

                                    if (!cursor3.isClosed()) {
                                        cursor3.close();
                                    }
                                }
                                else
                                {
                                    Log.e(getTag(), "ERROR: Database corrupt, smartcode with id " + cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")) + " assigned to user id=" + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " name=\"" + cursor.getString(cursor.getColumnIndexOrThrow("name")) + "\" forename=\"" + cursor.getString(cursor.getColumnIndexOrThrow("forename")) + "\" mandant_id=" + cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id")) + " not found.");
                                    // TODO: How to deal with corrupt Database?
                                    if (!cursor3.isClosed()) {
                                        cursor3.close();
                                    }
                                    continue;
                                }
                            }
                            else
                            {
                                Log.e(getTag(), "update_users_history() ERROR: cursor2 is NULL. (smartcode)");
                                // TODO: How to deal with corrupt Database?
                                continue;
                            }
                            break;
                        case 4:
                            // PIN code keys use the same lookup and the same medium_info layout as
                            // smartcode keys, only from key_code.
                            Cursor cursor4 = db.query("key_code",
                                    new String[]{"medium_id", "code", "user_id"}, "_id=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")))}, null, null, null);
                            if (cursor4 != null) {
                                if (cursor4.moveToFirst()) {
                                    if (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != cursor4.getLong(cursor4.getColumnIndexOrThrow("user_id"))) {
                                        Log.e(getTag(), "ERROR: Database corrupt, cursor.user_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " != cursor2.user_id = " + cursor4.getLong(cursor4.getColumnIndexOrThrow("user_id")) + " (code)");
                                        // TODO: How to deal with corrupt Database?
                                    }

                                    values.put("medium_random_id", cursor4.getInt(cursor4.getColumnIndexOrThrow("medium_id")));
                                    values.put("medium_info", cursor4.getString(cursor4.getColumnIndexOrThrow("code")));

                                    if (!cursor4.isClosed()) {
                                        cursor4.close();
                                    }
                                }
                                else
                                {
                                    Log.e(getTag(), "ERROR: Database corrupt, code with id " + cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")) + " assigned to user id=" + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " name=\"" + cursor.getString(cursor.getColumnIndexOrThrow("name")) + "\" forename=\"" + cursor.getString(cursor.getColumnIndexOrThrow("forename")) + "\" mandant_id=" + cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id")) + " not found.");
                                    // TODO: How to deal with corrupt Database?
                                    if (!cursor4.isClosed()) {
                                        cursor4.close();
                                    }
                                    continue;
                                }
                            }
                            else
                            {
                                Log.e(getTag(), "update_users_history() ERROR: cursor2 is NULL. (code)");
                                // TODO: How to deal with corrupt Database?
                                continue;
                            }
                            break;
                        case 3:
                            // The same id string matches the _id of both key_phablet and
                            // key_qr_code_phablet below, so both lookups refer to one medium.
                            String medium_id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")));
                            Cursor cursor5 = db.query("key_phablet",
                                    new String[]{"medium_id", "phone_nr", "installation_id", "user_id", "stp_public_key", "cert_signatur", "cert_data"}, "_id=?",
                                    new String[]{medium_id}, null, null, null);
                            if (cursor5 != null) {
                                if (cursor5.moveToFirst()) {
                                    if (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != cursor5.getLong(cursor5.getColumnIndexOrThrow("user_id"))) {
                                        Log.e(getTag(), "ERROR: Database corrupt, cursor.user_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " != cursor2.user_id = " + cursor5.getLong(cursor5.getColumnIndexOrThrow("user_id")) + " (phablet)");
                                        // TODO: How to deal with corrupt Database?
                                    }

                                    values.put("medium_random_id", cursor5.getInt(cursor5.getColumnIndexOrThrow("medium_id")));

                                    // Starts the phone-number layout; a null installation id
                                    // becomes the text "null", as with the MIFARE uid.
                                    String medium_info = cursor5.getString(cursor5.getColumnIndexOrThrow("installation_id"));
                                    if (medium_info == null) { medium_info="null"; }


                                    // without a private key the phone number is stored, otherwise the key and certificate data
                                    cursor2 = db.query("key_qr_code_phablet",
                                            new String[]{"stp_private_key"}, "_id=?",
                                            new String[]{medium_id}, null, null, null);
                                    // cursor2 is the variable declared under case 2; all cases of
                                    // a switch share one scope, so it is assigned here without
                                    // being redeclared. stp_private_key stays null when the query
                                    // returns null or finds no row with this _id.
                                    String stp_private_key = null;
                                    if (cursor2 != null)
                                    {
                                        if (cursor2.moveToFirst())
                                        {
                                            stp_private_key = cursor2.getString(cursor2.getColumnIndexOrThrow("stp_private_key"));
                                        }
                                        if (!cursor2.isClosed())
                                        {
                                            cursor2.close();
                                        }
                                    }

                                    if (stp_private_key == null)
                                    {
                                        // Gives "installation_id;phone_nr". For example, "inst7"
                                        // and "0123" become "inst7;0123".
                                        medium_info += ";" + cursor5.getString(cursor5.getColumnIndexOrThrow("phone_nr"));
                                    }
                                    else
                                    {
                                        // Replaces the installation id entirely with four fields,
                                        // "public key;private key;cert_signatur;cert_data". A null
                                        // field is written as the text "null".
                                        medium_info = cursor5.getString(cursor5.getColumnIndexOrThrow("stp_public_key"))
                                                + ";" + stp_private_key
                                                + ";" + cursor5.getString(cursor5.getColumnIndexOrThrow("cert_signatur"))
                                                + ";" + cursor5.getString(cursor5.getColumnIndexOrThrow("cert_data"));
                                    }

                                    values.put("medium_info", medium_info);

                                    if (!cursor5.isClosed()) {
                                        cursor5.close();
                                    }
                                }
                                else
                                {
                                    Log.e(getTag(), "ERROR: Database corrupt, phablet with id " + cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")) + " assigned to user id=" + cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + " name=\"" + cursor.getString(cursor.getColumnIndexOrThrow("name")) + "\" forename=\"" + cursor.getString(cursor.getColumnIndexOrThrow("forename")) + "\" mandant_id=" + cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id")) + " not found.");
                                    // TODO: How to deal with corrupt Database?
                                    if (!cursor5.isClosed()) {
                                        cursor5.close();
                                    }
                                    continue;
                                }
                            }
                            else
                            {
                                Log.e(getTag(), "update_users_history() ERROR: cursor2 is NULL. (phablet)");
                                // TODO: How to deal with corrupt Database?
                                continue;
                            }
                            break;
                        case 6:
                            // Type 6 media are skipped, so such users get no history row.
                            Log.e(getTag(),"upgrade for medium from type qr_code_phablet is not extra implemented. ANDROID_PHABLET shell be used as medium_type");
                            continue;
                        default:
                            // Any other type, for example 0, is logged and the user is skipped.
                            Log.e(getTag(), "upgrade for medium from type " + medium_type + " is not implemented.");
                            continue;
                    }
                    // Only a single-user call compares with existing history; a full fill always
                    // inserts.
                    if (user_id != null) {
                        // Only the first open row, where deleted_on IS NULL, is examined. Any
                        // further open rows for the same user are left untouched.
                        Cursor cursorHistory = db.query("users_history", new String[]{"*"}, "user_id=? AND deleted_on IS NULL", new String[]{user_id}, null, null, null);
                        if (cursorHistory != null) {
                            if (cursorHistory.moveToFirst()) {
                                // With an open row present, changed starts false and each
                                // differing field below sets it back to true. Without one, changed
                                // keeps its true value and a new row is inserted.
                                changed = false;
                                if (!Objects.equals(cursorHistory.getString(cursorHistory.getColumnIndexOrThrow("name")), values.getAsString("name")))
                                {
                                    changed = true;
                                }
                                if (!Objects.equals(cursorHistory.getString(cursorHistory.getColumnIndexOrThrow("forename")), values.getAsString("forename")))
                                {
                                    changed = true;
                                }
                                // getAsInteger returns a boxed Integer, which is unboxed for the
                                // int comparison; both sides hold ints put earlier in the loop.
                                if (cursorHistory.getInt(cursorHistory.getColumnIndexOrThrow("medium_type")) != values.getAsInteger("medium_type"))
                                {
                                    changed = true;
                                }
                                if (cursorHistory.getInt(cursorHistory.getColumnIndexOrThrow("medium_random_id")) != values.getAsInteger("medium_random_id"))
                                {
                                    changed = true;
                                }
                                if (!Objects.equals(cursorHistory.getString(cursorHistory.getColumnIndexOrThrow("medium_info")), values.getAsString("medium_info")))
                                {
                                    changed = true;
                                }

                                // A different mandant is logged as an error and counts as a change
                                // like any other field.
                                if (cursorHistory.getLong(cursorHistory.getColumnIndexOrThrow("mandant_id")) != values.getAsLong("mandant_id"))
                                {
                                    Log.e(getTag(), "update_users_history() mandant_IDs are different. " + cursorHistory.getLong(cursorHistory.getColumnIndexOrThrow("mandant_id")) + " != " + values.getAsLong("mandant_id") );
                                    changed = true;
                                    // TODO: How to deal with corrupt Database?
                                }

                                // Closing the old row before the insert keeps at most one open row
                                // per user from this path. For example, a forename edited from "A"
                                // to "B" at time T sets the old row's deleted_on to T and inserts
                                // a new row with created_on T.
                                if (changed) {
                                    ContentValues deletedValues = new ContentValues();
                                    deletedValues.put("deleted_on", system_time_milliseconds);
                                    db.update("users_history", deletedValues, "_id=?", new String[]{cursorHistory.getString(cursorHistory.getColumnIndexOrThrow("_id"))});
                                }
                            }
                            if (!cursorHistory.isClosed()) {
                                cursorHistory.close();
                            }
                        }
                    }
                    // Runs for every resolved user in a full fill, and in a single-user call only
                    // when no open row existed or a field differed.
                    if (changed) {
                        db.insert("users_history", null, values);
                    }
                } while(cursor.moveToNext());
            }
            // The main cursor is closed whether or not it had any rows.
            if (!cursor.isClosed())
            {
                cursor.close();
            }
        }
        else
        {
            // A null cursor only produces a log entry; nothing is written.
            Log.e(getTag(), "update_users_history() ERROR: cursor is NULL.");
        }
    }

    @Override
    public String getTableName() {
        // Must match the table name in DATABASE_CREATE and in the queries above.
        return "users_history";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        // Prefix for every Log call in this class.
        return  "UsersHistoryTable";
    }
}
