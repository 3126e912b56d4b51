/*
 * Saves and restores the set of smart codes attached to one access-rights transfer, grouped into
 * numbered list states that are scoped by lock_id. load reads the transfer's link row, then the
 * state's data_state_id, then every smart code linked to that state, and puts them into
 * medias_list keyed by medium_random_id. write reuses a stored state whose data_state_id, lock and
 * contents all match the in-memory list. Otherwise it inserts a new state, links it to the
 * transfer and has each ArTransferSmrtCode write itself under it. diff_and_write compares against
 * a previously loaded list to decide whether data_state_id keeps the old value or moves to the
 * next free one from inc_datastate_id, then calls write. Each public method opens its own
 * transaction only when the caller has none, and otherwise leaves the commit to the enclosing
 * transaction.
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

/* package */ class ArTransferSmrtCds extends ArTransferMedias implements I_ArTransferSmrtCds {

    private final static String TAG = "ArTransferSmrtCds";

    /**
     * Fills id, transfer_received, data_state_id and medias_list for one transfer. No
     * setTransactionSuccessful call is made here, so a transaction opened by this method ends
     * without a commit, and this method only reads.
     */
    @Override
    public void load(final Context context, final SQLiteDatabase sqLiteDatabase, final long ar_transfer_id,
                     final long lock_id, final ArTransferMediumData medium_data) throws Exception {
        ArTransferSmrtCode smrtCode;
        ArTransferUser user;

        // A transaction is begun only if the caller has none, and the finally block ends it only
        // in that case, so an enclosing transaction stays open.
        boolean already_in_transaction = sqLiteDatabase.inTransaction();

        if (! already_in_transaction) sqLiteDatabase.beginTransaction();

        try {
            Cursor cursor = sqLiteDatabase.query("transfer_smrt_cd_ar_transfers",
                    new String[]{
                            "smrt_cd_state_id",
                            "received_on_ts",
                    },
                    "ar_transfer_id=?",
                    new String[]{String.valueOf(ar_transfer_id)},
                    null,
                    null,
                    null
            );

            // Only the first link row is used; with no row, id and transfer_received keep whatever
            // values they held before.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(
                        cursor.getColumnIndexOrThrow("smrt_cd_state_id"));
                // received_on_ts is nullable: a stored UTC millisecond value is converted to a
                // local date, and a null column clears transfer_received.
                if (! cursor.isNull(cursor.getColumnIndexOrThrow("received_on_ts"))) {
                    transfer_received = ByteUtils.utc_ms_to_local_date(cursor.getLong(
                            cursor.getColumnIndexOrThrow("received_on_ts")));
                } else {
                    transfer_received = null;
                }
            }

            if (!cursor.isClosed()) cursor.close();

            // Stops when id is still 0, for example when no link row was found on a fresh object;
            // the return still passes through finally, which ends any transaction opened here.
            if (id == 0) return;

            // The state row must match both its id and lock_id, so a state under another lock
            // leaves data_state_id unchanged while the smart codes below are still loaded by state
            // id alone.
            cursor = sqLiteDatabase.query("smrt_cd_state_ar_transfers",
                    new String[]{"data_state_id"},
                    "_id=? AND lock_id=?",
                    new String[]{
                            String.valueOf(id),
                            String.valueOf(lock_id)
                    },
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst())
                data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));

            if (!cursor.isClosed()) cursor.close();

            // Smart codes reach a state only through smrt_cd_list_ar_transfers, so this subquery
            // selects every code row linked to the state id.
            cursor = sqLiteDatabase.query("smrt_cd_ar_transfers",
                    new String[] { "*" },
                    "_id IN (SELECT smrt_cd_id FROM smrt_cd_list_ar_transfers WHERE smrt_cd_state_id=?)",
                    new String[] { String.valueOf(id) },
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                // The list is emptied only when at least one row was found, and then refilled from
                // the cursor.
                medias_list.clear();
                do {
                    user = medium_data.load_user(
                            sqLiteDatabase,
                            cursor.getLong(cursor.getColumnIndexOrThrow("user_ar_transfers_id"))
                    );

                    // A missing user aborts the whole load. The id is read first because the
                    // cursor is closed before throwing, and the catch block below wraps this
                    // exception.
                    if (user == null) {
                        // read the id before the cursor is closed
                        long user_ar_transfers_id =
                                cursor.getLong(cursor.getColumnIndexOrThrow("user_ar_transfers_id"));
                        if (!cursor.isClosed()) cursor.close();
                        throw new IllegalStateException(
                                "load user with user_ar_transfers_id = "
                                        + user_ar_transfers_id
                                        + " returned null."
                        );
                    }

                    // medium_data turns the stored level ids into configuration objects, and the
                    // state id passed is the one found above.
                    smrtCode = new ArTransferSmrtCode(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")),
                            id,
                            user,
                            cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")),
                            medium_data.get_level_1_cnf(cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id"))),
                            medium_data.get_level_2_cnf(cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id"))),
                            cursor.getString(cursor.getColumnIndexOrThrow("smartcode"))
                    );

                    // Entries are keyed by medium_random_id, so when two rows share a random id
                    // only the later one is kept.
                    medias_list.put(smrtCode.getMedium_random_id(), smrtCode);

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) cursor.close();

        } catch (Exception e) {
            // The full stack trace is logged, then the exception is rethrown wrapped, so callers
            // get one failure message with the cause attached.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "load smart code list failed:\n" + sw.toString());
            throw new Exception("load smart code list failed.", e);
        } finally {
            if (! already_in_transaction && sqLiteDatabase.inTransaction())
                sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Saves medias_list as the state for data_state_id under lock_id and links it to
     * ar_transfer_id. A stored state with this data_state_id and lock is reused only if it holds
     * exactly the same smart codes. Example: two codes in memory and two stored rows that match on
     * random id, user, both levels and code give a reuse, while three stored rows fail the count
     * check and a new state is inserted.
     */
    @Override
    public void write(final SQLiteDatabase sqLiteDatabase, final long ar_transfer_id, final long lock_id)
            throws Exception {
        boolean search_smrt_cd_state_succeeded;
        // Stays false when no state row matches, which forces the insert branch below.
        boolean search_smrt_cd_succeeded = false;
        Cursor cursor;
        ContentValues values;

        boolean already_in_transaction = sqLiteDatabase.inTransaction();

        if (! already_in_transaction) sqLiteDatabase.beginTransaction();

        try {
            cursor = sqLiteDatabase.query("smrt_cd_state_ar_transfers",
                    new String[] { "_id" },
                    "data_state_id=? AND lock_id=?",
                    new String[]{
                            String.valueOf(data_state_id),
                            String.valueOf(lock_id)
                    },
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                // Smart code list state exists for this lock
                search_smrt_cd_state_succeeded = true;
                // id now points at the existing state; if that state is not reused, the insert
                // below overwrites id.
                id = cursor.getLong(
                        cursor.getColumnIndexOrThrow("_id"));
            } else {
                // Smart code list state does not exist for this lock
                search_smrt_cd_state_succeeded = false;
            }

            if (!cursor.isClosed()) cursor.close();

            if (search_smrt_cd_state_succeeded) {
                cursor = sqLiteDatabase.query("smrt_cd_ar_transfers",
                        new String[]{"*"},
                        "_id IN (SELECT smrt_cd_id FROM smrt_cd_list_ar_transfers WHERE smrt_cd_state_id=?)",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null
                );

                // The counts must match first. An empty medias_list and a state with no linked
                // rows count as equal, so that state is reused.
                if (cursor.getCount() == medias_list.size()) {
                    search_smrt_cd_succeeded = true;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Iteration stops at the first mismatch, because the while condition
                        // checks the flag before moving to the next row.
                        do {
                            I_ArTransferSmrtCode smrtCode = (I_ArTransferSmrtCode) medias_list.get(
                                    cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")));

                            // A row whose medium_random_id is not in medias_list clears the flag,
                            // so the list is reused only when the sets match.
                            if (smrtCode != null) {
                                // The single & operators evaluate every column comparison. A
                                // missing user or level counts as id 0, the same value the smart
                                // code write stores for it.
                                search_smrt_cd_succeeded &=
                                        ((smrtCode.getUser() == null ? 0 : smrtCode.getUser().get_id())
                                                == cursor.getLong(cursor.getColumnIndexOrThrow("user_ar_transfers_id"))
                                        ) &
                                        ((smrtCode.getLevel_1_cnf() == null ? 0 : smrtCode.getLevel_1_cnf().getId())
                                                == cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id"))
                                        ) &
                                        ((smrtCode.getLevel_2_cnf() == null ? 0 : smrtCode.getLevel_2_cnf().getId())
                                                == cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id"))
                                        ) &
                                        smrtCode.getCode().equals(
                                                cursor.getString(cursor.getColumnIndexOrThrow("smartcode"))
                                        );

                            } else {
                                search_smrt_cd_succeeded = false;
                            }
                        } while (search_smrt_cd_succeeded && cursor.moveToNext());
                    }
                } else { // Smart code list count differs
                    search_smrt_cd_succeeded = false;
                }

                if (!cursor.isClosed()) cursor.close();
            }

            values = new ContentValues();

            if (! search_smrt_cd_succeeded) {
                // When no state row matched at all, no new number is taken and the current
                // data_state_id is inserted unchanged.
                if (search_smrt_cd_state_succeeded) {
                    long old_state = data_state_id;
                    // We can not reuse existing smart code list state, so increment id first.
                    inc_datastate_id(sqLiteDatabase, lock_id);
                    Log.e(TAG, "Something is wrong with data_state_id... Workaround used: "
                            + "old = " + old_state + " new = " + data_state_id);
                }
                values.put("data_state_id", data_state_id);
                values.put("lock_id", lock_id);

                // insert returns the new row id, which becomes id and the state every smart code
                // is written under.
                id = sqLiteDatabase.insert("smrt_cd_state_ar_transfers", null, values);
                values.clear();
                values.put("ar_transfer_id", ar_transfer_id);
                values.put("smrt_cd_state_id", id);
                sqLiteDatabase.insert("transfer_smrt_cd_ar_transfers", null, values);
                if (medias_list.size() > 0) {
                    for (int i = 0; i < medias_list.size(); i++) {
                        // Each medium finds or inserts its own smart code row and links it to the
                        // new state, inside this same transaction.
                        medias_list.valueAt(i).write(sqLiteDatabase, id);
                    }
                }
            } else { // list of smart codes already is saved
                // Only make sure that there exists an entry into transfer_smrt_cd_ar_transfers table:
                cursor = sqLiteDatabase.query("transfer_smrt_cd_ar_transfers",
                        new String[] { "*" },
                        "ar_transfer_id=? AND smrt_cd_state_id=?",
                        new String[] {
                                String.valueOf(ar_transfer_id),
                                String.valueOf(id)
                        },
                        null,
                        null,
                        null
                );

                // A link row that already exists is only logged, so repeated writes for the same
                // transfer add no duplicate.
                if (cursor.getCount() > 0) {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + ar_transfer_id
                            + " and smartcode_transfer_id=" + id + " already exists !");
                } else {
                    values.clear();
                    values.put("ar_transfer_id", ar_transfer_id);
                    values.put("smrt_cd_state_id", id);
                    sqLiteDatabase.insert("transfer_smrt_cd_ar_transfers", null, values);
                }

                if (!cursor.isClosed()) cursor.close();

                if (medias_list.size() > 0) {
                    for (int i = 0; i < medias_list.size(); i++) {
                        // The smart code rows are already linked to the reused state, so only
                        // their in-memory state id is updated.
                        medias_list.valueAt(i).setMedium_state_ar_transfers_id(id);
                    }
                }
            }
            // Commit is marked only for a transaction opened here; inside a caller's transaction,
            // the caller decides.
            if (! already_in_transaction) sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write smart code list failed:\n" + sw.toString());
            throw new Exception("write smart code list failed.", e);
        } finally {
            if (! already_in_transaction && sqLiteDatabase.inTransaction())
                sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Writes the current list relative to old_medias and returns whether the contents differ.
     * Equal contents keep old_medias' data_state_id, so write reuses its stored state. Differing
     * contents take the next free data_state_id for the lock, so write creates a new state.
     */
    @Override
    public boolean diff_and_write(final SQLiteDatabase sqLiteDatabase, final long ar_transfer_id,
                                  final long lock_id, final I_ArTransferMedias old_medias) throws Exception {
        // Only another smart code list can be compared; any other type fails with an
        // AssertionError before a transaction starts.
        if (! (old_medias instanceof I_ArTransferSmrtCds)) throw new AssertionError();

        boolean already_in_transaction;
        boolean some_data_changed = false;

        already_in_transaction = sqLiteDatabase.inTransaction();

        if (! already_in_transaction) sqLiteDatabase.beginTransaction();

        try {
            // Differing sizes already count as a change, and the per-code comparison below is then
            // skipped.
            if (medias_list.size() != old_medias.getMedias_list().size()) some_data_changed = true;
            // first we search for new smart codes:
            ArTransferSmrtCode smrtCode;
            ArTransferSmrtCode old_smrtCode;
            if (medias_list.size() > 0) {
                if (some_data_changed) {
                    long old_state = data_state_id;
                    // smrt_cd_list_curr des not contain the old smart codes, so increment id:
                    inc_datastate_id(sqLiteDatabase, lock_id);
                    // The new value should be exactly one above the old. Example: old 4 with a
                    // stored maximum of 4 gives 5 silently, while a stored maximum of 7 gives 8
                    // and this warning.
                    if (data_state_id - old_state != 1)
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state
                                + " new = " + data_state_id + " (1)");
                    write(sqLiteDatabase, ar_transfer_id, lock_id);
                } else { // new smart codes not found yet, continue searching...
                    // Each current code is looked up in the old list by medium_random_id. Equal
                    // sizes, with every code found and equal, mean the two sets match.
                    for (int i = 0; i < medias_list.size(); i++) {
                        smrtCode = (ArTransferSmrtCode) medias_list.valueAt(i);
                        old_smrtCode = (ArTransferSmrtCode) old_medias.getMedias_list().get(
                                smrtCode.getMedium_random_id());
                        if (old_smrtCode != null) {
                            // A matching code takes over the old row id, and the first differing
                            // or missing code ends the search.
                            if (smrtCode.data_is_same(old_smrtCode))
                                smrtCode.setId(old_smrtCode.getId());
                            else {
                                some_data_changed = true;
                                break;
                            }
                        } else {
                            some_data_changed = true;
                            break;
                        }
                    }
                    // END for -> all old smrtCodes are compared
                    if (some_data_changed) {
                        long old_state = data_state_id;
                        inc_datastate_id(sqLiteDatabase, lock_id);
                        if (data_state_id - old_state != 1)
                            Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state
                                    + " new = " + data_state_id + " (2)");
                    } else {
                        // Unchanged contents adopt the old state number, so write finds that
                        // stored state and reuses it.
                        data_state_id = old_medias.getData_state_id();
                    }
                    write(sqLiteDatabase, ar_transfer_id, lock_id);
                }
            } else { // medias_list.size() == 0
                // With no current codes, a change means old_medias was not empty, and write then
                // stores an empty state under a new number.
                if (some_data_changed) {
                    long old_state = data_state_id;
                    inc_datastate_id(sqLiteDatabase, lock_id);
                    if (data_state_id - old_state != 1)
                        Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state
                                + " new = " + data_state_id + " (3)");
                } else {
                    data_state_id = old_medias.getData_state_id();
                }
                write(sqLiteDatabase, ar_transfer_id, lock_id);
            }
            if (!already_in_transaction) sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "diff_and_write smart codes failed:\n" + sw.toString());
            throw new Exception("diff_and_write smart codes failed.", e);
        } finally {
            if (!already_in_transaction && sqLiteDatabase.inTransaction())
                sqLiteDatabase.endTransaction();
        }

        // Also true when only the number of codes changed.
        return some_data_changed;
    }

    /**
     * Sets data_state_id to one more than the largest value stored for lock_id, or to 1 when the
     * lock has no state rows. Nothing is written here: the number is stored only when write
     * inserts a state row, and the method relies on the caller's transaction.
     */
    private void inc_datastate_id(final SQLiteDatabase sqLiteDatabase, final long lock_id) {
        Cursor cursor;
        // Search for max data state id in smart code state table
        cursor = sqLiteDatabase.query("smrt_cd_state_ar_transfers",
                new String[] { "data_state_id" },
                "lock_id=?",
                new String[] { String.valueOf( lock_id ) },
                null,
                null,
                "data_state_id DESC",
                "1"
        );
        data_state_id = 1;
        if (cursor.moveToFirst()) {
            // Example: stored states 1, 2 and 5 for this lock give 6.
            data_state_id += cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        }
        if (!cursor.isClosed()) cursor.close();
    }
}
