/*
 * Keeps the MIFARE media of one access-rights transfer in step with versioned SQLite tables. A
 * transfer is linked through transfer_mfr_ar_transfers to an mfr state, keyed by data_state_id and
 * lock_id, and each state owns its medium rows through mfr_list_ar_transfers. load rebuilds
 * medias_list, keyed by medium_random_id, from the state linked to a transfer. write reuses a
 * stored state whose list matches medias_list, or else inserts a new state and lets each medium
 * write itself. diff_and_write sets data_state_id by comparing against a previously read list and
 * then calls write; each method ends only a transaction it opened itself.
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

/**
 * *********************************************************************************************************************
 *
 * list of MFR media in a transfer                                                                          ArTransferMfrs
 *  I M P L E M E N T S                                                                                     I_ArTransferMfrs
 */
class ArTransferMfrs extends ArTransferMedias implements I_ArTransferMfrs {
    private static  final String  TAG = ArTransferMfrs.class.getSimpleName();

/**
 * *********************************************************************************************************************
 * methods                                                                                                 I_ArTransferMfrs
 * ****       L O A D          ****                                                                                     */

    @Override
    public void  load(Context context, SQLiteDatabase db, long transfer_id, long medium_data_lock_id, ArTransferMediumData data) throws Exception {
        // Reads the first transfer_mfr_ar_transfers row for transfer_id into id and
        // transfer_received, then, only when id is nonzero, that state's data_state_id and its
        // medium rows. Inherited fields are overwritten in place: with no transfer row, id keeps
        // its prior value and medias_list is left alone. intransaction records whether the caller
        // already opened a transaction, so that finally ends only one begun here.
        boolean             intransaction       = false;

        if (!db.inTransaction()) {                                                                                          // transaction management
            db.beginTransaction();
        } else {
            intransaction = true;
        }
        try {                                                                                                               // load transfer MFR
            // If a transfer is linked to several states only the first row is used. A null
            // received_on_ts gives a null transfer_received; otherwise the UTC milliseconds become
            // a local date.
            Cursor c = db.query("transfer_mfr_ar_transfers", new String[]{"mfr_state_id", "received_on_ts"},
                                "ar_transfer_id=?", new String[]{String.valueOf(transfer_id)}, null, null, null);
            if (c.moveToFirst()) {                                                                                              // read mfr state id
                id = c.getLong(c.getColumnIndexOrThrow("mfr_state_id"));
                if (!c.isNull(c.getColumnIndexOrThrow("received_on_ts"))) {
                    transfer_received   = ByteUtils.utc_ms_to_local_date((c.getLong(c.getColumnIndexOrThrow("received_on_ts"))));
                } else {
                    transfer_received   = null;
                }
            }
            if (!c.isClosed()) {
                c.close();
            }
            // The data state lookup also filters on lock_id, so a state stored under another lock
            // leaves data_state_id unchanged, while the medium list below is still read for id.
            if (id != 0) {                                                                                                     // read data state id
                c = db.query("mfr_state_ar_transfers", new String[]{"data_state_id"},
                             "_id=? AND lock_id=?", new String[]{String.valueOf(id), String.valueOf(medium_data_lock_id)},
                             null, null, null);
                if (c.moveToFirst()) {
                    data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
                }
                if (!c.isClosed()) {
                    c.close();
                }                                                                                                                                                                                 // select medium mfr list
                // Medium rows are those whose _id appears in mfr_list_ar_transfers for this state;
                // row order is left to SQLite.
                c = db.query("mfr_ar_transfers", new String[]{"*"},
                             "_id IN (SELECT mfr_id FROM mfr_list_ar_transfers WHERE mfr_state_id=?)",
                             new String[]{String.valueOf(id)}, null, null, null);

                if (c.moveToFirst()) {
                    // Cleared only once at least one row is found, so a state with no media leaves
                    // the media already held in place.
                    medias_list.clear();                                                                                            // prepare list         ToDo: set flag change, delete it ?

                    do {                                                                                                            // fill list
                        long                     user_ar_transfers_id= c.getLong(c.getColumnIndexOrThrow("user_ar_transfers_id"));
                        // Each row's user is resolved through data, and a null user aborts the
                        // whole load with an IllegalStateException that the catch below wraps. The
                        // level configurations are passed to the medium unchecked.
                        ArTransferUser           user= data.load_user(db, user_ar_transfers_id);
                        if (user != null) {
                            // ToDo: ggf. auf null pruefen
                            ArTransferLevel1Cnf      level_1_cnf= data.get_level_1_cnf(c.getLong(c.getColumnIndexOrThrow("level_1_id")));
                            // ToDo: ggf. auf null pruefen
                            ArTransferLevel2Cnf      level_2_cnf= data.get_level_2_cnf(c.getLong(c.getColumnIndexOrThrow("level_2_id")));
                            ArTransferMifare         mifare= new ArTransferMifare(c.getLong(c.getColumnIndexOrThrow("_id")), c.getLong(c.getColumnIndexOrThrow("medium_id")),
                                                                                  id/*mfr_state_id*/, user,
                                                                                  c.getInt(c.getColumnIndexOrThrow("medium_random_id")), level_1_cnf, level_2_cnf,
                                                                                  c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("uid")));
                            // Keyed by medium_random_id, which write and diff_and_write use to
                            // match media across lists.
                            medias_list.put(mifare.getMedium_random_id(), mifare);
                        } else {
                            if (!c.isClosed()) {
                                c.close();
                            }                                                                                               // clean up
                            throw new IllegalStateException("load user with user_ar_transfers_id = " + user_ar_transfers_id + " returned null.");
                        }
                    } while (c.moveToNext());
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {                                                                                                             // error logging
            // Any failure, including the null-user case, is logged with its full stack trace and
            // rethrown wrapped in a plain Exception; finally still runs.
            StringWriter    sw= new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "load mifare list failed:\n"+ sw.toString());

            throw new Exception("load mifare list failed.", e);
        }
        finally {                                                                                                           // transaction management
            // Ends the transaction only if this call began it, and because load never marks it
            // successful, that transaction closes without a commit.
            if (!intransaction
                    && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void  write(SQLiteDatabase db, long transfer_id, long medium_data_lock_id) throws Exception {                                                                                                               // write transfer mfr
        // Stores medias_list as the mfr state for data_state_id and medium_data_lock_id, linked to
        // transfer_id; afterwards id holds the state row used, either reused or newly inserted.
        boolean intransaction = false;
        if (!db.inTransaction()) {                                                                                          // transaction management
            db.beginTransaction();
        } else {
            intransaction= true;
        }

        try {
            boolean mfr_state_exists = false;                                                                                                               // prepare data
            // Looks for a state already stored under this data_state_id and lock; the first match
            // supplies id.
            Cursor c = db.query("mfr_state_ar_transfers", new String[]{"_id"},
                    "data_state_id=? AND lock_id=?",
                    new String[]{String.valueOf(data_state_id), String.valueOf(medium_data_lock_id)}, null, null, null);
            if (c.moveToFirst()) {
                mfr_state_exists = true;
                id               = c.getLong(c.getColumnIndexOrThrow("_id"));
            }
            if (!c.isClosed()) {
                c.close();
            }

            boolean  mfr_list_equal=  true;
            if (mfr_state_exists) {                                                                                                         // if mfr state is found in data base, compare its list
                c = db.query("mfr_ar_transfers", new String[]{"*"},
                             "_id IN (SELECT mfr_id FROM mfr_list_ar_transfers WHERE mfr_state_id=?)",
                             new String[]{String.valueOf(id)}, null, null, null);                                                                                            // get  medium mfr list
                // Lists of different length never count as equal. Each row is looked up by
                // medium_random_id. A row whose random id is not in medias_list makes
                // the lists unequal.
                if (c.getCount() == medias_list.size()) {
                    // Counts are already equal here, so with no rows and an empty medias_list the
                    // lists count as equal and the stored empty state is reused.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            int     random_id= c.getInt(c.getColumnIndexOrThrow("medium_random_id"));
                            I_ArTransferMifare mifare= (I_ArTransferMifare)medias_list.get(random_id);
                            if (mifare != null) {                                                                                                               // compare data in data base with medium data
                                // The non-short-circuit & evaluates every column. A null user or
                                // level compares as 0, the value ArTransferMifare.write stores for
                                // it, and a null name or uid on the medium throws here, which the
                                // catch wraps. Example: user id 7 and level 1 id 3 against a row
                                // with user_ar_transfers_id 7 and level_1_id 4 gives false and
                                // ends the loop.
                                mfr_list_equal= (true
                                        &  ((mifare.getUser() == null? 0: mifare.getUser().get_id()) == c.getLong(c.getColumnIndexOrThrow("user_ar_transfers_id")) )
                                        &  ((mifare.getLevel_1_cnf() == null? 0: mifare.getLevel_1_cnf().getId()) == c.getLong(c.getColumnIndexOrThrow("level_1_id")))
                                        &  ((mifare.getLevel_2_cnf() == null? 0: mifare.getLevel_2_cnf().getId()) == c.getLong(c.getColumnIndexOrThrow("level_2_id")))
                                        &  ( mifare.getName().equals(c.getString(c.getColumnIndexOrThrow("name"))) )
                                        &  ( mifare.getUid().equals(c.getString(c.getColumnIndexOrThrow("uid"))) ));
                            } else {
                                mfr_list_equal= false;
                            }
                        } while (mfr_list_equal
                                && c.moveToNext());

                    }
                } else  {
                    mfr_list_equal= false;
                }

                if (!c.isClosed()) {
                    c.close();
                }
            }

            ContentValues   values = new ContentValues();
            // The stored state is reused only when both its key and its medium list match;
            // medium_id is not part of the comparison.
            if (mfr_state_exists
                    && mfr_list_equal) {                                                                                  // insert association transfer_id <-> mfr_state if equal, NOTE: only List, no parameter
                c = db.query("transfer_mfr_ar_transfers", new String[]{"*"},
                             "ar_transfer_id=? AND mfr_state_id=?", new String[]{String.valueOf(transfer_id), String.valueOf(id)}, null, null, null);
                // An existing link for this transfer and state is only logged, so calling write
                // twice for one transfer adds no duplicate link.
                if (c.getCount() > 0) {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + transfer_id + " and mifare_transfer_id=" + id + " already exists !");
                } else {
                    values.clear();                                                                                             // insert new data
                    values.put("ar_transfer_id", transfer_id);
                    values.put("mfr_state_id", id);
                    db.insert("transfer_mfr_ar_transfers", null, values);
                }
                if (!c.isClosed()) {
                    c.close();
                }

                // Reused media are not written again; each only takes over the reused state id.
                if (medias_list.size() > 0) {                                                                                   // set medium mfr list ids
                    for (int i = 0; i < medias_list.size(); i++) {
                        medias_list.valueAt(i).setMedium_state_ar_transfers_id(id);
                    }
                }
            } else {
                // Otherwise a fresh state row gets the same data_state_id and lock, so several
                // state rows can share one key, and the lookup above then takes whichever SQLite
                // returns first.
                values.put("data_state_id",  data_state_id);                                                                                           // insert new data
                values.put("lock_id", medium_data_lock_id);                                 // ToDo: check  lock id !!!
                id= db.insert("mfr_state_ar_transfers", null, values);

                values.clear();                                                                                             // insert association transfer_id <-> mfr_state
                values.put("ar_transfer_id", transfer_id);
                values.put("mfr_state_id", id);
                db.insert("transfer_mfr_ar_transfers", null, values);
                if (medias_list.size() > 0) {
                    for (int i = 0; i < medias_list.size(); i++) {
                        // Each medium inserts or reuses its own row and links it to the new state
                        // id.
                        medias_list.valueAt(i).write(db,id);
                    }
                }
            }
            // Only the owner of the transaction marks it successful, so under diff_and_write the
            // commit is left to that caller.
            if (!intransaction) db.setTransactionSuccessful();
        } catch (Exception e) {                                                                                                             // error logging
            StringWriter sw= new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write mifares failed:\n"+ sw.toString());

            throw new Exception("write mifares failed.", e);
        }
        finally {                                                                                                           // transaction management
            if (!intransaction
                    && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Compares medias_list with medias_read, sets data_state_id from it and writes; equal lists
     * keep the read data_state_id and any difference adds one, and the return value is true when
     * they differ. Example: a read list with data_state_id 5 and three media against two media
     * here gives data_state_id 6, a new state row and true.
     */
    @Override
    public boolean diff_and_write(SQLiteDatabase db, long transfer_id, long medium_data_lock_id, I_ArTransferMedias medias_read) throws Exception {       // returns true if the lists differ
        // Only an mfrs list may be compared; any other type ends with AssertionError before a
        // transaction is opened.
        if (!(medias_read instanceof  I_ArTransferMfrs)) {
            throw new AssertionError();
        }
        boolean intransaction = false;
        if (!db.inTransaction()) {                                                                                          // transaction management
            db.beginTransaction();
        } else {
            intransaction= true;
        }

        try {
            boolean diff_mfr_list_size= false;                                                                          // diff list
            if (this.medias_list.size() != medias_read.getMedias_list().size()) {
                diff_mfr_list_size= true;
            }
            if (this.medias_list.size() > 0) {
                if (!diff_mfr_list_size && (medias_read.getMedias_list().size() != 0)) {
                    // same list size
                    boolean     equal= true;
                    // Each medium here is matched in medias_read by medium_random_id, and the
                    // first one missing or differing stops the loop. Matched media take over the
                    // read row id, so media in a reused state keep their stored id; media matched
                    // before a break keep it as well.
                    for (int i= 0; (i < medias_list.size()) ; i++) {
                        ArTransferMifare artm_mfr1= (ArTransferMifare) medias_list.valueAt(i);
                        ArTransferMifare artm_mfr2= (ArTransferMifare) medias_read.getMedias_list().get(artm_mfr1.getMedium_random_id());

                        if (artm_mfr2 != null) {
                            if (artm_mfr1.data_is_same(artm_mfr2)) {
                                artm_mfr1.setId(artm_mfr2.getId());
                            } else {
                                equal= false;
                                break;
                            }
                        } else {
                            equal= false;
                            break;
                        }
                    }

                    if (equal) {                                                                                            // check wether mfr list is different, if yes increase data state no
                        this.data_state_id= medias_read.getData_state_id();
                    } else {
                        this.data_state_id= medias_read.getData_state_id()+ 1;
                    }

                    write(db, transfer_id, medium_data_lock_id);
                    if (!intransaction) db.setTransactionSuccessful();
                    return !equal;
                } else {
                    // list size differ                                                                                          ToDo: Log
                    this.data_state_id= medias_read.getData_state_id()+ 1;
                    // Reached when sizes differ or medias_read is empty while this list is not;
                    // both count as a change, so the state id was bumped and true is returned.
                    write(db, transfer_id, medium_data_lock_id);
                    if (!intransaction) db.setTransactionSuccessful();
                    return true;
                }
            } else {
                // With no media here, only a non-empty medias_read counts as a change; two empty
                // lists keep the read data_state_id and return false.
                if (diff_mfr_list_size) {
                    this.data_state_id= medias_read.getData_state_id()+ 1;
                } else {
                    this.data_state_id= medias_read.getData_state_id();
                }
                write(db, transfer_id, medium_data_lock_id);
                if (!intransaction) db.setTransactionSuccessful();
                return diff_mfr_list_size;
            }
        } catch (Exception e) {                                                                                                             // error logging
            // Errors from write arrive already wrapped once, so this rethrow nests them a second
            // time.
            StringWriter sw= new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "diff_and_write mifares failed:\n"+ sw.toString());

            throw new Exception("diff_and_write mifares failed.", e);
        }
        finally {                                                                                                           // transaction management
            // Only the outermost call ends the transaction; the inner write leaves it open, so its
            // inserts commit or roll back together with this method.
            if (!intransaction
                    && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
