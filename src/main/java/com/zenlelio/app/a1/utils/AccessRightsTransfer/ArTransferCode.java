/*
 * Represents one transfer code entry: a code string added to the user, random id and level
 * configurations that the base medium holds, stored in SQLite. create_code builds an unsaved
 * instance through the base factory and attaches the code. write stores the entry in
 * code_ar_transfers, reusing an identical row where one exists, and links it to a code state
 * through code_list_ar_transfers. data_is_same compares two entries for the diffing done in
 * ArTransferCodes.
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

public class ArTransferCode extends ArTransferMedium implements I_ArTransferCode
   {
    private static final String TAG = ArTransferCode.class.getSimpleName();

    /**
     * Starts empty on instances made by the private constructor until create_code sets it.
     */
    private String code = "";

    /**
     * Used only by create_code, which hands the blank instance to create_medium to fill in the
     * base fields.
     */
    private ArTransferCode()
    {
    }

    /**
     * ArTransferCodes.load uses this to rebuild an entry from a code_ar_transfers row, passing the
     * state id it loaded that row from.
     */
    public ArTransferCode(long id,
                          long medium_id,
                          long medium_state_ar_transfers_id,
                          ArTransferUser user,
                          int medium_random_id,
                          ArTransferLevel1Cnf level_1_cnf,
                          ArTransferLevel2Cnf level_2_cnf,
                          String code)
    {
        super(id, medium_id, medium_state_ar_transfers_id, user, medium_random_id, level_1_cnf, level_2_cnf);
        this.code = code;
    }

    public static I_ArTransferCode create_code(SQLiteDatabase database,
                                               ArTransferMediumData data,
                                               I_User user,
                                               long medium_id,
                                               int medium_random_id,
                                               byte medium_flags,
                                               String code)
    {
        // create_medium fills the base fields and returns the base type, so the cast needs the
        // returned object to implement I_ArTransferCode.
        I_ArTransferCode _code = (I_ArTransferCode) create_medium(new ArTransferCode(), database, data, user, medium_id, medium_random_id, medium_flags);
        _code.setCode(code);

        return _code;
    }

    /**
     * Works in two find-or-insert steps: first the code_ar_transfers row with the same medium id,
     * user, random id, levels and code, then the code_list_ar_transfers link from that row to the
     * given state. Afterwards id holds the row's key.
     */
    @Override
    public void write(SQLiteDatabase database, long medium_state_ar_transfers_id) throws Exception
    {
        this.medium_state_ar_transfers_id = medium_state_ar_transfers_id;

        Cursor cursor;
        boolean exist = false;
        boolean exist_code_state = false;
        boolean outer_transaction = true;
        ContentValues values;

        // A caller's open transaction is joined; only a transaction opened here is committed and
        // ended by this method.
        if (!database.inTransaction())
        {
            database.beginTransaction();
            outer_transaction = false;
        }

        try
        {
            // A null user or level configuration is matched as id 0, the same value the insert
            // below stores, so a row written with missing parts is found again.
            cursor = database.query("code_ar_transfers", new String[]{"_id"}, "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? AND level_1_id=? AND level_2_id=? AND code=?", new String[]{String.valueOf(medium_id), String.valueOf(getUser() == null ? 0 : getUser().get_id()), String.valueOf(getMedium_random_id()), String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()), String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()), getCode()}, null, null, null);

            if (cursor.moveToFirst())
            {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                exist = true;
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }

            if (exist)
            {
                // check if in code_state_ar_transfers/code_list_ar_transfers this exact entry already exists
                cursor = database.query("code_ar_transfers", new String[]{"_id"}, "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? AND level_1_id=? AND level_2_id=? AND code=? AND " +
                        "_id IN (SELECT code_id FROM code_list_ar_transfers WHERE code_state_id=?)", new String[]{String.valueOf(medium_id), String.valueOf(getUser() == null ? 0 : getUser().get_id()), String.valueOf(getMedium_random_id()), String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()), String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()), getCode(), String.valueOf(medium_state_ar_transfers_id)}, null, null, null);

                if (cursor.moveToFirst())
                {
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    exist_code_state = true;
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            values = new ContentValues();

            // level_3_id and level_4_id are stored as 0 and are not part of the lookup above.
            if (!exist)
            {
                values.put("medium_id", medium_id);
                values.put("user_ar_transfers_id", user == null ? 0 : user.get_id());
                values.put("medium_random_id", medium_random_id);

                values.put("level_1_id", level_1_cnf == null ? 0 : level_1_cnf.getId());
                values.put("level_2_id", level_2_cnf == null ? 0 : level_2_cnf.getId());
                values.put("level_3_id", 0);
                values.put("level_4_id", 0);

                values.put("code", code);

                // The new row id becomes this entry's id and the target of the link inserted
                // below.
                id = database.insert("code_ar_transfers", null, values);
            }

            // Skipped only when the row is already linked to this state, so writing twice under
            // one state adds no second link.
            if (!exist_code_state)
            {
                values.clear();

                values.put("code_id", id);
                values.put("code_state_id", medium_state_ar_transfers_id);

                database.insert("code_list_ar_transfers", null, values);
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

            Log.e(TAG, "write code failed:\n" + stringWriter.toString());

            throw new Exception("write code failed.", e);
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
     * Returns false for null or when the base data differs; otherwise compares the code strings,
     * and two null codes count as equal.
     */
    public boolean data_is_same(ArTransferCode medium)
    {
        boolean result = false;

        if (medium != null)
        {
            result = super.data_is_same(medium);

            if (result)
            {
                result &= Objects.equals(this.code, medium.code);
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        return "ArTransferCode{" + "{" + super.toString() + "}" + "code='" + code + "'" + "}";
    }

    @Override
    public String toString(String indent)
    {
        // A null indent is treated as empty, and nested lines get 18 more spaces than the caller's
        // indent.
        String _indent = indent != null ? indent : "";
        _indent += "                  ";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ArTransferCode{\n");

        stringBuilder.append(_indent).append("{\n");
        stringBuilder.append(super.toString(_indent)).append("\n");
        stringBuilder.append(_indent).append("}\n");

        stringBuilder.append(_indent).append("  code='").append(code).append("'\n");
        stringBuilder.append(_indent).append("}");

        return stringBuilder.toString();
    }

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public void setCode(String code)
    {
        this.code = code;
    }
}
