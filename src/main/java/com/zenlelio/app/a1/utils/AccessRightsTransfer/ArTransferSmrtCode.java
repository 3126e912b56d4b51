/*
 * Represents one smart code medium, made of the shared medium fields from ArTransferMedium plus
 * the code string, and stores it in smrt_cd_ar_transfers linked to a list state. write first looks
 * for an identical stored row and reuses it, inserting a new row only when none exists. It then
 * adds a row to smrt_cd_list_ar_transfers unless the code is already linked to the given state.
 * data_is_same compares this code with another one, and create_smartcode builds an instance
 * through the shared create_medium factory before setting the code.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.users.I_User;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public class ArTransferSmrtCode extends ArTransferMedium implements I_ArTransferSmrtCode {

    private final static String TAG = "ArTransferSmrtCode";

    /**
     * Starts empty, so an instance built by the private constructor has a non-null code until
     * setCode is called.
     */
    private String code = "";

    private ArTransferSmrtCode() {
        super();
    }

    public ArTransferSmrtCode(final long id, final long medium_id, final long medium_state_arTransfers_id,
                              final ArTransferUser user, final int medium_random_id,
                              final ArTransferLevel1Cnf level_1_cnf, final ArTransferLevel2Cnf level_2_cnf,
                              final String code) {
        super(id, medium_id, medium_state_arTransfers_id, user, medium_random_id, level_1_cnf, level_2_cnf);
        this.code = code;
    }

    /**
     * create_medium receives a blank instance and fills the base fields; the result is cast back
     * to the smart code interface and only then gets its code.
     */
    public static I_ArTransferSmrtCode create_smartcode(final SQLiteDatabase sqLiteDatabase,
                                                        final ArTransferMediumData medium_data,
                                                        final I_User user, final long smrt_cd_id,
                                                        final int medium_random_id, final byte type, final String code) {
        I_ArTransferSmrtCode smrtCode =
                (I_ArTransferSmrtCode) create_medium(new ArTransferSmrtCode(),
                        sqLiteDatabase, medium_data, user, smrt_cd_id, medium_random_id, type);

        smrtCode.setCode(code);

        return smrtCode;
    }

    /**
     * Records the state id first, so the object points at the given state even if storing fails.
     * Identical rows are shared: a new smart code row is inserted only when no row matches all
     * stored fields, and a link to the state only when none exists yet.
     */
    @Override
    public void write(final SQLiteDatabase sqLiteDatabase, final long medium_state_arTransfers_curr_id) throws Exception {
        this.medium_state_ar_transfers_id = medium_state_arTransfers_curr_id;
        Cursor cursor;
        ContentValues values;
        boolean search_smrt_cd_exact_succeeded;
        boolean entry_in_smrt_cd_list_exists = false;

        Log.d(TAG, "write() this=" + this.toString());

        boolean already_in_transaction = sqLiteDatabase.inTransaction();

        if (! already_in_transaction) sqLiteDatabase.beginTransaction();

        try {
            // A null user or level is searched as id 0, which matches what the insert below
            // stores.
            cursor = sqLiteDatabase.query("smrt_cd_ar_transfers",
                    new String[] { "_id" },
                    "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=?" +
                            " AND level_1_id=? AND level_2_id=? AND smartcode=?",
                    new String[] {
                            String.valueOf(medium_id),
                            String.valueOf(getUser() == null ? 0 : getUser().get_id()),
                            String.valueOf(getMedium_random_id()),
                            String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()),
                            String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()),
                            getCode()
                    },
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                // Searched exact smart code is in smart code table
                search_smrt_cd_exact_succeeded = true;
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            } else {
                // Smart code was not found
                search_smrt_cd_exact_succeeded = false;
            }

            if (!cursor.isClosed()) cursor.close();

            values = new ContentValues();

            if (search_smrt_cd_exact_succeeded) {
                // smart code exact exists in table, check for entry in smrt_cd_list_ar_transfers table
                cursor = sqLiteDatabase.query("smrt_cd_ar_transfers",
                        new String[] { "_id" },
                        "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=?" +
                                " AND level_1_id=? AND level_2_id=? AND smartcode=? AND " +
                                "_id IN (SELECT smrt_cd_id FROM smrt_cd_list_ar_transfers WHERE smrt_cd_state_id=?)",
                        new String[] {
                                String.valueOf(medium_id),
                                String.valueOf(getUser() == null ? 0 : getUser().get_id()),
                                String.valueOf(getMedium_random_id()),
                                String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()),
                                String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()),
                                getCode(),
                                String.valueOf(medium_state_arTransfers_curr_id)
                        },
                        null,
                        null,
                        null
                );

                if (cursor.moveToFirst()) {
                    entry_in_smrt_cd_list_exists = true;
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                } else {
                    // Exact smart code was found, but there is no entry in relations table:
                    // -> create entry in relations table.
                    entry_in_smrt_cd_list_exists = false;
                }
            }

            // When the second query did not run, this cursor is the first one and is already
            // closed; the isClosed check avoids closing it twice.
            if (!cursor.isClosed()) cursor.close();

            if (!search_smrt_cd_exact_succeeded) {
                // There is no entry for exact smart code in table
                values.put("medium_id", medium_id);
                values.put("user_ar_transfers_id", user != null ? user.get_id() : 0);
                values.put("medium_random_id", medium_random_id);
                values.put("level_1_id", level_1_cnf != null ? level_1_cnf.getId() : 0);
                values.put("level_2_id", level_2_cnf != null ? level_2_cnf.getId() : 0);
                // level_3_id and level_4_id are stored as 0.
                values.put("level_3_id", 0);
                values.put("level_4_id", 0);
                values.put("smartcode", code);
                // The new row has no link yet, so entry_in_smrt_cd_list_exists stays false and the
                // link is inserted next.
                id = sqLiteDatabase.insert("smrt_cd_ar_transfers", null, values);
            }

            if (!entry_in_smrt_cd_list_exists) {
                // Current smart code has not yet an entry for current smart code transfer,
                // so create entry:
                values.clear();
                values.put("smrt_cd_id", id);
                values.put("smrt_cd_state_id", medium_state_arTransfers_curr_id);
                sqLiteDatabase.insert("smrt_cd_list_ar_transfers", null, values);
            }

            // Commit is left to the caller when a transaction was already open.
            if (! already_in_transaction) sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write smart code failed:\n" + sw.toString());
            throw new Exception("write smart code failed.", e);
        } finally {
            if (! already_in_transaction && sqLiteDatabase.inTransaction())
                sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns false for null. Otherwise the base fields must match and the codes are compared with
     * Objects.equals, so two null codes count as equal.
     */
    public boolean data_is_same(final ArTransferSmrtCode smrtCode) {
        boolean ret = false;

        if (smrtCode != null && super.data_is_same(smrtCode)) {
            ret = (Objects.equals(code, smrtCode.code));
        }

        return ret;
    }

    @Override
    public String toString() {
        return "ArTransferSmrtCode{" +
                "{" + super.toString() +
                "}code='" + code + '\'' +
                '}';
    }

    @Override
    public String toString(final String _indent) {
        // The nested base text is indented 18 spaces deeper than the given indent, and a null
        // indent counts as empty.
        final String indent = (_indent == null ? "" : _indent) + "                  ";

        return "ArTransferSmrtCode{" +
                "\n" + indent+"{\n" +
                super.toString(indent) + "\n" +
                indent+"}\n" +
                indent+"  code='" + code + "'\n" +
                indent+"}";
    }

    @Override
    public String getCode() {
        return code;
    }
    @Override
    public void setCode(String code) {
        this.code = code;
    }
}
