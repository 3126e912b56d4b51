/*
 * Holds the level 2 configs of one access-rights transfer and stores them in SQLite under a
 * numbered state record that belongs to a lock. load follows the transfer's link row to its state
 * record and then to each linked config. create_or_get builds up a set without duplicates. write
 * either reuses a state record whose rows match the list or inserts a new record with sorted,
 * numbered configs. diff_and_write compares the list with a previously stored set to decide
 * whether data_state_id must be raised before it calls write. load, write and diff_and_write join
 * a caller's transaction or open their own, and they log failures and rethrow them wrapped.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ArTransferLevel2Configs {
    private static final String TAG = "ArTransferLevel2Configs";

    /**
     * Row id of the state record in l2_cnf_state_ar_transfers; 0 means no link row has been loaded
     * or written yet.
     */
    private long id = 0L;
    /**
     * Version number of the state record within its lock; it starts at 1 and is raised by
     * inc_datastate_id.
     */
    private long data_state_id = 1L;

    /**
     * Local-time receive moment read from the link row; it is null when the column is null or
     * nothing was loaded.
     */
    private Date transfer_received = null;

    /**
     * Order matters: write and diff_and_write number each config as its position plus one.
     */
    private final ArrayList<ArTransferLevel2Cnf> configs = new ArrayList<>();

    public void load(Context context, SQLiteDatabase db, long transfer_id, long lock_id, ArTransferWps g_wps, ArTransferDps g_dps, ArTransferLevel1Configs g_l1cf) throws Exception {
        // A transaction is begun only when none is active, so a caller's transaction covers this
        // read, and the finally block ends only one opened here.
        boolean open_tr = !db.inTransaction();
        if(open_tr) {
            db.beginTransaction();
        }

        try {
            Cursor cursor = db.query("transfer_l2_cnf_ar_transfers", new String[] {"l2_cnf_state_id", "received_on_ts"}, "ar_transfer_id=?", new String[] {String.valueOf(transfer_id)}, null, null, null);
            // Only the first link row is read; when there is none, id stays 0 and the method
            // returns at the check below.
            if(cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("l2_cnf_state_id"));
                if(!cursor.isNull(cursor.getColumnIndexOrThrow("received_on_ts"))) {
                    transfer_received = ByteUtils.utc_ms_to_local_date(cursor.getLong(cursor.getColumnIndexOrThrow("received_on_ts")));
                } else {
                    transfer_received = null;
                }
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }

            // Without a link row, data_state_id and configs keep whatever values they held before.
            if(this.id == 0L) {
                return;
            }

            // The lock_id filter means a state row owned by another lock is not seen, and
            // data_state_id then keeps its earlier value.
            cursor = db.query("l2_cnf_state_ar_transfers", new String[] {"data_state_id"}, "_id=? AND lock_id=?", new String[] {String.valueOf(this.id), String.valueOf(lock_id)}, null, null, null);
            if(cursor.moveToFirst()) {
                this.data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }

            // The list is cleared only when at least one linked config exists, so an empty result
            // leaves earlier entries in place.
            cursor = db.query("level_2_cnf_ar_transfers", new String[] {"_id"}, "_id IN (SELECT l2_cnf_id FROM l2_cnf_list_ar_transfers WHERE l2_cnf_state_id=?)", new String[] {String.valueOf(this.id)}, null, null, null);
            if(cursor.moveToFirst()) {
                this.configs.clear();

                do {
                    // Each config is loaded against the shared week-profile, day-profile and level
                    // 1 collections passed in by the caller.
                    ArTransferLevel2Cnf l2_cnf = ArTransferLevel2Cnf.load(db, cursor.getLong(cursor.getColumnIndexOrThrow("_id")), g_wps, g_dps, g_l1cf);
                    this.configs.add(l2_cnf);
                } while(cursor.moveToNext());
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }
        } catch(Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));

            Log.e(TAG, "load level 2 configs failed:\n" + sw.toString());
            throw new Exception("load level 2 configs failed.", ex);
        } finally {
            if(open_tr && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Performs a linear search by id; ids below 1, such as the 0 of unsaved configs, always return
     * null.
     */
    ArTransferLevel2Cnf get_by_id(long id) {
        if(id >= 1L && !this.configs.isEmpty()) {
            int cnt = 0;
            while(cnt < this.configs.size()) {
                if(this.configs.get(cnt).getId() == id) {
                    return this.configs.get(cnt);
                }

                ++cnt;
            }
        }

        return null;
    }

    /**
     * Has no bounds check, so an index outside the list throws IndexOutOfBoundsException.
     */
    public ArTransferLevel2Cnf get_by_index(int idx) {
        return this.configs.get(idx);
    }

    /**
     * Returns an existing config with the same week profile, day profile and equal level 1 data,
     * or appends a new unsaved one. Returns null when both week profile and day profile are absent
     * or empty.
     */
    ArTransferLevel2Cnf create_or_get(SQLiteDatabase db, long wp_id, long dp_id, ArTransferWps srcwps, ArTransferDps srcdps, ArTransferLevel1Cnf l1conf) throws Exception {
        // An id that exists but is empty is treated like 0: a wp_id of 5 whose profile is empty is
        // matched and stored as absent.
        boolean wp_null = wp_id == 0L || srcwps.wp_is_empty(wp_id);
        boolean dp_null = dp_id == 0L || srcdps.dp_is_empty(dp_id);

        ArTransferWp wp;
        ArTransferDp dp;
        int idx;

        if(wp_null && dp_null) {
            return null;
        }

        if(!this.configs.isEmpty()) {
            idx = 0;

            while(idx < this.configs.size()) {
                ArTransferLevel2Cnf l2conf = this.configs.get(idx);

                // A missing week profile or day profile counts as id 0, so it matches a request
                // whose id is 0 or empty.
                long profile_id = l2conf.getWp() != null ? l2conf.getWp().getWp_id() : 0L;

                if(profile_id == (wp_null ? 0L : wp_id)) {
                    profile_id = l2conf.getDp() != null ? l2conf.getDp().getDp_id() : 0L;

                    if(profile_id == (dp_null ? 0L : dp_id)) {
                        // When the stored config has level 1 data, data_is_same decides the match;
                        // when it has none, it matches only a null request.
                        if((l2conf.getL1conf() != null ? l2conf.getL1conf().data_is_same(l1conf) : l1conf == null)) {
                            return l2conf;
                        }
                    }
                }

                ++idx;
            }
        }

        // Profiles are fetched or created only when non-empty, through the shared collections.
        wp = wp_null ? null : srcwps.create_or_get_wp(db, wp_id);
        dp = dp_null ? null : srcdps.create_or_get_dp(db, dp_id);

        // When both profile lookups return null, nothing is appended and the caller gets null.
        if(wp == null && dp == null) {
            return null;
        }

        // The new config has id 0, so get_by_id cannot find it until an id is set on it.
        ArTransferLevel2Cnf l2conf = new ArTransferLevel2Cnf(0L, wp, dp, l1conf, 0);
        this.configs.add(l2conf);
        return l2conf;
    }

    public void write(SQLiteDatabase db, long transfer_id, long lock_id) throws Exception {
        boolean open_tr = !db.inTransaction();
        if(open_tr) {
            db.beginTransaction();
        }

        try {
            ContentValues values;
            boolean data_state_valid;
            // Looks for a state record with the current data_state_id for this lock; if one
            // exists, id is taken from the first match.
            Cursor cursor = db.query("l2_cnf_state_ar_transfers", new String[]{"_id"}, "data_state_id=? AND lock_id=?", new String[]{String.valueOf(this.data_state_id), String.valueOf(lock_id)}, null, null, null);
            boolean data_state_record_exists = false;
            if (cursor.moveToFirst()) {
                this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                data_state_record_exists = true;
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }

            // The record is reused only when its linked rows match the list in count and, position
            // by position, in week-profile, day-profile and level 1 ids and in position number.
            data_state_valid = false;
            if (data_state_record_exists) {
                cursor = db.query("level_2_cnf_ar_transfers", new String[]{"_id"}, "_id IN (SELECT l2_cnf_id FROM l2_cnf_list_ar_transfers WHERE l2_cnf_state_id=?)", new String[]{String.valueOf(this.id)}, null, null, null);
                // A count mismatch, for example 3 stored rows against 2 configs, rules out reuse
                // without checking any row.
                if (cursor.getCount() == this.configs.size()) {
                    data_state_valid = true;

                    if (this.configs.size() > 0) {
                        cursor.moveToFirst();

                        int cnt = 0;
                        while (cnt < this.configs.size()) {
                            // Pairs the cnt-th row of the outer query with the cnt-th config,
                            // writing an absent profile or level 1 entry as 0 and expecting
                            // position cnt+1.
                            Cursor cursor1 = db.query("level_2_cnf_ar_transfers", new String[]{"_id"}, "_id=? AND wp_id=? AND dp_id=? AND level_1_id=? AND current_id_in_transfer=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), String.valueOf(this.configs.get(cnt).getWp() == null ? 0L : this.configs.get(cnt).getWp().getAr_wp_id()), String.valueOf(this.configs.get(cnt).getDp() == null ? 0L : this.configs.get(cnt).getDp().getAr_dp_id()), String.valueOf(this.configs.get(cnt).getL1conf() == null ? 0L : this.configs.get(cnt).getL1conf().getId()), String.valueOf(cnt + 1)}, null, null, null);
                            if (cursor1.moveToFirst()) {
                                // The id comes from the outer cursor's row, which the inner query
                                // confirmed matches this config.
                                this.configs.get(cnt).setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

                                if (!cursor1.isClosed()) {
                                    cursor1.close();
                                }

                                cursor.moveToNext();
                                ++cnt;
                            } else {
                                if (!cursor1.isClosed()) {
                                    cursor1.close();
                                }
                                // The first mismatch stops the check, and configs before it keep
                                // the ids already copied onto them.
                                data_state_valid = false;
                                break;
                            }
                        }
                        // After a full match, every config is numbered 1 to n in list order.
                        if (data_state_valid)
                            for (int i = 0; i < this.configs.size(); i++)
                                this.configs.get(i).setCurrent_id_in_transfer(i + 1);
                    }
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            values = new ContentValues();

            if(!data_state_valid) {
                // The existing record with this number did not match, so the number moves past the
                // lock's highest one (highest 4 gives 5) to keep the new record distinct.
                if(data_state_record_exists) {
                    long data_state_old = this.data_state_id;
                    this.inc_datastate_id(db, lock_id);

                    Log.e(TAG, "Something is wrong with data_state_id... " +
                            "Workaround used: old = " + data_state_old + " new = " + this.data_state_id);
                }

                values.put("data_state_id", this.data_state_id);
                values.put("lock_id", lock_id);

                // From here on, id refers to the newly inserted state record.
                this.id = db.insert("l2_cnf_state_ar_transfers", null, values);

                values.clear();

                values.put("ar_transfer_id", transfer_id);
                values.put("l2_cnf_state_id", this.id);

                db.insert("transfer_l2_cnf_ar_transfers", null, values);

                if(this.configs.size() > 0) {
                    if(this.configs.size() > 1) {
                        // Sorting by the data comparator makes the numbering independent of the
                        // order in which the configs were added.
                        Collections.sort(this.configs, ArTransferLevel2Cnf.get_data_comparator());
                    }

                    // Only the first config is checked: if its position is 0, every config is
                    // renumbered i+1 (three configs get 1, 2, 3); otherwise the existing numbers
                    // are kept.
                    if(this.configs.get(0).getCurrent_id_in_transfer() == 0) {
                        int i = 0;
                        while(i < this.configs.size()) {
                            this.configs.get(i).setCurrent_id_in_transfer(i + 1);
                            this.configs.get(i).write(db, this.id);
                            ++i;
                        }
                    } else {
                        int i = 0;
                        while(i < this.configs.size()) {
                            this.configs.get(i).write(db, this.id);
                            ++i;
                        }
                    }
                }
            } else {
                // The stored state already holds these configs, so at most a link row from this
                // transfer to it is added.
                cursor = db.query("transfer_l2_cnf_ar_transfers", new String[]{"*"}, "ar_transfer_id=? AND l2_cnf_state_id=?", new String[]{String.valueOf(transfer_id), String.valueOf(this.id)}, null, null, null);

                if(cursor.getCount() > 0) {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + transfer_id
                            + " and l2_config_transfer_id=" + this.id + " already exists !");
                } else {
                    values.clear();

                    values.put("ar_transfer_id", transfer_id);
                    values.put("l2_cnf_state_id", this.id);

                    db.insert("transfer_l2_cnf_ar_transfers", null, values);
                }

                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Commits only a transaction this call opened; inside a caller's transaction, the
            // caller decides.
            if(open_tr) {
                db.setTransactionSuccessful();
            }
        } catch(Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));

            Log.e(TAG, "write level 2 configs failed:\n" + sw.toString());
            throw new Exception("write level 2 configs failed.", ex);
        } finally {
            if(open_tr && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true when the list differs from src, which the caller passes as the previously
     * stored set; in that case a raised data_state_id is written.
     */
    public boolean diff_and_write(SQLiteDatabase db, long transfer_id, long lock_id, ArTransferLevel2Configs src) throws Exception {
        boolean open_tr;
        boolean changes_done;
        boolean size_changed;
        ArTransferLevel2Cnf l2conf;
        ArTransferLevel2Cnf l2conf_src;
        long data_state_old;

        changes_done = false;
        open_tr = !db.inTransaction();

        if(open_tr) {
            db.beginTransaction();
        }

        try {
            size_changed = (this.configs.size() != src.configs.size());

            if(this.configs.size() > 0) {
                // A different count always counts as a change, so a new version number is taken
                // and written without comparing any contents.
                if(size_changed) {
                    data_state_old = this.data_state_id;

                    this.inc_datastate_id(db, lock_id);

                    // Logs when the new number is not old+1; for example, old 3 with a lock
                    // maximum of 5 gives 6.
                    if(this.data_state_id - data_state_old != 1L) {
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + data_state_old + " new = " + this.data_state_id + " (1)");
                    }

                    changes_done = true;
                    this.write(db, transfer_id, lock_id);
                } else {
                    // Both lists are sorted with the same comparator so that the
                    // position-by-position comparison does not depend on build order.
                    Collections.sort(this.configs, ArTransferLevel2Cnf.get_data_comparator());

                    if(src.configs.size() > 1) {
                        Collections.sort(src.configs, ArTransferLevel2Cnf.get_data_comparator());
                    }

                    // Positions are set before the comparison so that write later checks stored
                    // rows against these numbers.
                    for(int cnt_tmp = 0; cnt_tmp < this.configs.size(); cnt_tmp++) {
                        this.configs.get(cnt_tmp).setCurrent_id_in_transfer(cnt_tmp + 1);
                    }

                    for(int cnt = 0; cnt < this.configs.size(); cnt++) {
                        l2conf = this.configs.get(cnt);
                        l2conf_src = src.configs.get(cnt);

                        // Comparison stops at the first differing pair; configs after it do not
                        // take src ids.
                        if(!l2conf.data_is_same(l2conf_src)) {
                            changes_done = true;
                            break;
                        }

                        // Each matching config takes the stored id of its counterpart.
                        l2conf.setId(l2conf_src.getId());
                    }

                    if(changes_done) {
                        data_state_old = this.data_state_id;

                        this.inc_datastate_id(db, lock_id);

                        if(this.data_state_id - data_state_old != 1L) {
                            Log.w(TAG, "Something is wrong with data_state_id... old = " + data_state_old + " new = " + this.data_state_id + " (2)");
                        }
                    } else {
                        // When nothing changed, src's version number is adopted so that write
                        // finds and reuses the stored state record.
                        this.data_state_id = src.data_state_id;
                    }

                    this.write(db, transfer_id, lock_id);
                }
            } else {
                // With an empty list, a change exists only if src had configs; for example, 2
                // stored configs and now 0 raise the version and write an empty state.
                changes_done = size_changed;

                if(changes_done) {
                    data_state_old = this.data_state_id;

                    this.inc_datastate_id(db, lock_id);

                    if(this.data_state_id - data_state_old != 1L) {
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + data_state_old + " new = " + this.data_state_id + " (3)");
                    }
                } else {
                    this.data_state_id = src.data_state_id;
                }

                this.write(db, transfer_id, lock_id);
            }
            if(open_tr) {
                db.setTransactionSuccessful();
            }
        } catch(Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));

            Log.e(TAG, "diff_and_write level 2 configs failed:\n" + sw.toString());
            throw new Exception("diff_and_write level 2 configs failed.", ex);
        } finally {
            if(open_tr && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return changes_done;
    }

    /**
     * Sets data_state_id to the lock's highest stored value plus one, or to 1 when the lock has
     * none, ignoring the current value; a highest value of 7 gives 8.
     */
    private void inc_datastate_id(SQLiteDatabase db, long lock_id) {
        Cursor cursor = db.query("l2_cnf_state_ar_transfers", new String[] {"data_state_id"}, "lock_id=?", new String[] {String.valueOf(lock_id)}, null, null,"data_state_id DESC", "1");

        this.data_state_id = 1L;

        if(cursor.moveToFirst()) {
            this.data_state_id += cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public String toString()
    {
        return  "ArTransferLevel2Configs{" +
                "id=" + id +
                ", data_state_id=" + data_state_id +
                ", transfer_received=" + transfer_received +
                ", configs=" + configs + '}';
    }

    /**
     * A null offset counts as empty; fields are indented 25 spaces beyond the offset.
     */
    public String toString(String offset)
    {
        final String pad_offset = offset == null ? "" : offset;
        final String ofst = pad_offset + "                         ";

        return  pad_offset + "ArTransferLevel2Configs{\n" +
                ofst + "id=" + id + ",\n" +
                ofst + "data_state_id=" + data_state_id + ",\n" +
                ofst + "transfer_received=" + transfer_received + ",\n" +
                ofst + "configs=\n" + configsToString(ofst) + "\n" +
                ofst + "}";
    }

    /**
     * An empty list prints as the offset followed by "[]"; otherwise each config is printed with
     * the offset, and entries are joined by ",\n".
     */
    private String configsToString(String offset)
    {
        String result;

        if(this.configs.size() == 0) {
            result = offset + this.configs.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < this.configs.size(); i++) {
                sb.append(this.configs.get(i).toString(offset));
                sb.append(i + 1 < this.configs.size() ? ",\n" : "");
            }

            result = sb.toString();
        }

        return result;
    }
}
