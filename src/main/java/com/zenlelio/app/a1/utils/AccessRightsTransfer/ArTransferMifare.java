/*
 * Represents one MIFARE medium of a transfer, the common medium fields of its base class plus a
 * name and uid, stored in mfr_ar_transfers rows that are shared by content across states.
 * ArTransferMfrs builds instances from database rows through the protected constructor, while
 * create_mifare builds new ones through create_medium. write reuses an identical stored row when
 * one exists and adds its link to the given state only if missing. data_is_same lets
 * ArTransferMfrs.diff_and_write decide whether two lists match.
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

class ArTransferMifare extends ArTransferMedium implements I_ArTransferMifare {
    private static  final String  TAG   = ArTransferMifare.class.getSimpleName();

    /**
     * Both start as empty strings; the constructor and create_mifare overwrite them with the given
     * values.
     */
    private String      name= "";                                                                       // medium information
    private String      uid = "";

/**
 * *********************************************************************************************************************
 *
 * mifare medium to be transferred                                                                                          ArTransferMifare
 */

    private ArTransferMifare() {
    }

    /**
     * Used when rebuilding media from rows, with ids and state id taken straight from the
     * database.
     */
    protected ArTransferMifare(long id, long medium_id,
                               long medium_state_ar_transfers_id, ArTransferUser user, int medium_random_id, ArTransferLevel1Cnf level_1_cnf, ArTransferLevel2Cnf level_2_cnf,
                               String name, String uid) {
        super(id, medium_id, medium_state_ar_transfers_id, user, medium_random_id, level_1_cnf, level_2_cnf);
        this.name= name;
        this.uid = uid;
    }

    public static I_ArTransferMifare create_mifare(SQLiteDatabase db, ArTransferMediumData data, I_User user,
                                                   long medium_id, int medium_random_id, byte level_index, String name, String uid) {
        // A blank instance goes to create_medium together with data, user, medium_id, random id
        // and level_index; the result is cast back, and name and uid are set on it afterwards.
        I_ArTransferMifare mifare= (I_ArTransferMifare)create_medium(new ArTransferMifare(), db, data, user, medium_id, medium_random_id, level_index);
        mifare.setName(name);
        mifare.setUid(uid);

        return mifare;
    }

