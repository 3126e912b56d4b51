/*
 * Stores and restores a level-2 access-rights transfer configuration in SQLite. Each configuration
 * is a tuple of a wp, a dp, a level-1 configuration and a current_id_in_transfer. load reads a row
 * of level_2_cnf_ar_transfers by id and resolves its foreign ids through lookup collections the
 * caller supplies. write reuses an identical row if one exists, otherwise inserts one, and then
 * links it to a state id in l2_cnf_list_ar_transfers. Both join a transaction the caller already
 * has open or run their own, and the comparator and data_is_same compare only the four data
 * values, treating a null reference as id 0.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;

public class ArTransferLevel2Cnf
{
    private static final String TAG = ArTransferLevel2Cnf.class.getSimpleName ();

    /**
     * Row _id in level_2_cnf_ar_transfers; write overwrites it with the id of the matching or
     * newly inserted row.
     */
    private long id;
    private ArTransferWp wp;
    private ArTransferDp dp;
    private ArTransferLevel1Cnf l1conf;
    private int current_id_in_transfer;

    /**
     * Used only by load, which fills the fields one by one from the database row.
     */
    private ArTransferLevel2Cnf ()
    {
    }

    public ArTransferLevel2Cnf (long id, ArTransferWp wp, ArTransferDp dp, ArTransferLevel1Cnf l1conf,
                                int current_id_in_transfer)
    {
        this.id = id;
        this.wp = wp;
        this.dp = dp;
        this.l1conf = l1conf;
        this.current_id_in_transfer = current_id_in_transfer;
    }

    /**
     * Returns null for id 0 or on any exception. If no row has this id, the result still holds the
     * id, but wp, dp and l1conf stay null and current_id_in_transfer stays 0.
     */
    public static ArTransferLevel2Cnf load (SQLiteDatabase db, long id, ArTransferWps wps, ArTransferDps dps,
                                            ArTransferLevel1Configs l1confs)
    {
        if (id == 0) return null;

        ArTransferLevel2Cnf l2conf = new ArTransferLevel2Cnf ();

        l2conf.id = id;

        // Only the method that began the transaction may end it, so calls nested inside a caller's
        // transaction leave it open.
        boolean started_transaction_here = false;
        if (! db.inTransaction ())
        {
            started_transaction_here = true;
            db.beginTransaction ();
        }

        try
        {
            Cursor cursor;

            cursor = db.query ("level_2_cnf_ar_transfers", new String[] {"*"}, "_id=?",
                               new String[] {String.valueOf (l2conf.id)}, null, null, null);

            if (cursor.moveToFirst ())
            {
                long _id = cursor.getLong (cursor.getColumnIndexOrThrow ("wp_id"));
                // A stored 0 means no wp, and 0 is never passed to the lookup; dp and level_1_id
                // below follow the same rule.
                l2conf.wp = (_id == 0 ? null : wps.get_by_ar_list_id (_id));

                _id = cursor.getLong (cursor.getColumnIndexOrThrow ("dp_id"));
                l2conf.dp = (_id == 0 ? null : dps.get_by_ar_list_id (_id));

                _id = cursor.getLong (cursor.getColumnIndexOrThrow ("level_1_id"));
                l2conf.l1conf = (_id == 0 ? null : l1confs.get_by_id (_id));

                // current_id_in_transfer is read as an int and passed through the long variable,
                // so the cast back loses nothing.
                _id = cursor.getInt (cursor.getColumnIndexOrThrow ("current_id_in_transfer"));
                l2conf.current_id_in_transfer = (int) _id;
            }

            if (! cursor.isClosed ()) cursor.close ();
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter ();
            e.printStackTrace (new PrintWriter (sw));
            Log.e (TAG, "load level 2 config with id=" + l2conf.id + " failed:\n" + sw.toString ());

            l2conf = null;
        }
        finally
        {
            // The transaction is ended but never marked successful, since load only reads.
            if (started_transaction_here && db.inTransaction ()) db.endTransaction ();
        }

        return l2conf;
    }

    /**
     * Deduplicates: a configuration with the same four values is stored once and may be linked to
     * many state ids, but each state id gets at most one link to it. On failure it logs and
     * rethrows, wrapping the cause.
     */
    public void write (SQLiteDatabase db, long l2_cnf_state_id) throws Exception
    {
        boolean started_transaction_here = false;
        if (! db.inTransaction ())
        {
            started_transaction_here = true;
            db.beginTransaction ();
        }

        try
        {
            Cursor cursor;
            boolean id_found;
            boolean state_link_found = false;

            // Check if there is a record in level_2_cnf_ar_transfers which contains the current configuration
            cursor = db.query (
                    "level_2_cnf_ar_transfers",
                    new String[]{"_id"},
                    "wp_id=? AND dp_id=? AND level_1_id=? AND current_id_in_transfer=?",
                    new String[]{String.valueOf (getWp () == null ? 0 : getWp ().getAr_wp_id ()),
                                 String.valueOf (getDp () == null ? 0 : getDp ().getAr_dp_id ()),
                                 String.valueOf (getL1conf () == null ? 0 : getL1conf ().getId ()),
                                 String.valueOf (getCurrent_id_in_transfer ())},
                    null, null, null
            );

            // Example: wp id 5, no dp, l1conf id 7, current_id_in_transfer 2 gives query arguments
            // "5", "0", "7", "2", matching rows that load would read back with dp null.
            id_found = false;
            if (cursor.moveToFirst ())
            {
                id = cursor.getLong (cursor.getColumnIndexOrThrow ("_id"));
                id_found = true;
            }
            if (! cursor.isClosed ()) cursor.close ();

            // Check if this entry is already linked to the current state id
            if (id_found)
            {
                // Runs only after a matching row was found; otherwise the link cannot exist yet
                // and the link is inserted below.
                cursor = db.query (
                        "level_2_cnf_ar_transfers",
                        new String[]{"_id"},
                        "wp_id=? AND dp_id=? AND level_1_id=? AND current_id_in_transfer=?" +
                        " AND _id IN" +
                        " (SELECT l2_cnf_id FROM l2_cnf_list_ar_transfers WHERE l2_cnf_state_id=?)",
                        new String[]{String.valueOf (getWp () == null ? 0 : getWp ().getAr_wp_id ()),
                                     String.valueOf (getDp () == null ? 0 : getDp ().getAr_dp_id ()),
                                     String.valueOf (getL1conf () == null ? 0 : getL1conf ().getId ()),
                                     String.valueOf (getCurrent_id_in_transfer ()),
                                     String.valueOf (l2_cnf_state_id)},
                        null, null, null
                );

                if (cursor.moveToFirst ())
                {
                    id = cursor.getLong (cursor.getColumnIndexOrThrow ("_id"));
                    state_link_found = true;
                }
                if (! cursor.isClosed ()) cursor.close ();
            }

            ContentValues cv = new ContentValues ();

            // The values written here use the same null-as-0 rule as the query, so the next write
            // of identical data finds this row.
            if (! id_found)
            {
                // If no such entry exists yet, write the curent configuration to this table and create
                // an id
                cv.put ("wp_id", (wp == null ? 0 : wp.getAr_wp_id ()));
                cv.put ("dp_id", (dp == null ? 0 : dp.getAr_dp_id ()));
                cv.put ("level_1_id", (l1conf == null ? 0 : l1conf.getId ()));
                cv.put ("current_id_in_transfer", current_id_in_transfer);

                id = db.insert ("level_2_cnf_ar_transfers", null, cv);
            }

            // Reached for a new row or for an existing row not yet linked to this state. id now
            // holds either the found _id or the insert result.
            if (! state_link_found)
            {
                // Create a link between the level 2 and the current state id
                cv.clear ();
                cv.put ("l2_cnf_id", id);
                cv.put ("l2_cnf_state_id", l2_cnf_state_id);
                db.insert ("l2_cnf_list_ar_transfers", null, cv);
            }

            // When nested in a caller's transaction, committing is left to that caller.
            if (started_transaction_here) db.setTransactionSuccessful ();
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter ();
            e.printStackTrace (new PrintWriter (sw));
            Log.e (TAG, "write level 2 configuration failed:\n" + sw.toString ());

            throw new Exception ("write level 2 configuration failed.", e);
        }
        finally
        {
            if (started_transaction_here && db.inTransaction ()) db.endTransaction ();
        }
    }

    /**
     * Orders by current_id_in_transfer, then wp id, dp id and level-1 id, with null counted as 0.
     * Example: (2, wp 5) sorts before (2, wp 9), and both sort after (1, wp 9). The row id is
     * ignored, so this returns 0 exactly when data_is_same is true for two non-null objects.
     */
    public static Comparator<? super ArTransferLevel2Cnf> get_data_comparator ()
    {
        return new Comparator<ArTransferLevel2Cnf> () {
            @Override
            public int compare (ArTransferLevel2Cnf t0, ArTransferLevel2Cnf t1)
            {
                int comp_val = Integer.compare (t0.current_id_in_transfer, t1.current_id_in_transfer);

                if (comp_val == 0)
                {
                    comp_val = Long.compare (t0.wp == null ? 0 : t0.wp.getAr_wp_id (),
                                             t1.wp == null ? 0 : t1.wp.getAr_wp_id ());

                    if (comp_val == 0)
                    {
                        comp_val = Long.compare (t0.dp == null ? 0 : t0.dp.getAr_dp_id (),
                                                 t1.dp == null ? 0 : t1.dp.getAr_dp_id ());

                        if (comp_val == 0)
                        {
                            comp_val = Long.compare (t0.l1conf == null ? 0 : t0.l1conf.getId (),
                                                     t1.l1conf == null ? 0 : t1.l1conf.getId ());
                        }
                    }
                }

                return comp_val;
            }
        };
    }

    /**
     * Null argument gives false. Two objects with different ids but the same four values count as
     * the same.
     */
    public boolean data_is_same (ArTransferLevel2Cnf t)
    {
        if (t == null) return false;
        if (this == t) return true;

        return
                (this.wp == null ? 0 : this.wp.getAr_wp_id ()) ==
                                      (t.wp == null ? 0 : t.wp.getAr_wp_id ()) &&
                (this.dp == null ? 0 : this.dp.getAr_dp_id ()) ==
                                      (t.dp == null ? 0 : t.dp.getAr_dp_id ()) &&
                (this.l1conf == null ? 0 : this.l1conf.getId ()) ==
                                          (t.l1conf == null ? 0 : t.l1conf.getId ()) &&
                this.current_id_in_transfer == t.current_id_in_transfer;
    }

    @Override
    public String toString ()
    {
        return "ArTransferLevel2Cnf{" +
               "id=" + id +
               ", wp=" + wp +
               ", dp=" + dp +
               ", l1conf=" + l1conf +
               ", current_id_in_transfer=" + current_id_in_transfer +
               '}';
    }

    /**
     * Nested values are indented by the prefix plus 21 spaces and receive that longer prefix
     * themselves, so each deeper level indents further. l1conf starts on its own line below its
     * label.
     */
    public String toString (String prefix)
    {
        if (prefix == null) prefix = "";
        String p = prefix + "                     ";

        return prefix + "ArTransferLevel2Cnf{" + "\n" +
               p + "id=" + id + ",\n" +
               p + "wp=" + (wp == null ? "null" : wp.toString (p)) + ",\n" +
               p + "dp=" + (dp == null ? "null" : dp.toString (p)) + ",\n" +
               p + "l1conf=" + (l1conf == null ?
                                "null" :
                                "\n" + l1conf.toString (p)) + ",\n" +
               p + "current_id_in_transfer=" + current_id_in_transfer + "\n" +
               p + "}";
    }

    public int getCurrent_id_in_transfer ()
    {
        return current_id_in_transfer;
    }

    public ArTransferDp getDp ()
    {
        return dp;
    }

    public long getId ()
    {
        return id;
    }

    public ArTransferLevel1Cnf getL1conf ()
    {
        return l1conf;
    }

    public ArTransferWp getWp ()
    {
        return wp;
    }

    /**
     * Changing this after write leaves the stored row unchanged, and a later write looks up or
     * inserts a row for the new value.
     */
    public void setCurrent_id_in_transfer (int current_id_in_transfer)
    {
        this.current_id_in_transfer = current_id_in_transfer;
    }

    /**
     * Changing the id does not move the stored row, and write replaces the id with the one it
     * finds or inserts.
     */
    public void setId (long id)
    {
        this.id = id;
    }
}
