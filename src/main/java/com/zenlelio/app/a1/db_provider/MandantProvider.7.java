package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MandantProvider extends ContentProvider{
    private final static String TAG;
    private MandantDbHelper database;

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int result = 0;
        int uriType = UriCon.sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriType) {
            case 51: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "users", "_id",3);
                    // Only these user columns are part of what a lock holds for the user. Changing
                    // one of them marks every lock the user has a permission on as needing an
                    // update. Other columns leave the locks alone.
                    if (values.containsKey("notification_flags") || values.containsKey("permanent_flags")
                            || values.containsKey("alarm_flags") || values.containsKey("medium_type")
                            || values.containsKey("medium_id"))
                        sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    // The history row is refreshed only for identity and medium fields. medium_id
                    // and medium_type appear in both checks, so they trigger both the lock flag
                    // and the history entry.
                    if (values.containsKey("forename") || values.containsKey("name")
                            || values.containsKey("medium_id") || values.containsKey("medium_type"))
                        update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                    // This runs even when _update changed no rows, unlike most other cases, which
                    // check result > 0 first.
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_id failed:\n"+out);
                }
                finally{
                    // setTransactionSuccessful is skipped when an exception reaches this catch, so
                    // ending the transaction rolls back every write in this case, including the
                    // lock flags.
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 52: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "key_mifare", "user_id",3);
                    // A key row change counts only when a row really changed. With zero rows,
                    // neither the history nor the mandant state is touched, but the transaction
                    // still commits.
                    if (result > 0)
                    {
                        update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_mifare failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 53: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "key_phablet", "user_id",3);
                    if (result > 0)
                    {
                    update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_phablet failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 56: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_wp", "user_id",3);
                    if (result > 0)
                    {
                    // Week-profile assignments are held on the locks, so every lock the user has a
                    // permission on is flagged.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_wp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 57: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_notification_wp", "user_id",3);
                    if (result > 0)
                    {
                    // Notification week profiles go to the user's phablet keys, not to the locks,
                    // so the phablet rows are flagged instead.
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id=?", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update user_notific_wp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 58: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_dp", "user_id",3);
                    // There is no result > 0 check here, so the locks are flagged even when no
                    // user_dp row matched.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_dp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 2: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "mandant", "_id",1);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.e(TAG,"update mandants_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            // The last path segment is the key. It is quoted with sqlEscapeString because it is
            // placed into the WHERE text directly instead of being bound as an argument.
            // mandant_id is a parsed long, so it can be concatenated as is.
            case 4: {
                // A non-numeric segment 1 throws NumberFormatException here, before the
                // transaction starts, and it reaches the caller.
                long mandant_id = Long.parseLong((uri.getPathSegments()).get(1));
                String key = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    // With an empty selection, the null args keep the only filter as the id and
                    // key. Otherwise the caller's selection is ANDed on, and its arguments bind to
                    // its own placeholders alone.
                    if (TextUtils.isEmpty(selection)) {
                        result = sqlDB.update("mandant_data",
                                values,
                                "_id=" + mandant_id +" AND _key=" + DatabaseUtils.sqlEscapeString(key),
                                null);
                    } else {
                        result =sqlDB.update("mandant_data",
                                values,
                                "_id=" + mandant_id +" AND _key=" + DatabaseUtils.sqlEscapeString(key) + " AND " + selection,
                                selectionArgs);
                    }
                    if (result > 0)
                        update_mandant_state(sqlDB,mandant_id);
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update mandant_data_key failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            // There is no transaction and no mandant state update for external mandant rows, so a
            // change here does not mark the mandant as modified.
            case 6: {
                result =_update(uri, values, selection, selectionArgs, sqlDB, "xtrn_mandant", "_id",1);
                break;
            }
            case 36: {
                result =_update(uri, values, selection, selectionArgs, sqlDB, "xtrn_locks", "_id", 3);
                break;
            }
            case 31: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "locks","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update locks_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 11: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "week_profile","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update weekprofiles_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 21: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "day_profile","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update dayprofiles_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 171: {
                long mandant_id = Long.parseLong((uri.getPathSegments()).get(1));
                String key = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    // This follows the same pattern as the mandant_data key case, except the
                    // mandant column here is mandanten_id and the key column is key.
                    if (TextUtils.isEmpty(selection)) {
                        result = sqlDB.update("mif_configs",
                                values,
                                "mandanten_id=" + mandant_id +" AND key=" + DatabaseUtils.sqlEscapeString(key),
                                null);
                    } else {
                        result =sqlDB.update("mif_configs",
                                values,
                                "mandanten_id=" + mandant_id +" AND key=" + DatabaseUtils.sqlEscapeString(key) + " AND " + selection,
                                selectionArgs);
                    }
                    if (result > 0)
                        update_mandant_state(sqlDB,mandant_id);
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update mifare_config_key failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 26: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "dp_days", "_id",5);

                    // Only a change to the date range affects the locks. The chain goes from the
                    // day row to its profile, to the users assigned that profile, to those users'
                    // locks.
                    if (values.containsKey("dp_date_from") || values.containsKey("dp_date_to") )
                        sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id IN (SELECT dp_id FROM dp_days WHERE _id=?)))", new Object[]{uri.getPathSegments().get(5)});
                    update_mandant_state(sqlDB, Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update dp_days_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 13: {
                sqlDB.beginTransaction();
                        // This is read before the try. A URI with fewer than six segments throws
                        // here, after beginTransaction, so the transaction is left open.
                        String selected_wp_id = uri.getPathSegments().get(5);
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "wp_timeareas", "_id",5);
                    // Both flag updates run regardless of result: the locks of users holding this
                    // week profile, and the phablet keys of users holding it as a notification
                    // profile.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=?)))", new Object[]{selected_wp_id});
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=?))", new Object[]{selected_wp_id});

                    // The mandant state is updated unconditionally in this case as well.
                    update_mandant_state(sqlDB, Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update wp_timeareas_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 1001: {
                // The key is a string column, but it is still bound through "?" by _update, so no
                // escaping is needed.
                result = _update(uri, values, selection, selectionArgs, sqlDB, "db_data", "_key",1);
                break;
            }
            case 75:
            case 82:
            case 92:
            case 102:
            case 112:
            case 132:
            case 152:
            // All transfer URIs share one update path. Only the table and the log label differ,
            // and the row is addressed by ar_transfer_id at segment 3.
            case 162: {
                String table;
                String info;
                // transfer flag table and log name for each transfer uri
                switch (uriType) {
                    case 75: {
                        table = "transfer_mfr_ar_transfers";
                        info = "ar_transfer_mifare_recived_info";
                        break;
                    }
                    case 82: {
                        table = "transfer_phbl_ar_transfers";
                        info = "ar_transfer_phablet_recived_info";
                        break;
                    }
                    case 92: {
                        table = "transfer_smrt_cd_ar_transfers";
                        info = "ar_transfer_smartcode_recived_info";
                        break;
                    }
                    case 102: {
                        table = "transfer_code_ar_transfers";
                        info = "ar_transfer_code_recived_info";
                        break;
                    }
                    case 112: {
                        table = "transfer_wp_ar_transfers";
                        info = "ar_transfer_wp_recived_info";
                        break;
                    }
                    case 132: {
                        table = "transfer_dp_ar_transfers";
                        info = "ar_transfer_dp_recived_info";
                        break;
                    }
                    case 152: {
                        table = "transfer_l1_cnf_ar_transfers";
                        info = "l1_config_recived_info";
                        break;
                    }
                    case 162: {
                        table = "transfer_l2_cnf_ar_transfers";
                        info = "l2_config_recived_info";
                        break;
                    }
                    // This cannot be reached, because the outer case labels list exactly the
                    // values handled above. It only guards against a new label being added without
                    // a table.
                    default: {
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                    }
                }
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, table, "ar_transfer_id",3);
                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));

                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update "+ info+" failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
            break;
            }
            case 72: {
                sqlDB.beginTransaction();
                try {
                    // Rows in ar_transfers2 are addressed by lock_id, not by _id, so one URI may
                    // update several transfer rows for the same lock.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "ar_transfers2", "lock_id",3);
                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update ar_transfers2 failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 190: {
                // Like the external tables, this writes without a transaction and without touching
                // the mandant state.
                result = _update(uri, values, selection, selectionArgs, sqlDB, "lock_hw_info_request", "_id",3);
                break;
            }
            default:
                // Unmatched URIs throw before any write or notification.
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }

        // Observers are notified for every matched URI, even when nothing changed or the update
        // failed and was only logged.
        Context context = getContext();
        Log.d(TAG,"Context c="+context);
        if(context != null){
            context.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    private int _update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase sqlDB, String table, String id_column, int uri_id_pos ) {
        int rowsaffected = 0;
        // The id always comes from the URI path, never from the selection. Segment 1 holds the
        // mandant id; the row id sits at segment 3 for user-, lock- and profile-level URIs and at
        // segment 5 for nested rows such as dp_days and wp_timeareas.
        String id = (uri.getPathSegments()).get(uri_id_pos);
        if (TextUtils.isEmpty(selection)) {
            try {
                // Any exception from the update is caught and logged here and the method returns
                // 0. A caller inside a transaction therefore sees zero rows rather than an
                // exception, and still reaches setTransactionSuccessful.
                rowsaffected = sqlDB.update(table,
                        values,
                        id_column + "=?",
                        new String[]{id});
            }catch(Exception e){
                StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out));
                Log.d(TAG,"update failed:\n"+out);
            }
        } else {
            try {
                rowsaffected = sqlDB.update(table,
                    values,
                    id_column + "=? and " + selection,
                    prependArg(id, selectionArgs));
           }catch(Exception e){
                StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out));
                Log.d(TAG,"update failed:\n"+out);
           }
        }
        return rowsaffected;
    }

    /**
     * Returns a new array and leaves the caller's array unchanged.
     */
    private static String[] prependArg(String first, String[] rest) {
        // A null selectionArgs counts as empty, so the result always has at least one element: the
        // id.
        int restLength = (rest == null) ? 0 : rest.length;
        String[] args = new String[restLength + 1];
        args[0] = first;
        if (restLength > 0)
            System.arraycopy(rest, 0, args, 1, restLength);
        return args;
    }

    /**
     * Delegates to the history table helper. It runs inside the caller's transaction because it is
     * given the same database handle.
     */
    private void update_users_history(SQLiteDatabase sqlDB,String user_id) {
        MandantDbHelper.getUsers_history_table().update_users_history(sqlDB,user_id);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
