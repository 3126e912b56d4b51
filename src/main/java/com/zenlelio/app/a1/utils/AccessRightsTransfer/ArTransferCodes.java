/*
 * Holds the transfer codes of one access rights transfer, keyed by medium random id, and keeps
 * them in numbered code states in SQLite. A code_state_ar_transfers row is identified by
 * data_state_id within a lock_id, lists its codes through code_list_ar_transfers and is tied to a
 * transfer through transfer_code_ar_transfers. load rebuilds the list from the state linked to a
 * transfer. write reuses a stored state whose codes match the list or creates a new one.
 * diff_and_write compares against a previously loaded set to decide whether data_state_id must
 * advance before writing. load, write and diff_and_write each join an open transaction or run in
 * their own.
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

class ArTransferCodes extends ArTransferMedias implements I_ArTransferCodes
{
    private static final String TAG = ArTransferCodes.class.getSimpleName();

    /**
     * Reads the transfer's code state id and received time, then the state's data_state_id under
     * the lock, then every code linked to the state. Users come from data.load_user and level
     * configurations from data. It only reads, so a transaction opened here is ended without being
     * marked successful.
     */
    @Override
    public void load(Context context, SQLiteDatabase database, long ar_transfer_id, long lock_id, ArTransferMediumData data) throws Exception
    {
        Cursor cursor;
        boolean outer_transaction = true;

        if (!database.inTransaction())
        {
            database.beginTransaction();
            outer_transaction = false;
        }

        try
        {
            cursor = database.query("transfer_code_ar_transfers", new String[]{"code_state_id", "received_on_ts"}, "ar_transfer_id=?", new String[]{String.valueOf(ar_transfer_id)}, null, null, null);

            // Only the first link row is used if the transfer is linked to several states.
            if (cursor.moveToFirst())
            {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("code_state_id"));
                transfer_received = cursor.isNull(cursor.getColumnIndexOrThrow("received_on_ts")) ? null : ByteUtils.utc_ms_to_local_date(cursor.getLong(cursor.getColumnIndexOrThrow("received_on_ts")));
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }

            // id is only set when a link row exists; otherwise it keeps its earlier value, and
            // loading stops here only if that value is 0.
            if (id == 0)
            {
                // no codes to load
                return;
            }

            // The state must belong to lock_id; if it does not, data_state_id stays unchanged
            // while the codes are still read by id below.
            cursor = database.query("code_state_ar_transfers", new String[]{"data_state_id"}, "_id=? AND lock_id=?", new String[]{String.valueOf(id), String.valueOf(lock_id)}, null, null, null);

            if (cursor.moveToFirst())
            {
                data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }

            cursor = database.query("code_ar_transfers", new String[]{"*"}, "_id IN (SELECT code_id FROM code_list_ar_transfers WHERE code_state_id=?)", new String[]{String.valueOf(id)}, null, null, null);

            // The list is cleared only when at least one code row exists, so a state with no codes
            // leaves earlier entries in place.
            if (cursor.moveToFirst())
            {
                ArTransferUser user;
                ArTransferLevel1Cnf level_1_cnf;
                ArTransferLevel2Cnf level_2_cnf;
                ArTransferCode code;
                long user_id;

                medias_list.clear();

                do
                {
                    user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_ar_transfers_id"));

                    user = data.load_user(database, user_id);

                    // A code whose user cannot be loaded aborts the whole load. The cursor is
                    // closed first because the throw skips the close after the loop, and the catch
                    // below wraps the exception.
                    if (user == null)
                    {
                        if (!cursor.isClosed())
                        {
                            cursor.close();
                        }

                        throw new IllegalStateException("load user with user_ar_transfers_id = " + user_id + " returned null.");
                    }

                    level_1_cnf = data.get_level_1_cnf(cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id")));

                    level_2_cnf = data.get_level_2_cnf(cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id")));

                    code = new ArTransferCode(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")),
                            id,
                            user,
                            cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")),
                            level_1_cnf,
                            level_2_cnf,
                            cursor.getString(cursor.getColumnIndexOrThrow("code")));

                    // Entries are keyed by medium_random_id, the key write and diff_and_write use
                    // to pair stored rows with in-memory codes.
                    medias_list.put(code.getMedium_random_id(), code);
                }
                while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            StringWriter stringWriter = new StringWriter();

            e.printStackTrace(new PrintWriter(stringWriter));

            Log.e(TAG, "load code list failed:\n" + stringWriter.toString());

            throw new Exception("load code list failed.", e);
        }
        finally
        {
            if (!outer_transaction)
            {
                if (database.inTransaction())
                {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Persists the list under the pair (data_state_id, lock_id). When a state with that pair
     * already lists exactly these codes, it is reused and only linked to the transfer; otherwise a
     * new state is created and every code is written under it. On return, id is the state used and
     * each code carries that state id.
     */
    @Override
    public void write(SQLiteDatabase database, long ar_transfer_id, long lock_id) throws Exception
    {
        Cursor cursor;
        boolean outer_transaction = true;
        boolean datastate_exists = false;
        boolean transaction_exists = false;
        ContentValues values;

        if (!database.inTransaction())
        {
            database.beginTransaction();
            outer_transaction = false;
        }

        try
        {
            cursor = database.query("code_state_ar_transfers", new String[]{"_id"}, "data_state_id=? AND lock_id=?", new String[]{String.valueOf(data_state_id), String.valueOf(lock_id)}, null, null, null);

            if (cursor.moveToFirst())
            {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                datastate_exists = true;
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }

            // The stored state matches only if it lists as many codes as the list and each row's
            // random id maps to a code with equal user id, level 1 id, level 2 id and code string,
            // with a null user or level counting as 0. For example, two stored rows against two
            // codes where one code string differs gives no match and a new state.
            if (datastate_exists)
            {
                cursor = database.query("code_ar_transfers", new String[]{"*"}, "_id IN (SELECT code_id FROM code_list_ar_transfers WHERE code_state_id=?)", new String[]{String.valueOf(id)}, null, null, null);

                if (cursor.getCount() == medias_list.size())
                {
                    if ((cursor.getCount() > 0))
                    {
                        I_ArTransferCode code;

                        cursor.moveToFirst();

                        transaction_exists = true;

                        do
                        {
                            code = (I_ArTransferCode) medias_list.get(cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")));

                            if (code != null)
                            {
                                transaction_exists = (code.getUser() == null ? 0 : code.getUser().get_id()) == cursor.getLong(cursor.getColumnIndexOrThrow("user_ar_transfers_id"));
                                transaction_exists &= (code.getLevel_1_cnf() == null ? 0 : code.getLevel_1_cnf().getId()) == cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id"));
                                transaction_exists &= (code.getLevel_2_cnf() == null ? 0 : code.getLevel_2_cnf().getId()) == cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id"));
                                transaction_exists &= code.getCode().equals(cursor.getString(cursor.getColumnIndexOrThrow("code")));
                            }
                            else
                            {
                                transaction_exists = false;
                            }
                        }
                        while (transaction_exists && cursor.moveToNext());
                    }
                    else
                    {
                        // A stored state with no codes matches an empty list.
                        transaction_exists = true;
                    }
                }
                else
                {
                    transaction_exists = false;
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            values = new ContentValues();

            if (!transaction_exists)
            {

                // A state with this data_state_id exists but holds other codes, so the number is
                // moved past the highest one used under the lock before inserting, and that pair
                // does not end up naming two code sets.
                if (datastate_exists)
                {
                    long _old = data_state_id;

                    inc_datastate_id(database, lock_id);

                    Log.e(TAG, "Something is wrong with data_state_id... Workaround used: old = " + _old + " new = " + data_state_id);
                }

                values.put("data_state_id", data_state_id);
                values.put("lock_id", lock_id);

                id = database.insert("code_state_ar_transfers", null, values);

                values.clear();

                values.put("ar_transfer_id", ar_transfer_id);
                values.put("code_state_id", id);

                database.insert("transfer_code_ar_transfers", null, values);

                // Each code is written under the new state; ArTransferCode.write reuses an
                // identical code row when one exists and adds its link to this state.
                if (medias_list.size() > 0)
                {
                    for (int i = 0; i < medias_list.size(); i++)
                    {
                        medias_list.valueAt(i).write(database, id);
                    }
                }
            }
            else
            {
                // A reused state still needs the transfer link; when the link already exists it is
                // only logged, so no duplicate row is inserted.
                cursor = database.query("transfer_code_ar_transfers", new String[]{"*"}, "ar_transfer_id=? AND code_state_id=?", new String[]{String.valueOf(ar_transfer_id), String.valueOf(id)}, null, null, null);

                if (cursor.getCount() > 0)
                {
                    Log.w(TAG, "write(), WARNING: entry with transfer_id=" + ar_transfer_id + " and code_state_id=" + id + " already exists !");
                }
                else
                {
                    values.clear();

                    values.put("ar_transfer_id", ar_transfer_id);
                    values.put("code_state_id", id);

                    database.insert("transfer_code_ar_transfers", null, values);
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                // Codes are not rewritten because the state already lists them; they only take
                // over its id.
                if (medias_list.size() > 0)
                {
                    for (int i = 0; i < medias_list.size(); i++)
                    {
                        medias_list.valueAt(i).setMedium_state_ar_transfers_id(id);
                    }
                }
            }

            if (!outer_transaction)
            {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            StringWriter stringWriter = new StringWriter();

            e.printStackTrace(new PrintWriter(stringWriter));

            Log.e(TAG, "write code list failed:\n" + stringWriter.toString());

            throw new Exception("write code list failed.", e);
        }
        finally
        {
            if (!outer_transaction)
            {
                if (database.inTransaction())
                {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Compares this list with medias, a previously loaded set, and writes it. data_state_id
     * advances when the content differs and is taken from medias when it does not. Returns whether
     * a difference was found; any other type raises AssertionError before a transaction is opened.
     */
    @Override
    public boolean diff_and_write(SQLiteDatabase database, long ar_transfer_id, long lock_id, I_ArTransferMedias medias) throws Exception
    {
        boolean modified = false;
        boolean outer_transaction = true;
        long old;

        if (medias instanceof I_ArTransferCodes)
        {
            if (!database.inTransaction())
            {
                database.beginTransaction();
                outer_transaction = false;
            }

            try
            {
                // Differing sizes already count as a change, so the loop below only has to check
                // that each code has an equal partner with the same random id.
                modified = medias_list.size() != medias.getMedias_list().size();

                if (medias_list.size() > 0)
                {
                    // A size change with a non-empty list advances the state, writes and returns
                    // at once; the commit has to happen here because the return skips the one at
                    // the end.
                    if (modified)
                    {
                        old = data_state_id;
                        inc_datastate_id(database, lock_id);
                        // inc_datastate_id sets the value to the highest stored for the lock plus
                        // 1, so this warns when old was not that highest. For example, old 3 with
                        // 5 stored gives 6 and a warning.
                        if ((data_state_id - old) != 1)
                        {
                            Log.w(TAG, "Something is wrong with data_state_id... old = " + old + " new = " + data_state_id + " (1)");
                        }

                        write(database, ar_transfer_id, lock_id);

                        if (!outer_transaction)
                        {
                            database.setTransactionSuccessful();
                        }

                        return true;
                    }

                    for (int i = 0; i < medias_list.size(); i++)
                    {
                        ArTransferCode code = (ArTransferCode) medias_list.valueAt(i);
                        ArTransferCode old_code = (ArTransferCode) medias.getMedias_list().get(code.getMedium_random_id());

                        if (old_code != null)
                        {
                            if (code.data_is_same(old_code))
                            {
                                // Matching codes take the stored row id; codes after a mismatch
                                // keep theirs because the loop breaks.
                                code.setId(old_code.getId());
                            }
                            else
                            {
                                modified = true;
                                break;
                            }
                        }
                        else
                        {
                            modified = true;
                            break;
                        }
                    }

                    if (modified)
                    {
                        old = data_state_id;
                        inc_datastate_id(database, lock_id);
                        if ((data_state_id - old) != 1)
                        {
                            Log.w(TAG, "Something is wrong with data_state_id... old = " + old + " new = " + data_state_id + " (2)");
                        }
                    }
                    else
                    {
                        // Unchanged content reuses the old set's data_state_id, so write finds
                        // that state, checks its rows and links to it instead of creating a new
                        // one.
                        data_state_id = medias.getData_state_id();
                    }

                    write(database, ar_transfer_id, lock_id);
                }
                else
                {
                    // An empty list with a size change means the old set had codes, so a new state
                    // number is taken; when both are empty the old state is reused, and write
                    // accepts it as matching.
                    if (modified)
                    {
                        old = data_state_id;
                        inc_datastate_id(database, lock_id);
                        if ((data_state_id - old) != 1)
                        {
                            Log.w(TAG, "Something is wrong with data_state_id... old = " + old + " new = " + data_state_id + " (3)");
                        }
                    }
                    else
                    {
                        data_state_id = medias.getData_state_id();
                    }

                    write(database, ar_transfer_id, lock_id);
                }

                if (!outer_transaction)
                {
                    database.setTransactionSuccessful();
                }
            }
            catch (Exception e)
            {
                StringWriter stringWriter = new StringWriter();

                e.printStackTrace(new PrintWriter(stringWriter));

                Log.e(TAG, "diff_and_write codes failed:\n" + stringWriter.toString());

                throw new Exception("diff_and_write codes failed.", e);
            }
            finally
            {
                if (!outer_transaction)
                {
                    if (database.inTransaction())
                    {
                        database.endTransaction();
                    }
                }
            }
        }
        else
        {
            throw new AssertionError();
        }

        return modified;
    }

    /**
     * Sets data_state_id to one more than the highest value stored for lock_id, or 1 when the lock
     * has none; for example, stored values 1, 2 and 4 give 5.
     */
    private void inc_datastate_id(SQLiteDatabase database, long lock_id)
    {
        Cursor cursor = database.query("code_state_ar_transfers", new String[]{"data_state_id"}, "lock_id=?", new String[]{String.valueOf(lock_id)}, null, null, "data_state_id DESC", "1");

        data_state_id = 1;

        if (cursor.moveToFirst())
        {
            data_state_id += cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }
    }

}
