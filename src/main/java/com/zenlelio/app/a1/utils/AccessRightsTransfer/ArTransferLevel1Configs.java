/*
 * Keeps the level-1 configuration set for one access-rights transfer and one lock, and moves it
 * between memory and SQLite tables. load fills the object from a transfer's linked state row and
 * that row's config list, and create_or_get adds or reuses configs in memory. diff_and_write
 * compares the set against another instance and either reuses that instance's data state or
 * allocates the next one. It then calls write, which stores a state row, a transfer link and the
 * configs. The id, data_state_id and configs fields are shared by all these steps, and each
 * database method joins an open transaction or runs its own.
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

public class ArTransferLevel1Configs {
    private final static String TAG = "ArTransferLevel1Configs";

    /**
     * Row id in l1_cnf_state_ar_transfers; 0 means no state row is known yet, which makes load
     * skip the state and config queries.
     */
    private long id;
    /**
     * Version number of the config set for a lock; it starts at 1 and is replaced by the lock's
     * highest stored value plus one in inc_datastate_id.
     */
    private long data_state_id;
    private Date transfer_received;
    /**
     * Kept in the order loaded or added; write and diff_and_write sort it in place with the data
     * comparator before numbering the entries.
     */
    private final ArrayList<ArTransferLevel1Cnf> configs;

    public ArTransferLevel1Configs() {
        this.id = 0;
        this.data_state_id = 1;
        this.transfer_received = null;
        this.configs = new ArrayList<>();
    }

    /**
     * Reads the state linked to transfer_id, its data_state_id for lockId, and every config listed
     * under that state. Week profiles are resolved through wps_all. If the transfer has no linked
     * state, the object keeps its current values.
     */
    public void load(Context mContext, SQLiteDatabase mDB, long transfer_id, long lockId, ArTransferWps wps_all) throws Exception {
        // A transaction is started only when the caller has none, and the finally block ends only
        // one started here. load only reads, so it never marks the transaction successful.
        boolean b_in_transaction = mDB.inTransaction();
        if (!b_in_transaction)
            mDB.beginTransaction();
        try {
            Cursor cursor = mDB.query("transfer_l1_cnf_ar_transfers",
                    new String[]{"l1_cnf_state_id", "received_on_ts"},
                    "ar_transfer_id=?",
                    new String[]{String.valueOf(transfer_id)}, null, null, null);
            // Only the first link row is read; if there is none, id and transfer_received keep
            // their previous values.
            boolean b_cursor_has_data = cursor.moveToFirst();
            if (b_cursor_has_data) {
                this.id = cursor.getLong(cursor.getColumnIndexOrThrow("l1_cnf_state_id"));
                // The timestamp is stored as UTC milliseconds and converted to a local Date; a
                // null column resets transfer_received to null.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("received_on_ts"))) {
                    long date_utc_ms = cursor.getLong(cursor.getColumnIndexOrThrow("received_on_ts"));
                    this.transfer_received = ByteUtils.utc_ms_to_local_date(date_utc_ms);
                } else
                    this.transfer_received = null;
            }
            if (!cursor.isClosed())
                cursor.close();

            // With no state row (id still 0), data_state_id and configs stay as they were.
            if (this.id != 0) {
                cursor = mDB.query("l1_cnf_state_ar_transfers",
                        new String[]{"data_state_id"},
                        "_id=? AND lock_id=?",
                        new String[]{String.valueOf(this.id), String.valueOf(lockId)},
                        null, null, null);
                b_cursor_has_data = cursor.moveToFirst();
                // If the state row belongs to another lock, no row is found and data_state_id is
                // left unchanged.
                if (b_cursor_has_data) {
                    this.data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
                }
                if (!cursor.isClosed())
                    cursor.close();

                cursor = mDB.query("level_1_cnf_ar_transfers",
                        new String[]{"_id"},
                        "_id IN (SELECT l1_cnf_id FROM l1_cnf_list_ar_transfers WHERE l1_cnf_state_id=?)",
                        new String[]{String.valueOf(this.id)},
                        null, null, null);
                b_cursor_has_data = cursor.moveToFirst();
                if (b_cursor_has_data) {
                    // The list is cleared only when at least one config row exists, so an empty
                    // result leaves earlier configs in place.
                    this.configs.clear();
                    do {
                        long cnf_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        // Each config loads its own row, and its week profile is resolved through
                        // wps_all.
                        ArTransferLevel1Cnf cnf = ArTransferLevel1Cnf.load(mDB, cnf_id, wps_all);
                        this.configs.add(cnf);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (Exception e) {
            // The stack trace is logged before the exception is wrapped and rethrown, so callers
            // receive one message for any failure inside load.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "load level 1 configs failed:\n" + sw);
            throw new Exception("load level 1 configs failed.", e);
        } finally {
            if (!b_in_transaction) {
                if (mDB.inTransaction())
                    mDB.endTransaction();
            }
        }
    }

    ArTransferLevel1Cnf get_by_id(long id) {
        // Ids below 1 return null without searching. Otherwise a linear scan returns the first
        // config with that id, or null if none matches.
        if ((id < 1) || (configs.isEmpty())) return null;
        ArTransferLevel1Cnf cnf;
        for (int i = 0; i < configs.size(); i++) {
            cnf = configs.get(i);
            if (cnf.getId() == id)
                return cnf;
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus one, as ArrayList.get
     * does.
     */
    public ArTransferLevel1Cnf get_by_index(int index) {
        return configs.get(index);
    }

    ArTransferLevel1Cnf create_or_get(SQLiteDatabase mDB, byte permanent_flags, byte alarm_flags, long ntf_wp_id, byte notification_flags, byte opening_time, ArTransferWps wps_all) throws Exception {
        // A request with an empty week profile and all four byte fields at 0 carries no settings,
        // so no config is looked up or made.
        if (wps_all.wp_is_empty(ntf_wp_id) && ((permanent_flags == 0) && (alarm_flags == 0) && (notification_flags == 0) && (opening_time == 0) ))
            return null;

        if (!configs.isEmpty()) {
            ArTransferLevel1Cnf cnf;
            for (int i = 0; i < configs.size(); i++) {
                // The first existing config equal in week profile and all four byte fields is
                // returned, so equal requests share one object instead of adding duplicates.
                cnf = configs.get(i);
                long cnf_wp_id = cnf.getNtf_wp() == null ? 0 : cnf.getNtf_wp().getWp_id();
                // An empty week profile is compared as 0, the same value a config without a week
                // profile reports. A config with no week profile therefore matches a request that
                // names an empty one.
                long search_wp_id = wps_all.wp_is_empty(ntf_wp_id) ? 0 : ntf_wp_id;
                if ((cnf_wp_id == search_wp_id) &&
                    (cnf.getPermanent_flags() == permanent_flags) && (cnf.getAlarm_flags() == alarm_flags) &&
                    (cnf.getNotification_flags() == notification_flags) && (cnf.getOpening_time() == opening_time))
                    return cnf;
            }
        }

        ArTransferWp ntf_wp = null;
        // Id 0 or an empty profile leaves ntf_wp null; otherwise the profile object comes from
        // wps_all.create_or_get_wp.
        if ((ntf_wp_id != 0) && !wps_all.wp_is_empty(ntf_wp_id))
            ntf_wp = wps_all.create_or_get_wp(mDB, ntf_wp_id);
        // The week profile lookup may still yield none, so the all-empty check is repeated here.
        if ((ntf_wp == null) && (permanent_flags == 0) && (alarm_flags == 0) && (notification_flags == 0) && (opening_time == 0))
            return null;

        // The new config is only appended to the list here; it reaches the database when write
        // stores the configs.
        ArTransferLevel1Cnf cnf = new ArTransferLevel1Cnf(0, permanent_flags, alarm_flags, ntf_wp, notification_flags, opening_time, 0);
        this.configs.add(cnf);
        return cnf;
    }

    public void write(SQLiteDatabase mDB, long transfer_id, long lock_id) throws Exception {
        // Same transaction rule as load, but write marks success only for a transaction it began
        // itself, so a caller's outer transaction decides the commit.
        boolean b_in_transaction = mDB.inTransaction();
        if (!b_in_transaction)
            mDB.beginTransaction();
        try {
            boolean b_id_must_update = false;
            // Looks for a state row that already holds this data_state_id for the lock. Finding
            // one means either that the same set was stored before or that the number is already
            // taken.
            Cursor cursor = mDB.query("l1_cnf_state_ar_transfers",
                    new String[]{"_id"},
                    "data_state_id=? AND lock_id=?",
                    new String[]{String.valueOf(this.data_state_id), String.valueOf(lock_id)},
                    null, null, null);
            // Only the first matching state row is used, and its id replaces this.id.
            if (cursor.moveToFirst()) {
                this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                b_id_must_update = true;
            }
            if (!cursor.isClosed())
                cursor.close();

            boolean b_data_compare_equal = false;
            if (b_id_must_update) {
                cursor = mDB.query("level_1_cnf_ar_transfers",
                        new String[]{"_id"},
                        "_id IN (SELECT l1_cnf_id FROM l1_cnf_list_ar_transfers WHERE l1_cnf_state_id=?)",
                        new String[]{String.valueOf(this.id)},
                        null, null, null);
                // Equal counts are needed but not enough. With no configs in memory, an existing
                // state with no configs counts as equal and is reused.
                b_data_compare_equal = cursor.getCount() == this.configs.size();

                if (this.configs.size() > 0) {
                    if (b_data_compare_equal) {
                        cursor.moveToFirst();
                        // Stored rows are matched by cursor position against configs in list
                        // order, and each must also have current_id_in_transfer equal to i + 1;
                        // the first mismatch stops the check.
                        for (int i=0; i < this.configs.size(); i++) {
                            ArTransferLevel1Cnf cnf = this.configs.get(i);
                            // The week profile is compared by getAr_wp_id, or by 0 when the config
                            // has none.
                            Cursor tmp_cursor = mDB.query("level_1_cnf_ar_transfers",
                                    new String[]{"_id"},
                                    "_id=? AND permanent_flags=? AND alarm_flags=? AND notification_wp_id=? AND notification_flags=? AND opening_time=? AND current_id_in_transfer=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))),
                                            String.valueOf(cnf.getPermanent_flags()),
                                            String.valueOf(cnf.getAlarm_flags()),
                                            String.valueOf(cnf.getNtf_wp() == null ? 0 : cnf.getNtf_wp().getAr_wp_id()),
                                            String.valueOf(cnf.getNotification_flags()),
                                            String.valueOf(cnf.getOpening_time()),
                                            String.valueOf(i + 1)},
                                    null, null, null);
                            if (tmp_cursor.moveToFirst()) {
                                // On a match the config takes over the stored row id, so the
                                // stored row stands for it.
                                cnf.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                                if (!tmp_cursor.isClosed())
                                    tmp_cursor.close();
                                cursor.moveToNext();
                            } else {
                                if (!tmp_cursor.isClosed())
                                    tmp_cursor.close();
                                b_data_compare_equal = false;
                                break;
                            }
                        }
                        // When every row matched, the numbering is set to the positions just
                        // checked.
                        if (b_data_compare_equal)
                            for (int i = 0; i < this.configs.size(); i++)
                                this.configs.get(i).setCurrent_id_in_transfer(i + 1);
                    }
                }
                if (!cursor.isClosed())
                    cursor.close();
            }

            ContentValues cv = new ContentValues();
            if (!b_data_compare_equal) {
                // A state row with this number exists but holds different configs, so the number
                // is moved to one past the lock's highest.
                if (b_id_must_update) {
                    long old_data_state_id = this.data_state_id;
                    inc_datastate_id(mDB, lock_id);
                    Log.e(TAG, "Something is wrong with data_state_id... Workaround used: old = "+old_data_state_id+" new = "+this.data_state_id);
                }
                cv.put("data_state_id", this.data_state_id);
                cv.put("lock_id", lock_id);
                // The new state row's id becomes this.id, which is used for the transfer link and
                // passed to each config's write.
                this.id = mDB.insert("l1_cnf_state_ar_transfers",null, cv);
                cv.clear();
                cv.put("ar_transfer_id", transfer_id);
                cv.put("l1_cnf_state_id", this.id);
                mDB.insert("transfer_l1_cnf_ar_transfers", null, cv);

                if (this.configs.size() > 0) {
                    if (this.configs.size() > 1)
                        Collections.sort(this.configs, ArTransferLevel1Cnf.get_data_comparator());
                    // Numbering is assigned only when the first config has number 0, so configs
                    // already numbered by diff_and_write keep their numbers; three fresh configs
                    // get 1, 2 and 3.
                    if (this.configs.get(0).getCurrent_id_in_transfer() == 0) {
                        for (int i = 0; i < this.configs.size(); i++) {
                            ArTransferLevel1Cnf cnf = this.configs.get(i);
                            cnf.setCurrent_id_in_transfer(i + 1);
                            cnf.write(mDB, this.id);
                        }
                    } else
                        for (int i = 0; i < this.configs.size(); i++) {
                            this.configs.get(i).write(mDB, this.id);
                        }
                }
            } else {
                // The existing state is reused, and only the link from this transfer is added; a
                // link that already exists is logged and not inserted again.
                cursor = mDB.query("transfer_l1_cnf_ar_transfers", new String[]{"*"},
                        "ar_transfer_id=? AND l1_cnf_state_id=?",
                        new String[]{String.valueOf(transfer_id), String.valueOf(this.id)},
                        null, null, null);
                if (cursor.getCount() > 0) {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + transfer_id + " and l1_config_transfer_id=" + this.id + " already exists !");
                } else {
                    cv.clear();
                    cv.put("ar_transfer_id", transfer_id);
                    cv.put("l1_cnf_state_id", this.id);
                    mDB.insert("transfer_l1_cnf_ar_transfers", null, cv);
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (!b_in_transaction)
                mDB.setTransactionSuccessful();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write level 1 configs failed:\n" + sw);
            throw new Exception("write level 1 configs failed.", e);
        } finally {
            if (!b_in_transaction) {
                if (mDB.inTransaction())
                    mDB.endTransaction();
            }
        }
    }

    public boolean diff_and_write(SQLiteDatabase mDB, long transfer_id, long lock_id, ArTransferLevel1Configs transferConfig) throws Exception {
        boolean b_data_compare_equal = false;
        boolean b_in_transaction = mDB.inTransaction();
        if (!b_in_transaction)
            mDB.beginTransaction();
        try {
            // A different number of configs than in transferConfig alone means the data changed.
            b_data_compare_equal = this.configs.size() == transferConfig.configs.size();
            if (this.configs.size() > 0) {
                if (!b_data_compare_equal) {
                    // inc data-state and write
                    long old_data_state_id = this.data_state_id;
                    // A number one past the lock's maximum cannot match an existing state row, so
                    // the write that follows stores a fresh state.
                    inc_datastate_id(mDB, lock_id);
                    if ((this.data_state_id - old_data_state_id) != 1)
                        Log.w(TAG, "Something is wrong with data_state_id... old = "+old_data_state_id+" new = "+this.data_state_id+" (1)");
                    write(mDB, transfer_id, lock_id);
                } else {
                    // Both lists are sorted by the data comparator so configs can be compared
                    // pairwise by index.
                    Collections.sort(this.configs, ArTransferLevel1Cnf.get_data_comparator());
                    if (transferConfig.configs.size() > 1)
                        Collections.sort(transferConfig.configs, ArTransferLevel1Cnf.get_data_comparator());

                    // Numbering 1 to n is set before comparing, so write stores the configs with
                    // these numbers.
                    for (int i = 0; i < this.configs.size(); i++) {
                        ArTransferLevel1Cnf cnf = this.configs.get(i);
                        cnf.setCurrent_id_in_transfer(i + 1);
                    }
                    for (int i = 0; i < this.configs.size(); i++) {
                        ArTransferLevel1Cnf server_cnf = this.configs.get(i);
                        ArTransferLevel1Cnf client_cnf = transferConfig.configs.get(i);
                        if (server_cnf.data_is_same(client_cnf)) {
                            /// copy id from other so that the entries already written from transferConfig are used
                            /// no need for rewrite
                            server_cnf.setId(client_cnf.getId());
                        } else {
                            /// short circuit loop
                            b_data_compare_equal = false;
                            break;
                        }
                    }
                    // inc data-state if data is different and write
                    if (!b_data_compare_equal) {
                        long old_data_state_id = this.data_state_id;
                        inc_datastate_id(mDB, lock_id);
                        if ((this.data_state_id - old_data_state_id) != 1)
                            Log.w(TAG, "Something is wrong with data_state_id... old = "+old_data_state_id+" new = "+this.data_state_id+" (2)");
                    } else {
                        // When all pairs are equal, taking transferConfig's data_state_id lets
                        // write find that state row and add only the transfer link.
                        this.data_state_id = transferConfig.data_state_id;
                    }
                    write(mDB, transfer_id, lock_id);
                }
            } else {
                // With no configs here, the sets are equal when transferConfig is empty too, and
                // its state is reused; otherwise a new number is taken.
                if (!b_data_compare_equal) {
                    // inc data-state and write
                    long old_data_state_id = this.data_state_id;
                    inc_datastate_id(mDB, lock_id);
                    if ((this.data_state_id - old_data_state_id) != 1)
                        Log.w(TAG, "Something is wrong with data_state_id... old = "+old_data_state_id+" new = "+this.data_state_id+" (3)");
                } else {
                    this.data_state_id = transferConfig.data_state_id;
                }
                write(mDB, transfer_id, lock_id);
            }


            if (!b_in_transaction)
                mDB.setTransactionSuccessful();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "diff_and_write level 1 configs failed:\n" + sw);
            throw new Exception("diff_and_write level 1 configs failed.", e);
        } finally {
            if (!b_in_transaction) {
                if (mDB.inTransaction())
                    mDB.endTransaction();
            }
        }
        // Returns true when the configs differ from transferConfig and a new data state was
        // allocated.
        return !b_data_compare_equal;
    }

    private void inc_datastate_id(SQLiteDatabase mDB, long lock_id) {
        Cursor cursor = mDB.query("l1_cnf_state_ar_transfers",
                new String[]{"data_state_id"},
                "lock_id=?",
                new String[]{String.valueOf(lock_id)},
                null, null, "data_state_id DESC", "1");
        // Resets the value to 1 and then adds the lock's highest stored data_state_id. With stored
        // values 1, 2 and 5 the result is 6, and a lock with no rows gets 1.
        this.data_state_id = 1;
        boolean b_cursor_has_data = cursor.moveToFirst();
        if (b_cursor_has_data) {
            this.data_state_id += cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    @Override
    public String toString() {
        return "ArTransferLevel1Configs{" +
                "id=" + id +
                ", data_state_id=" + data_state_id +
                ", transfer_received=" + transfer_received +
                ", configs=" + configs +
                '}';
    }
    public String toString(String s) {
        // Each line starts with the prefix s (or nothing when s is null) and a 25-space indent,
        // and the configs are printed with the prefix widened by that indent.
        StringBuilder sb = new StringBuilder(s != null ? s : "").append("ArTransferLevel1Configs{\n")
                .append(s != null ? s : "").append("                         ").append("id=").append(id).append(",\n")
                .append(s != null ? s : "").append("                         ").append("data_state_id=").append(data_state_id).append(",\n")
                .append(s != null ? s : "").append("                         ").append("transfer_received=").append(transfer_received).append(",\n")
                .append(s != null ? s : "").append("                         ").append("configs=").append("\n").append(configsToString(s != null ? s+"                         " : "                         ")).append("\n")
                .append(s != null ? s : "").append("                         ").append("}");
        return sb.toString();
    }

    private String configsToString(String s) {
        // An empty list prints as the prefix followed by the list's own text.
        if (this.configs.size() == 0)
            return s != null ? s+configs : configs.toString();
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < this.configs.size(); i++) {
            // Configs are joined with a comma and a newline, with none after the last one.
            sb.append(this.configs.get(i).toString(s));
            sb.append(i+1 < this.configs.size() ? ",\n" : "");
        }
        return sb.toString();
    }
}
