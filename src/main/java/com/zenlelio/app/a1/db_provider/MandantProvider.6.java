package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class MandantProvider extends ContentProvider {

    private static final String TAG;
    // database
    private MandantDbHelper database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        long id = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (UriCon.sURIMatcher.match(uri)) {
            // The external tables are cleared with the caller's selection only; no id is taken
            // from the URI and no state is updated.
            case 5:
                rowsDeleted = sqlDB.delete("xtrn_mandant", selection, selectionArgs);
                break;
            case 6:
                // With no extra selection the row is deleted by its id alone; otherwise the id
                // condition is ANDed in front of the caller's clause.
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("xtrn_mandant", "_id=?", new String[]{uri.getLastPathSegment()});
                else
                    rowsDeleted = sqlDB.delete("xtrn_mandant", "_id=? and " + selection, withArg(uri.getLastPathSegment(), selectionArgs));
                break;

            case 1:
                rowsDeleted = sqlDB.delete("mandant", selection, selectionArgs);
                break;
            case 2:
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("mandant", "_id=?", new String[]{uri.getLastPathSegment()});
                else
                    rowsDeleted = sqlDB.delete("mandant", "_id=? and " + selection, withArg(uri.getLastPathSegment(), selectionArgs));
                break;
            case 3:
                // Each multi-step case runs in one transaction so the flagging, the delete and the
                // state update are committed together. An exception skips
                // setTransactionSuccessful, so endTransaction rolls everything back and the method
                // returns the count reached so far.
                sqlDB.beginTransaction();
                try {
                    rowsDeleted = _delete(uri, selection, selectionArgs, "mandant_data", "_id", 1);
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        // Segment 1 holds the mandant id in every mandant-scoped URI used here.
                        id = Long.parseLong(uri.getPathSegments().get(1));
                        // The mandant state is updated only when something was actually removed,
                        // so an empty delete leaves the state unchanged.
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mandant_data failed:\n" + sw);
                } finally {
                    // The inTransaction check guards against ending a transaction that is no
                    // longer open.
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 4:
                id = Long.parseLong(uri.getPathSegments().get(1));
                String skey = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    if (TextUtils.isEmpty(selection))
                        rowsDeleted = sqlDB.delete("mandant_data", "_id=" + id + " AND _key=?", new String[]{skey});
                    else
                        rowsDeleted = sqlDB.delete("mandant_data", "_id=" + id + " AND _key=? AND " + selection, withArg(skey, selectionArgs));
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mandant_data_key failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 10:
                sqlDB.beginTransaction();
                try {
                    // Locks and phablet keys are flagged for update before the profiles are
                    // removed, because the subqueries need the link rows that the delete may take
                    // away. These subqueries carry no week profile or mandant filter, so every
                    // user linked to any week profile is flagged.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp)");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "week_profile", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    // Unlike the key cases, the state is updated here even when zero rows were
                    // deleted.
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete weekprofiles failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 11:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // weekprofile id
                    // res comes from idSegment, so only a parsed number is concatenated into the
                    // SQL.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id=" + res + "))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "week_profile", "_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete weekprofiles_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 12:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // weekprofile id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id=" + res + "))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "wp_timeareas", "wp_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete wp_timeareas failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 13:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 5); // wp time areas id
                    // Time areas are resolved to their week profile through wp_timeareas, which
                    // must happen while the row still exists, before the delete below.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=" + res + ")))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "wp_timeareas", "_id", 5);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete wp_timeareas_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 14:
                rowsDeleted = sqlDB.delete("xtrn_wp_timeareas", selection, selectionArgs);
                break;

            case 16:
                rowsDeleted = sqlDB.delete("xtrn_notifik_wp_timeareas", selection, selectionArgs);
                break;

            case 21:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // dayprofile id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "day_profile", "_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dayprofiles_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 20:
                sqlDB.beginTransaction();
                try {
                    // Like the week profile case, this flags every lock reachable through any day
                    // profile link, not only this mandant's.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "day_profile", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dayprofiles failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 26:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 5); // day profile days id
                    // The day is resolved to its profile through dp_days before the row is
                    // deleted.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id IN (SELECT dp_id FROM dp_days WHERE _id=" + res + ")))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "dp_days", "_id", 5);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dp_days_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 25: {
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // dayprofile id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "dp_days", "dp_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dp_days failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            }

            case 50:
                sqlDB.beginTransaction();
                try {
                    // Every lock with any permission is flagged, because the users of the whole
                    // mandant are being removed.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions)");
                    // now delete
                    rowsDeleted = _delete(uri, selection, selectionArgs, "users", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 51:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "users", "_id", 3);
                    if (rowsDeleted > 0) {
                        // Stamps only the newest open history entry of this user as deleted, and
                        // only when a user row was actually removed. The time is taken from the
                        // device clock at the moment of deletion.
                        sqlDB.execSQL("update users_history SET deleted_on=" + ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()) + " WHERE _id IN (SELECT _id FROM users_history WHERE user_id=" + res + " AND deleted_on IS NULL ORDER BY _id DESC Limit 1)"); // user cange verified flag
                        id = Long.parseLong(uri.getPathSegments().get(1));
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 52:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    // Clearing the user's medium fields keeps the user row from pointing at the
                    // key that is deleted next.
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_mifare", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    // Runs even when no key row was deleted, unlike the user delete case.
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_mifare failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 53:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_phablet", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_phablet failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 54:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_code", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_code failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 55:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_smartcode", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_smartcode failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 56:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_wp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_wp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 57:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    // Only phablet keys are flagged, matching the notification profile table being
                    // cleared.
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_notification_wp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_notific_wp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 58:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_dp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_dp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 45:
                rowsDeleted = sqlDB.delete("xtrn_key_phablets", selection, selectionArgs);
                break;
            case 46:
                rowsDeleted = sqlDB.delete("xtrn_key_smartcodes", selection, selectionArgs);
                break;
            case 47:
                rowsDeleted = sqlDB.delete("xtrn_key_mifares", selection, selectionArgs);
                break;
            case 30:
                // This delete runs without a transaction, so it commits on its own even if the
                // state update that follows fails.
                rowsDeleted = _delete(uri, selection, selectionArgs, "locks", "mandant_id", 1);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;

            case 60:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    ContentValues values = new ContentValues();
                    values.put("need_update", Integer.valueOf(1));
                    // The caller's selection is placed inside the subquery on permissions, and
                    // selectionArgs are bound to it, so the locks marked for update are the same
                    // ones whose permissions the following delete removes.
                    sqlDB.update("locks", values, "_id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + (!TextUtils.isEmpty(selection) ? " AND " + selection : "") + ")", selectionArgs);
                    // Reuses the same selection and arguments on permissions, which is why they
                    // must refer to permissions columns.
                    rowsDeleted = _delete(uri, selection, selectionArgs, "permissions", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete user_locks_permissions failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 61:
                sqlDB.beginTransaction();
                try {
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id=" + idSegment(uri, 3));
                    rowsDeleted = _delete(uri, selection, selectionArgs, "permissions", "lock_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete lock_users_permissions failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 31:
                rowsDeleted = _delete(uri, selection, selectionArgs, "locks", "_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 190:
                // Here segment 3 is taken as the lock id and used only as a filter; segment 1
                // still supplies the mandant id.
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_hw_info_request", "lock_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 191:
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_hw_info", "request_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 192:
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_cpu_info", "hw_info_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            // public tables
            case 1001:
                // The last segment is the db_data key, bound as an argument rather than
                // concatenated.
                String tname = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("db_data", "_key=?", new String[]{tname});
                else
                    rowsDeleted = sqlDB.delete("db_data", "_key=? and " + selection, withArg(tname, selectionArgs));
                break;
            case 1000:
                rowsDeleted = sqlDB.delete("db_data", selection, selectionArgs);
                break;
            // mifare config
            case 171:
                id = Long.parseLong(uri.getPathSegments().get(1));
                skey = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    if (TextUtils.isEmpty(selection))
                        rowsDeleted = sqlDB.delete("mif_configs", "mandanten_id=" + id + " AND key=?", new String[]{skey});
                    else
                        rowsDeleted = sqlDB.delete("mif_configs", "mandanten_id=" + id + " AND key=? AND " + selection, withArg(skey, selectionArgs));
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mifare_config_key failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            // Alle external service
            case 35:
                rowsDeleted = sqlDB.delete("xtrn_locks", selection, selectionArgs);
                break;
            case 65:
                rowsDeleted = sqlDB.delete("xtrn_permissions", selection, selectionArgs);
                break;
            case 27:
                rowsDeleted = sqlDB.delete("xtrn_dp_days", selection, selectionArgs);
                break;
            default:
                // An unmatched URI throws before any change notification is sent.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context ctx = getContext();
        // Observers are notified even when zero rows were deleted or a transaction was rolled
        // back. The context can be null before the provider is attached.
        if (null != ctx)
            ctx.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Deletes rows of tablename whose mandcolumn equals the path segment at nposition, optionally
     * narrowed by the caller's selection. Exceptions are logged and swallowed here, so a failed
     * delete returns 0 and the caller's transaction still commits whatever ran before it.
     */
    private int _delete(Uri uri, String selection, String[] selectionArgs, String tablename, String mandcolumn, int nposition) {
        // A URI with fewer segments than nposition+1 throws here, outside the try blocks below,
        // and propagates to the caller.
        String id = uri.getPathSegments().get(nposition);
        int rowsDeleted = 0;
        // Returns the same database the caller opened, so this delete joins the caller's open
        // transaction.
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        if (TextUtils.isEmpty(selection)) {
            try {
                rowsDeleted = sqlDB.delete(tablename, mandcolumn + "=?", new String[]{id});
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.d(TAG, "delete failed:\n" + sw);
            }
        } else {
            try {
                // The id is bound first, matching the "=?" that precedes the caller's selection.
                rowsDeleted = sqlDB.delete(tablename, mandcolumn + "=? and " + selection, withArg(id, selectionArgs));
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.d(TAG, "delete failed:\n" + sw);
            }
        }
        return rowsDeleted;
    }

    private static String idSegment(Uri uri, int position) {
        // Parsing the segment to a long and printing it back guarantees only digits (and a sign)
        // reach the SQL strings built from it; a non-numeric segment throws NumberFormatException,
        // which the calling case catches, so nothing is committed.
        return String.valueOf(Long.parseLong(uri.getPathSegments().get(position)));
    }

    /**
     * Prepends the id argument so it binds to the leading "_id=?" or "column=?" placeholder, with
     * the caller's arguments following in order for their own selection. Example: arg "7" and
     * {"a","b"} gives {"7","a","b"}.
     */
    private static String[] withArg(String arg, String[] selectionArgs) {
        // A null or empty caller array still yields a one-element array, so the id placeholder is
        // always bound.
        if (selectionArgs == null || selectionArgs.length == 0)
            return new String[]{arg};
        String[] args = new String[selectionArgs.length + 1];
        args[0] = arg;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

}
