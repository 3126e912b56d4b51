/*
 * Keeps the ArTransferDp entries that belong to one ar_transfer and stores them in SQLite as a
 * data state numbered per lock_id. load reads the state linked to a transfer through
 * transfer_dp_ar_transfers and dp_state_ar_transfers. create_or_get_dp builds entries one dp_id at
 * a time and remembers which ones came back empty. diff_and_write compares the current set with an
 * older one, picks either the old data_state_id or the next free one for the lock, and then calls
 * write. write reuses a matching stored state or inserts a new one and links it to the transfer.
 * Each database method joins a transaction the caller already has open instead of starting its
 * own, so write called from diff_and_write commits together with it.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

class ArTransferDps
{
    private final static String TAG = "ArTransferDps";

    /**
     * Row _id in dp_state_ar_transfers that this set maps to; 0 means nothing has been loaded or
     * written yet, and load stops early on it.
     */
    private long id;
    /**
     * Version number counted per lock_id, starting at 1; write looks up the state row by this
     * value together with lock_id, and inc_datastate_id moves it past the highest stored value.
     */
    private long data_state_id;
    /**
     * Stays null when the link row has no received_on_ts or when no link row exists.
     */
    private Date transfer_received;
    /**
     * Keyed by dp_id; LongSparseArray keeps its keys in ascending order, so every valueAt loop,
     * including the id numbering, runs in ascending dp_id order.
     */
    private final LongSparseArray<ArTransferDp> dayprofiles;
    /**
     * Only create_or_get_dp adds to this list and nothing in the class clears it, so a dp_id once
     * found empty keeps returning null for the life of the object.
     */
    private final ArrayList<Long> empty_dps; // dp's without at least one daily profile


    public ArTransferDps() {
        this.id = 0;
        this.data_state_id = 1;
        this.transfer_received = null;
        this.dayprofiles = new LongSparseArray<>();
        this.empty_dps = new ArrayList<>();
    }


    // Tagesprofile zu einer ar_transfer laden
    public void load(Context context, SQLiteDatabase db, long ar_transfer_id, long lock_id) throws Exception {
        // A transaction is opened only when the caller has none; the finally block then ends it,
        // and because load never marks it successful it serves only to group the reads.
        boolean inExternalTransaction = false;
        if (!db.inTransaction()) db.beginTransaction();
        else {
            inExternalTransaction = true;
        }
        try {
            Cursor c = db.query("transfer_dp_ar_transfers", new String[]{"dp_state_id", "received_on_ts"}, "ar_transfer_id=?", new String[]{String.valueOf(ar_transfer_id)}, null, null, null);
            // Only the first matching link row is read; if there is none, id keeps its previous
            // value (0 on a new object) and the method returns at the id check below.
            if (c.moveToFirst()) {
                this.id = c.getLong(c.getColumnIndexOrThrow("dp_state_id"));
                if (!c.isNull(c.getColumnIndexOrThrow("received_on_ts"))) {
                    this.transfer_received = ByteUtils.utc_ms_to_local_date(c.getLong(c.getColumnIndexOrThrow("received_on_ts")));
                }
                else {
                    this.transfer_received = null;
                }
            }
            if (!c.isClosed()) c.close();
            // Returning here still runs the finally block, so a transaction opened above is ended.
            if (this.id == 0) return;
            // The state row must also belong to lock_id; if it does not, data_state_id keeps its
            // previous value.
            c = db.query("dp_state_ar_transfers", new String[]{"data_state_id"}, "_id=? AND lock_id=?", new String[]{String.valueOf(this.id), String.valueOf(lock_id)}, null, null, null);
            if (c.moveToFirst()) {
                this.data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
            }
            if (!c.isClosed()) c.close();
            c = db.query("dp_ar_transfers", new String[]{"*"}, "_id IN (SELECT ar_dp_id FROM dp_list_ar_transfers WHERE dp_state_id=?)", new String[]{String.valueOf(this.id)}, null, null, null);
            if (c.moveToFirst()) {
                // The map is cleared only when at least one row was found, so with no rows any
                // entries already present stay in place.
                this.dayprofiles.clear();
                do {
                    long db_ar_dp_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    long dp_id = c.getLong(c.getColumnIndexOrThrow("dp_id"));
                    String dp_name = c.getString(c.getColumnIndexOrThrow("dp_name"));
                    ArTransferDp dp = ArTransferDp.load(db, db_ar_dp_id, this.id, dp_id, dp_name);
                    // Entries are keyed by the dp_id the loaded object reports through getDp_id.
                    this.dayprofiles.put(dp.getDp_id(), dp);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) c.close();
        }
        catch(Exception e) {
            // Logs the full stack trace and rethrows it wrapped; the finally block still ends a
            // transaction this method opened, without committing it.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "load dayprofiles failed:\n" + sw.toString());
            throw new Exception("load dayprofiles failed.", e);
        }
        finally {
            if (!inExternalTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    /**
     * Linear scan comparing each entry's getAr_dp_id with the argument; returns the first match in
     * ascending dp_id order, or null when the map is empty or nothing matches.
     */
    ArTransferDp get_by_ar_list_id(long ar_list_id) {
        if (this.dayprofiles.size() == 0) return null;
        for(int i=0; i<this.dayprofiles.size(); i++) {
            if (this.dayprofiles.valueAt(i).getAr_dp_id() == ar_list_id) {
                return this.dayprofiles.valueAt(i);
            }
        }
        return null;
    }


    /**
     * Direct lookup by key; null when the dp_id was never loaded or created, or when it was found
     * empty.
     */
    public ArTransferDp get_by_dp_id(long dp_id) {
        return this.dayprofiles.get(dp_id);
    }


    /**
     * Returns the cached entry, or creates one through ArTransferDp.create and caches it. An entry
     * whose is_empty is true is not stored: its dp_id goes to empty_dps and null is returned, so
     * later calls for that dp_id skip create entirely. The long argument is boxed to Long, whose
     * equals compares values.
     */
    ArTransferDp create_or_get_dp(SQLiteDatabase db, long dp_id) throws Exception {
        if (this.empty_dps.contains(dp_id)) {
            return null;
        }
        ArTransferDp dp = this.dayprofiles.get(dp_id);
        if (dp != null) {
            return dp;
        }
        dp = ArTransferDp.create(db, dp_id);
        if (dp.is_empty()) {
            this.empty_dps.add(dp_id);
            return null;
        }
        this.dayprofiles.put(dp_id, dp);
        return dp;
    }


    // Datensätze in die db schreiben (wenn nicht vorhanden)
    public void write(SQLiteDatabase db, long ar_transfer_id, long lock_id) throws Exception {
        // Same transaction handling as load, except that setTransactionSuccessful is called at the
        // end of the try, so a transaction opened here commits; inside a caller's transaction the
        // method neither commits nor ends it.
        boolean inExternalTransaction = false;
        if (!db.inTransaction()) db.beginTransaction();
        else {
            inExternalTransaction = true;
        }
        try {
            boolean data_id_exists = false;
            boolean data_id_exists_and_is_same = false;
            // Looks for an already stored state with the same data_state_id for this lock; if one
            // is found, id is taken from it.
            Cursor c = db.query("dp_state_ar_transfers", new String[]{"_id"}, "data_state_id=? AND lock_id=?", new String[]{String.valueOf(this.data_state_id), String.valueOf(lock_id)}, null, null, null);
            if (c.moveToFirst()) {
                data_id_exists = true;
                this.id = c.getLong(c.getColumnIndexOrThrow("_id")); // aber nur wenn auch wirklich alle Einträge gleich sind ?
            }
            if (!c.isClosed()) c.close();
            if (data_id_exists) {
                // data_state bereits vorhanden
                c = db.query("dp_ar_transfers", new String[]{"*"}, "_id IN (SELECT ar_dp_id FROM dp_list_ar_transfers WHERE dp_state_id=?)", new String[]{String.valueOf(this.id)}, null, null, null);
                // The stored state counts as the same only when it has as many dp rows as the map
                // and every stored row has an in-memory entry with the same dp_id for which
                // data_is_same holds. With zero rows on both sides it counts as the same. The
                // first mismatch stops the loop.
                if (c.getCount() == this.dayprofiles.size()) {
                    data_id_exists_and_is_same = true; // erst mal optimistisch sein, wird im loop entsprechend gesetzt
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            do {
                                long db_ar_dp_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                                long dp_id = c.getLong(c.getColumnIndexOrThrow("dp_id"));
                                String dp_name = c.getString(c.getColumnIndexOrThrow("dp_name"));
                                ArTransferDp dp_db_data = ArTransferDp.load(db, db_ar_dp_id, this.id, dp_id, dp_name);
                                ArTransferDp dp = this.dayprofiles.get(dp_db_data.getDp_id());
                                if (dp == null || !dp.data_is_same(dp_db_data)) {
                                    data_id_exists_and_is_same = false;
                                    break;
                                }
                            } while (c.moveToNext());
                        }
                    }
                }
                if (!c.isClosed()) c.close();
            }
            ContentValues cv = new ContentValues();
            // A new state is inserted when none exists for this data_state_id, or when one exists
            // with different content. In that second case data_state_id is first moved past the
            // highest stored value for the lock so the new row does not collide with it. Example:
            // value 2 is taken with other content and the highest stored is 5, so the new row gets
            // 6.
            if ( (!data_id_exists) || (!data_id_exists_and_is_same) ) {
                if (data_id_exists) {
                    long old_data_state_id = this.data_state_id;
                    inc_datastate_id(db, lock_id);
                    Log.e(TAG, "Something is wrong with data_state_id... Workaround used: old = " + old_data_state_id + " new = " + this.data_state_id);
                }
                cv.put("data_state_id", this.data_state_id);
                cv.put("lock_id", lock_id);
                // The new row's _id becomes id, which the link row and every dp.write below refer
                // to.
                this.id = db.insert("dp_state_ar_transfers", null, cv);
                cv.clear();
                // zuordnen der daten zu einer Übertragung
                cv.put("ar_transfer_id",ar_transfer_id);
                cv.put("dp_state_id", this.id);
                db.insert("transfer_dp_ar_transfers", null, cv);
                if (this.dayprofiles.size() > 0) {
                    // The first entry's need_numeration alone decides for the whole map.
                    // current_id starts at 1 and each call returns the value the next entry
                    // continues from, so ids run on across entries: if the first entry returns 4,
                    // the second starts at 4.
                    if (this.dayprofiles.valueAt(0).need_numeration()) {
                        // fortlaufende Ids innerhalb der Übertragung zuordnen
                        int current_id = 1;
                        for (int i = 0; i < this.dayprofiles.size(); i++) {
                            ArTransferDp dp = this.dayprofiles.valueAt(i);
                            current_id = dp.assign_current_ids_in_transfer(current_id);
                            dp.write(db, this.id);
                        }
                    } else {
                        for (int i = 0; i < this.dayprofiles.size(); i++) {
                            ArTransferDp dp = this.dayprofiles.valueAt(i);
                            dp.write(db, this.id);
                        }
                    }
                }
            }
            else {
                // die Datensätze haben sich nicht geändert
                c = db.query("transfer_dp_ar_transfers", new String[]{"*"}, "ar_transfer_id=? AND dp_state_id=?", new String[]{String.valueOf(ar_transfer_id), String.valueOf(this.id)}, null, null, null);
                if (c.getCount() > 0) {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + ar_transfer_id + " and dp_transfer_id=" + this.id + " already exists !");
                }
                else  {
                    cv.clear();
                    cv.put("ar_transfer_id",ar_transfer_id);
                    cv.put("dp_state_id", this.id);
                    db.insert("transfer_dp_ar_transfers", null, cv);
                }
                if (!c.isClosed()) c.close();
                if (this.dayprofiles.size() > 0) {
                    // den vorhandenen Datenstand den Tagesprofilen zuordnen
                    for (int i = 0; i < this.dayprofiles.size(); i++) {
                        this.dayprofiles.valueAt(i).setDp_ar_transfers_id(this.id);
                    }
                }
            }
            if (!inExternalTransaction) db.setTransactionSuccessful();
        }
        catch(Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write dayprofiles failed:\n" + sw.toString());
            throw new Exception("write dayprofiles failed.", e);
        }
        finally {
            if (!inExternalTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    boolean dp_is_empty(long dp_id) {
        return this.empty_dps.contains(dp_id);
    }


    /**
     * Returns true when a new data state was created because the set differs from old_dps, and
     * false when the old data_state_id was reused. The set differs when the entry counts differ,
     * when a dp_id is missing from old_dps, or when data_is_same is false.
     */
    public boolean diff_and_write(SQLiteDatabase db, long ar_transfer_id, long lock_id, ArTransferDps old_dps) throws Exception {
        boolean inExternalTransaction = false;
        if (!db.inTransaction()) db.beginTransaction();
        else {
            inExternalTransaction = true;
        }
        try {
            boolean dps_different = (this.dayprofiles.size() != old_dps.dayprofiles.size());
            if (this.dayprofiles.size() > 0) {
                // fortlaufende Ids innerhalb der Übertragung zuordnen
                int current_id = 1;
                for (int i = 0; i < this.dayprofiles.size(); i++) {
                    ArTransferDp dp = this.dayprofiles.valueAt(i);
                    current_id = dp.assign_current_ids_in_transfer(current_id);
                }
                // A count mismatch skips the per-entry comparison, so no ids are copied from
                // old_dps.
                if (dps_different) {
                    // neuen data_state anlegen
                    long old_data_state_id = this.data_state_id;
                    inc_datastate_id(db, lock_id);
                    // inc_datastate_id takes the highest stored value for the lock plus one, so
                    // the step differs from 1 when that highest value is not the one this set
                    // held. Example: held 3, highest stored 5, new value 6, step 3, and the
                    // warning is logged.
                    if ((this.data_state_id - old_data_state_id) != 1) {
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + this.data_state_id + " (1)");
                    }
                    write(db, ar_transfer_id, lock_id);
                    if (!inExternalTransaction) db.setTransactionSuccessful();
                    return true;
                }
                // For each matching entry the stored ar_dp_id and day ids are taken over from
                // old_dps. The loop stops at the first difference, so entries after it keep their
                // own ids.
                for (int i = 0; i < this.dayprofiles.size(); i++) {
                    ArTransferDp dp = this.dayprofiles.valueAt(i);
                    ArTransferDp dp_old = old_dps.dayprofiles.get(dp.getDp_id());
                    if ( (dp_old == null) || (!dp.data_is_same(dp_old)) ) {
                        dps_different = true;
                        break;
                    }
                    else {
                        dp.setAr_dp_id(dp_old.getAr_dp_id());
                        dp.copy_dpdays_ids(dp_old);
                    }
                }
                if (dps_different) {
                    long old_data_state_id = this.data_state_id;
                    inc_datastate_id(db, lock_id);
                    if ((this.data_state_id - old_data_state_id) != 1) {
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + this.data_state_id + " (2)");
                    }
                }
                else {
                    // data_state des vorhandenen Datensatzes übernehmen
                    this.data_state_id = old_dps.data_state_id;
                }
                // Reusing old_dps.data_state_id lets write find the stored state row for that
                // value and link it instead of inserting, provided the stored content still
                // matches.
                write(db, ar_transfer_id, lock_id);
                if (!inExternalTransaction) db.setTransactionSuccessful();
                return dps_different;
            }
            // Reached only with an empty map. A non-empty old_dps gives a new state, while two
            // empty sets reuse the old data_state_id, which write then matches against the stored
            // state with zero dp rows.
            if (dps_different) {
                // neuen data_state anlegen
                long old_data_state_id = this.data_state_id;
                inc_datastate_id(db, lock_id);
                if ((this.data_state_id - old_data_state_id) != 1) {
                    Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + this.data_state_id + " (3)");
                }
            }
            else {
                // data_state des vorhandenen Datensatzes übernehmen
                this.data_state_id = old_dps.data_state_id;
            }
            write(db, ar_transfer_id, lock_id);
            if (!inExternalTransaction) db.setTransactionSuccessful();
            return dps_different;
        }
        catch(Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "diff_and_write dayprofiles failed:\n" + sw.toString());
            throw new Exception("diff_and_write dayprofiles failed.", e);
        }
        finally {
            if (!inExternalTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    /**
     * Sorts the lock's states by data_state_id in descending order and reads one row, so the
     * result is the highest value plus one, or 1 when the lock has no state yet. Example: stored
     * 1, 2 and 4 gives 5.
     */
    private void inc_datastate_id(SQLiteDatabase db, long lock_id) {
        Cursor c = db.query("dp_state_ar_transfers", new String[]{"data_state_id"}, "lock_id=?", new String[]{String.valueOf(lock_id)}, null, null, "data_state_id DESC", "1");
        this.data_state_id = 1;
        if (c.moveToFirst()) {
            this.data_state_id = 1 + c.getLong(c.getColumnIndexOrThrow("data_state_id"));
        }
        if (!c.isClosed()) c.close();
    }


    @Override
    public String toString() {
        return "ArTransferDps{" +
                "id=" + id +
                ", data_state_id=" + data_state_id +
                ", transfer_received=" + transfer_received +
                ", dayprofiles=" + dayprofiles +
                ", empty_dps=" + empty_dps +
                '}';
    }


    /**
     * A null indent counts as empty. Field lines are indented 15 spaces further than the header,
     * and dayprofiles are listed through dpsToString with that deeper indent.
     */
    public String toString(String indent) {
        String inner = (indent == null ? "" : indent) + "               ";
        return (indent == null ? "" : indent) + "    ArTransferDps{\n" +
                inner + "id=" + id +
                ",\n" + inner + "data_state_id=" + data_state_id +
                ",\n" + inner + "transfer_received=" + transfer_received +
                ",\n" + inner + "dayprofiles=\n" + dpsToString(inner) +
                ",\n" + inner + "empty_dps=" + empty_dps + "\n" + inner +
                "}";
    }


    /**
     * Writes one key=value line per entry, separated by ",\n" with no separator after the last;
     * each value renders itself with the same indent.
     */
    private String dpsToString(String indent) {
        if (dayprofiles.size() == 0) {
            return indent + dayprofiles.toString();
        }
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<dayprofiles.size(); i++) {
            builder.append(indent).append(dayprofiles.keyAt(i)).append("=").append(dayprofiles.valueAt(i).toString(indent));
            builder.append((i+1)<dayprofiles.size()? ",\n" : "");
        }
        return builder.toString();
    }

}
