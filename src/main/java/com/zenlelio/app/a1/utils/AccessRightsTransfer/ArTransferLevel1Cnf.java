/*
 * Holds one level-1 configuration of an access-rights transfer and stores it in SQLite. load reads
 * one row of level_1_cnf_ar_transfers by _id and resolves notification_wp_id through an
 * ArTransferWps lookup. write reuses a row whose six data columns match before inserting one, and
 * links it to a state through l1_cnf_list_ar_transfers. Both methods join a transaction the caller
 * already has open and otherwise open their own. data_is_same, the comparator and the match query
 * in write all use the same six data fields, and each treats a null ntf_wp as id 0.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;

public class ArTransferLevel1Cnf {

    private static final String TAG = ArTransferLevel1Cnf.class.getSimpleName();
    /**
     * Database _id of the row. It is 0 until load or write sets it, and write replaces it with the
     * id of the matched or inserted row.
     */
    private long id;
    private byte permanent_flags;
    private byte alarm_flags;
    /**
     * May be null. It is stored as notification_wp_id 0 and compared as 0.
     */
    private ArTransferWp ntf_wp;
    private byte notification_flags;
    private byte opening_time;
    private int current_id_in_transfer;

    // for load
    private ArTransferLevel1Cnf(){}

    public ArTransferLevel1Cnf(long id, byte permanent_flags, byte alarm_flags, ArTransferWp ntf_wp, byte notification_flags, byte opening_time, int current_id_in_transfer) {
        this.id = id;
        this.permanent_flags = permanent_flags;
        this.alarm_flags = alarm_flags;
        this.ntf_wp = ntf_wp;
        this.notification_flags = notification_flags;
        this.opening_time = opening_time;
        this.current_id_in_transfer = current_id_in_transfer;
    }

    /**
     * Returns null for id 0 or when an exception occurs. If no row has this _id, the result still
     * comes back non-null, with only id set and every other field left at 0 or null.
     */
    public static ArTransferLevel1Cnf load(SQLiteDatabase db, long id, ArTransferWps wps) {

        if (id == 0) { return null; }

        ArTransferLevel1Cnf result = new ArTransferLevel1Cnf();

        result.id = id;

        // A transaction is begun only when the caller has none. The finally block ends only that
        // one, and load never marks it successful because it only reads.
        boolean transaction_is_running = db.inTransaction();

        if (!transaction_is_running) {db.beginTransaction();}

        try {
            Cursor cursor = db.query("level_1_cnf_ar_transfers", new String[]{"*"}, "_id=?", new String[]{"" + result.id}, null, null, null);

            if (cursor.moveToFirst()) {
                result.permanent_flags = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("permanent_flags"));
                result.alarm_flags = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("alarm_flags"));

                long tmpId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_wp_id"));
                // A stored 0 means no ntf_wp. Any other value is resolved by wps, so the result
                // depends on what that lookup holds.
                result.ntf_wp = tmpId == 0 ? null : wps.get_by_ar_list_id(tmpId);

                result.notification_flags = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("notification_flags"));
                result.opening_time = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("opening_time"));
                result.current_id_in_transfer = cursor.getInt(cursor.getColumnIndexOrThrow("current_id_in_transfer"));
            }

            if (!cursor.isClosed()) {cursor.close(); cursor = null;}
        }
        catch (Exception ex) {
            StringWriter string_writer = new StringWriter();
            PrintWriter  printWriter   = new PrintWriter(string_writer);
            ex.printStackTrace(printWriter);
            // The failure is only logged. Because null is returned, callers see the same result as
            // for id 0.
            Log.e(TAG, "load level 1 config with id=" + result.id + " failed:\n" + string_writer);

            return null;
        }
        finally {
            if (!transaction_is_running && db.inTransaction()) { db.endTransaction(); }
        }

        return result;
    }

    /**
     * Orders by current_id_in_transfer first, then the ntf_wp id (null as 0), then permanent,
     * alarm and notification flags, then opening_time. Byte.compare is signed, so a flag byte of
     * 0x80 (-128) sorts before 0.
     */
    public static Comparator<? super ArTransferLevel1Cnf> get_data_comparator() {
        return new Comparator<ArTransferLevel1Cnf>() {
            @Override
            public int compare(ArTransferLevel1Cnf o1, ArTransferLevel1Cnf o2) {
                int result = Integer.compare(o1.current_id_in_transfer, o2.current_id_in_transfer);
                if (result == 0) {
                    result  = Long.compare(null == o1.ntf_wp ? 0L : o1.ntf_wp.getAr_wp_id(), null == o2.ntf_wp ? 0L : o2.ntf_wp.getAr_wp_id());
                    if (result == 0) {
                        result  = Byte.compare(o1.permanent_flags, o2.permanent_flags);
                        if (result == 0) {
                            result  = Byte.compare(o1.alarm_flags, o2.alarm_flags);
                            if (result == 0) {
                                result  = Byte.compare(o1.notification_flags, o2.notification_flags);
                                if (result == 0) {
                                    result  = Byte.compare(o1.opening_time, o2.opening_time);
                                }
                            }
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Saves this configuration's data for state_id without duplicating a config row or its link.
     * Failures are logged and rethrown wrapped in a new Exception.
     */
    public void write(SQLiteDatabase db, long state_id) throws Exception {

        boolean transaction_is_running = db.inTransaction();

        if (!transaction_is_running) {db.beginTransaction();}

        try {
            // control of existence
            Cursor  cursor  = db.query("level_1_cnf_ar_transfers", new String[]{"_id"},
                    "permanent_flags=? AND alarm_flags=? AND notification_wp_id=? AND notification_flags=? AND opening_time=? AND current_id_in_transfer=?",
                    new String[]{String.valueOf(getPermanent_flags()), String.valueOf(getAlarm_flags()), String.valueOf(null == getNtf_wp() ? 0L : getNtf_wp().getAr_wp_id()), String.valueOf(getNotification_flags()), String.valueOf(getOpening_time()), String.valueOf(getCurrent_id_in_transfer())},
                    null, null, null);
            // If several rows hold identical data, the first one the query returns supplies id.
            boolean exists  = cursor.moveToFirst();
            if (exists) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
            if (!cursor.isClosed()) {cursor.close(); cursor = null;}

            boolean list_entry_exists = false;
            // This query repeats the data match but keeps only rows already linked to state_id. If
            // such a row is found, id switches to it, so no second link is added. Example: rows 5
            // and 9 are identical and only 9 is linked to state 3; the first query may pick 5, and
            // this one picks 9.
            if (exists) {
                cursor  = db.query("level_1_cnf_ar_transfers", new String[]{"_id"},
                                "permanent_flags=? AND alarm_flags=? AND notification_wp_id=? " +
                                "AND notification_flags=? AND opening_time=? AND current_id_in_transfer=? " +
                                "AND _id IN (SELECT l1_cnf_id FROM l1_cnf_list_ar_transfers WHERE l1_cnf_state_id=?)",
                        new String[]{String.valueOf(getPermanent_flags()), String.valueOf(getAlarm_flags()), String.valueOf(null == getNtf_wp() ? 0L : getNtf_wp().getAr_wp_id()), String.valueOf(getNotification_flags()), String.valueOf(getOpening_time()), String.valueOf(getCurrent_id_in_transfer()), String.valueOf(state_id)},
                        null, null, null);
                list_entry_exists  = cursor.moveToFirst();
                if (list_entry_exists) { id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); }
                if (!cursor.isClosed()) {cursor.close(); cursor = null;}
            }

            ContentValues values = new ContentValues();

            // A new config row is inserted only when no row has the same data. Its id comes from
            // db.insert, which is -1 if that insert fails.
            if (!exists ) {
                // add the configuration
                values.put("permanent_flags", permanent_flags);
                values.put("alarm_flags", alarm_flags);
                // A null ntf_wp is stored as 0 so that the equality query above can find this row
                // again.
                values.put("notification_wp_id", null == ntf_wp ? 0 : ntf_wp.getAr_wp_id());
                values.put("notification_flags", notification_flags);
                values.put("opening_time", opening_time);
                values.put("current_id_in_transfer", current_id_in_transfer);

                id = db.insert("level_1_cnf_ar_transfers", null, values);
            }

            // A link row is added only when no row with this data is already linked to state_id.
            if (!list_entry_exists) {
                // add entry in list table
                values.clear();

                values.put("l1_cnf_id", id);
                values.put("l1_cnf_state_id", state_id);

                db.insert("l1_cnf_list_ar_transfers", null, values);
            }

            // Success is marked only when this method opened the transaction. Inside a caller's
            // transaction, the commit is left to the caller.
            if (!transaction_is_running) { db.setTransactionSuccessful(); }
        }
        catch (Exception ex) {
            StringWriter string_writer = new StringWriter();
            PrintWriter  printWriter   = new PrintWriter(string_writer);
            ex.printStackTrace(printWriter);
            Log.e(TAG, "write level 1 configuration failed:\n" + string_writer);

            // When this method opened the transaction, the finally block ends it without success,
            // so any insert made here is not committed.
            throw new Exception("write level 1 configuration failed.", ex);
        }
        finally {
            if (!transaction_is_running && db.inTransaction()) { db.endTransaction(); }
        }
    }

    // compares all fields but not id
    public boolean data_is_same(ArTransferLevel1Cnf cnf) {
        if (null == cnf) {
            return false;
        }
        if (this == cnf) {
            return true;
        }

        return permanent_flags        == cnf.permanent_flags
                && alarm_flags        == cnf.alarm_flags
                && (null == ntf_wp ? 0 : ntf_wp.getAr_wp_id()) == (null == cnf.ntf_wp ? 0 : cnf.ntf_wp.getAr_wp_id())
                && notification_flags == cnf.notification_flags
                && opening_time       == cnf.opening_time
                && current_id_in_transfer == cnf.current_id_in_transfer;
    }

    @Override
    public String toString() {
        return "ArTransferLevel1Cnf{" +
                "id=" + id +
                ", permanent_flags=" + permanent_flags +
                ", alarm_flags=" + alarm_flags +
                ", ntf_wp=" + ntf_wp +
                ", notification_flags=" + notification_flags +
                ", opening_time=" + opening_time +
                ", current_id_in_transfer=" + current_id_in_transfer +
                '}';
    }

    /**
     * A null indent is treated as empty. Nested lines get 21 extra spaces, and ntf_wp is printed
     * with its own toString at that deeper indent.
     */
    public String toString(String indent) {
        if (null == indent) { indent = ""; }
        String new_indent = indent + "                     ";
        return indent + "ArTransferLevel1Cnf{" +
                "\n" + new_indent + "id=" + id +
                ",\n" + new_indent + "permanent_flags=" + permanent_flags +
                ",\n" + new_indent + "alarm_flags=" + alarm_flags +
                ",\n" + new_indent + "ntf_wp=" + (ntf_wp == null ? "null" : ntf_wp.toString(new_indent)) +
                ",\n" + new_indent + "notification_flags=" + notification_flags +
                ",\n" + new_indent + "opening_time=" + opening_time +
                ",\n" + new_indent + "current_id_in_transfer=" + current_id_in_transfer +
                "\n" + new_indent + "}";
    }

    public byte getAlarm_flags() {
        return alarm_flags;
    }

    public int getCurrent_id_in_transfer() {
        return current_id_in_transfer;
    }

    public long getId() {
        return id;
    }

    public byte getNotification_flags() {
        return notification_flags;
    }

    public ArTransferWp getNtf_wp() {
        return ntf_wp;
    }

    public byte getOpening_time() {
        return opening_time;
    }

    public byte getPermanent_flags() {
        return permanent_flags;
    }

    /**
     * This value is one of the matched data fields, so changing it can make a later write match or
     * insert a different row.
     */
    public void setCurrent_id_in_transfer(int current_id_in_transfer) {
        this.current_id_in_transfer = current_id_in_transfer;
    }

    /**
     * write overwrites id with the matched or inserted row's id, so a value set here does not
     * choose the row that write uses.
     */
    public void setId(long id) {
        this.id = id;
    }

}