/**
 * *********************************************************************************************************************
 * methods                                                                                              I_ArTransferMifare
 * ****       W R I T E        ****                                                                                             */

    @Override
    public void write(SQLiteDatabase db, long medium_state_ar_transfers_id) throws Exception {
        // Stored before any database work, so the state id stays set even when the write later
        // fails.
        this.medium_state_ar_transfers_id = medium_state_ar_transfers_id;                                                                               // set medium state id

        boolean intransaction = false;                                                                                      // transaction management
        if (!db.inTransaction()) {
            db.beginTransaction();
        } else {
            intransaction = true;
        }

        try {
            boolean exists = false;                                                                                         // check for existing
            // Searches for a row identical in every compared field, with a null user or level
            // written as 0. Example: user id 7, random id 42 and no level 2 configuration match a
            // row with user_ar_transfers_id 7, medium_random_id 42 and level_2_id 0.
            Cursor  c= db.query("mfr_ar_transfers", new String[] {"_id"}, "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? AND level_1_id=? AND level_2_id=? AND name=? AND uid=?",
                                new String[] {String.valueOf(medium_id), String.valueOf((getUser() == null)? 0: getUser().get_id()), String.valueOf(getMedium_random_id()),
                                              String.valueOf((getLevel_1_cnf() == null)? 0: getLevel_1_cnf().getId()), String.valueOf((getLevel_2_cnf() == null)? 0: getLevel_2_cnf().getId()), getName(), getUid()}, null, null, null);

            if (c.moveToFirst()) {                                                                                          // if exists with the id medium contained
                exists= true;
                id= c.getLong(c.getColumnIndexOrThrow("_id"));
            }
            if (!c.isClosed()) {
                c.close();
            }

            boolean   mediaInMfrList= false;
            if (exists) {                                                                                                           // if found in data base check association from mfr_list with mfr_state id
                // Repeats the search limited to rows already linked to this state; if one is
                // found, id switches to it, which can differ from the first match when identical
                // rows exist.
                c= db.query("mfr_ar_transfers", new String[]{"_id"},
                            "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? AND level_1_id=? AND level_2_id=? AND name=? AND uid=? AND _id IN (SELECT mfr_id FROM mfr_list_ar_transfers WHERE mfr_state_id=?)",
                            new String[] {String.valueOf(medium_id), String.valueOf((getUser() == null)?0:getUser().get_id()), String.valueOf(getMedium_random_id()),
                                          String.valueOf((getLevel_1_cnf() == null)?0:getLevel_1_cnf().getId()), String.valueOf((getLevel_2_cnf() == null)?0:getLevel_2_cnf().getId()), getName(), getUid(), String.valueOf(medium_state_ar_transfers_id)}, null, null, null);

                if (c.moveToFirst()) {                                                                                      // if exists in link table
                    mediaInMfrList = true;
                    id= c.getLong(c.getColumnIndexOrThrow("_id"));                                                          // set medium id of unchanged medium to old id
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }

            ContentValues values = new ContentValues();                                                                     // prepare data for data base
            // A row is inserted only when no identical one exists; level_3_id and level_4_id are
            // always stored as 0.
            if (!exists) {
                values.put("medium_id", medium_id);
                values.put("user_ar_transfers_id", (user != null)? user.get_id(): 0);
                values.put("medium_random_id", medium_random_id);
                values.put("level_1_id", (level_1_cnf != null)? level_1_cnf.getId(): 0);
                values.put("level_2_id", (level_2_cnf != null)? level_2_cnf.getId(): 0);
                values.put("level_3_id", 0);
                values.put("level_4_id", 0);
                values.put("name", name);
                values.put("uid", uid);

                id= db.insert("mfr_ar_transfers", null, values);
            }

            // The link is added both for a new row and for a reused row not yet in this state, so
            // one medium row can belong to many states without a duplicate link inside one.
            if (!mediaInMfrList) {                                                                          // insert contents change or new mfr list entry
                values.clear();
                values.put("mfr_id", id);
                values.put("mfr_state_id", medium_state_ar_transfers_id);

                db.insert("mfr_list_ar_transfers", null, values);

            }
            // Commits only when this call opened the transaction; under ArTransferMfrs.write the
            // caller commits.
            if (!intransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {                                                                                                 // error logging
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "write mifare failed:\n" + sw.toString());

            throw new Exception("write mifare failed.", e);
        } finally {                                                                                                             // transaction management
            if (!intransaction
                    && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Adds a null-safe comparison of name and uid to the base comparison; a null argument gives
     * false.
     */
    public boolean  data_is_same(ArTransferMifare   mifare) {
        return ((mifare != null)
                && super.data_is_same(mifare)
                && (Objects.equals(name, mifare.name))
                && (Objects.equals(uid, mifare.uid)));
    }


    @Override
    public String       toString() {
        return ("ArTransferMifare{"+
                "{"+ super.toString() +
                "}"+
                "name='"+ name +"'"+
                ", uid='"+ uid + "'"+
                "}");
    }

    @Override
    public String       toString(String prefix) {
        // A null prefix counts as empty; nested lines get the prefix plus a fixed run of spaces,
        // and the base class output is indented with the same string.
        String          ldt_prefix= new StringBuilder().append((prefix == null)? "": prefix).append("                      ").toString();

        return ("ArTransferMifare{\n"+ ldt_prefix +
                "{\n"+ super.toString(ldt_prefix) + "\n"+
                ldt_prefix +"}\n"+ ldt_prefix +
                "name='"+ name +"',\n"+ ldt_prefix +
                "uid='"+ uid + "'\n"+ ldt_prefix +
                "}");
    }

/**
 *****************************************************************************************************************
 * Interface                                                                                        I_ArTransferMifare
 *****************************************************************************************************************
 ****       data set management           ****                                                                              */

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }
}
