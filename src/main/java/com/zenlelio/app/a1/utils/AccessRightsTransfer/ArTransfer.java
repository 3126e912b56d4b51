/*
 * Builds the set of access media (Mifare entries, phablets, smartcodes and codes) that the
 * permissions table grants at one lock for one mandant, and stores it as an ar_transfers2 row plus
 * the rows written by the medium and collection helpers. create_transfer reads the lock's
 * settings, the install id file and every permission row for the lock into a fresh ArTransfer. If
 * an earlier transfer exists for the same mandant and lock, it loads that one through
 * load_transfer and lets diff_and_write decide whether anything changed; otherwise it calls write.
 * All database steps share one transaction, begun by whichever method finds none active, and inner
 * methods leave ending it to the outer one.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.users.I_User;
import com.zenlelio.app.a1.users.User;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.InstallIdentity;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * Instances come only from create_transfer, which assembles one from the database, or
 * load_transfer, which rebuilds one from a stored ar_transfers2 row; both constructors are
 * private.
 */
public class ArTransfer {

    private static final String TAG = ArTransfer.class.getSimpleName();

    /**
     * Row id in ar_transfers2. It stays 0 until _write inserts the row and stores the id that
     * insert returns.
     */
    private long id = 0;
    private long mandant_id = 0;
    private Date transfer_created = null;
    private long lock_id = 0;
    private int lock_random_id = 0;
    /**
     * Defaults to 4, the same value create_transfer keeps when the locks table has no row for the
     * lock.
     */
    private int opening_time = 4;
    /**
     * Counter for the lock's data state. A first transfer stores 1, and diff_and_write carries
     * over the previous value, adding one only when something changed.
     */
    private long data_state_id = 0;
    /**
     * Stays -1 when no locks row supplies a sap_api_version.
     */
    private int device_sap_api_version = -1;
    private int mifare_config_hash = 0;
    /**
     * Shared with every Mifare entry, phablet, smartcode and code created in create_transfer, and
     * passed to each collection's load in load_transfer.
     */
    private final ArTransferMediumData medium_data = new ArTransferMediumData();
    private final ArTransferMfrs mifares = new ArTransferMfrs();
    private final ArTransferPhblts phablets = new ArTransferPhblts();
    private final ArTransferSmrtCds smartcodes = new ArTransferSmrtCds();
    private final ArTransferCodes codes = new ArTransferCodes();


    private ArTransfer() {
    }

    /**
     * Used by create_transfer with id 0 before anything is written, and by load_transfer with
     * every value taken from a stored row.
     */
    private ArTransfer(long id, long mandant_id, Date transfer_created, long lock_id, int lock_random_id, int opening_time, long data_state_id, int device_sap_api_version, int mifare_config_hash) {
        this.id = id;
        this.mandant_id = mandant_id;
        this.transfer_created = transfer_created;
        this.lock_id = lock_id;
        this.lock_random_id = lock_random_id;
        this.opening_time = opening_time;
        this.data_state_id = data_state_id;

        this.device_sap_api_version = device_sap_api_version;
        this.mifare_config_hash = mifare_config_hash;
    }

    /**
     * The URI's path segment 1 must hold the mandant id and segment 3 the lock id. The method
     * returns the new transfer when it was written or differs from the last one; otherwise it
     * returns the last stored transfer, so the caller always gets the current state. Any failure
     * is logged and rethrown wrapped as "create transfer failed.".
     */
    public static ArTransfer create_transfer(SQLiteDatabase db, Uri requestUri, Context context) throws Exception{

        Log.d(TAG, "create_transfer: --------------------- Start create transfer. ---------------------------");

        // For a path such as /m/7/l/42, segment 1 gives mandant 7 and segment 3 gives lock 42. A
        // non-numeric segment throws NumberFormatException before any transaction is begun.
        long mandant_id = Long.parseLong(requestUri.getPathSegments().get(1));
        long lock_id = Long.parseLong(requestUri.getPathSegments().get(3));

        // The Mifare config hash is read before the transaction starts. diff_and_write compares it
        // with the stored one, so a changed config alone is enough to raise the data state.
        int mifare_config_hash = MifareConfigState.get_hash(mandant_id, context);


        // Set only when this call began the transaction, so that only this call ends it. The
        // commit and rollback branches reset it to keep the finally block from ending the
        // transaction twice.
        boolean tx_gemacht = false;
        //////////////////////////////  Start Transaction  //////////////////////////////

        // Only start a new transaction if none is active yet.
        if (!db.inTransaction()) {

            Log.d(TAG, "create_transfer: DB not in transaction.");
            db.beginTransaction();

            tx_gemacht = true;
        } else {
            Log.d(TAG, "create_transfer: DB in transaction.");
        }




        User admin;
        ArTransfer result;
        try {

            // These defaults survive when the locks table has no row for lock_id: random id 0,
            // opening time 4, API version -1.
            int lock_random_id = 0;
            byte opening_time = 4;
            int device_sap_api_version = -1;

            Cursor cursor = db.query("locks",
                    new String[]{"random_id",
                            "open_time",
                            "sap_api_version"},
                    "_id=?",
                    new String[]{String.valueOf(lock_id)},
                    null, null, null);

            if (cursor.moveToFirst()) {
                lock_random_id = cursor.getInt(cursor.getColumnIndexOrThrow("random_id"));
                // The opening time is narrowed to a byte, so stored values above 127 wrap. For
                // example, 200 becomes -56, and that value then goes into the transfer and every
                // medium created below.
                opening_time = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("open_time"));
                device_sap_api_version = cursor.getInt(cursor.getColumnIndexOrThrow("sap_api_version"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }


            // The transfer starts with id 0 and data_state_id 1. For a first transfer the row is
            // written with state 1. When a last transfer exists, diff_and_write replaces the state
            // with the last one's value before inserting.
            result = new ArTransfer(
                    0,
                    mandant_id,
                    Calendar.getInstance().getTime(),
                    lock_id,
                    lock_random_id,
                    opening_time,
                    1,
                    device_sap_api_version,
                    mifare_config_hash
            );


            // Only the newest earlier transfer for this mandant and lock matters: rows are sorted
            // by _id descending and limited to one.
            long last_transfer_id = 0;
            ArTransfer last_transfer = null;
            cursor = db.query("ar_transfers2",
                    new String[]{"_id"},
                    "mandanten_id=? AND lock_id=?",
                    new String[]{String.valueOf(result.mandant_id), String.valueOf(result.lock_id)},
                    null, null, "_id DESC", "1"
            );
            if (cursor.moveToFirst()) {
                last_transfer_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                Log.d(TAG, "create_transfer: last transfer found, transfer_id=" + last_transfer_id);
            } else {
                Log.d(TAG, "create_transfer: last transfer NOT found." );
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (last_transfer_id > 0) {
                // Runs inside the transaction already open here, so load_transfer skips beginning
                // and ending its own. A null result is treated like having no earlier transfer,
                // and write is used instead of diff_and_write.
                last_transfer = load_transfer(db, last_transfer_id, context);
                if (last_transfer != null) {
                    Log.d(TAG, "create_transfer: loaded last_transfer =" );
                    print_transfer(last_transfer);
                } else {
                    Log.d(TAG, "create_transfer: loaded last_transfer = null" );
                }
            }


            // The admin phablet is built for a User with id 0 under this mandant, created in
            // memory rather than loaded from the users table.
            admin = new User(
                    0,
                    result.mandant_id,
                    "admin",
                    "admin",
                    (byte) 0, (byte) 0, (byte) 0,
                    3,
                    0
            );


            // The install id file is created if needed and then read. Its first 32 bytes become
            // the installation id of the admin phablet.
            InstallIdentity.make_install_id_file(context);
            File filesDir = context.getFilesDir();
            String instal_id_name_string = context.getString(R.string.install_id_file_name);
            File fl = new File(filesDir, instal_id_name_string);
            FileInputStream fin = new FileInputStream(fl);

            byte[] installations_id = new byte[32];
            // One read call fills at most 32 bytes. Fewer bytes, for example from a shorter file,
            // count as an error. Any bytes past the 32nd are ignored.
            int anzRead = fin.read(installations_id);
            fin.close();
            if (anzRead != installations_id.length) {
                throw new Exception("installations_id.length must be 32, but is " + anzRead);
            }

            String installation_id_hex_string = ByteUtils.byteArrayToHexString(installations_id, null,false);

            //create admin phablet first in list:
            I_ArTransferPhablet admin_phablet = ArTransferPhablet.create_phablet(
                    db,
                    result.medium_data,
                    admin,
                    0,

                    get_admin_phablet_random_id(context, result.mandant_id),

                    opening_time,
                    "NNNNNNNN",
                    installation_id_hex_string
            );
            // Added before any permission row is processed, so the admin phablet is always the
            // first entry in phablets. Its random id comes from get_admin_phablet_random_id, which
            // yields 0 when no value is stored.
            result.phablets.add(admin_phablet);



            // Each permission row for the lock adds every Mifare entry, qualifying phablet,
            // smartcode and code of that user. Two rows with the same user_id are not merged, so
            // that user's media would be added twice.
            cursor = db.query("permissions",
                    new String[]{"user_id"},
                    "lock_id=?",
                    new String[]{String.valueOf(result.lock_id)},
                    null, null, null
            );

            if (cursor.moveToFirst()) {
                Log.d(TAG, "create_transfer: users found." );

                do {
                    long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                    // A user_id that User.load cannot resolve under this mandant returns null, and
                    // that permission row adds nothing.
                    I_User user = User.load(db, result.mandant_id, user_id);
                    if (user != null) {
                        Log.d(TAG, user.toString());


                        Cursor smcursor = db.query(
                                "key_mifare",
                                new String[]{"_id", "medium_id", "name", "uid"},
                                "user_id=?",
                                new String[]{String.valueOf(user.getId())},
                                null, null, null
                        );

                        if (smcursor.moveToFirst()) {
                            Log.d(TAG, "Mifare found");
                            do {
                                long mifare_id = smcursor.getLong(smcursor.getColumnIndexOrThrow("_id"));
                                int medium_id = smcursor.getInt(smcursor.getColumnIndexOrThrow("medium_id"));
                                String mifare_name = smcursor.getString(smcursor.getColumnIndexOrThrow("name"));
                                String uid_string = smcursor.getString(smcursor.getColumnIndexOrThrow("uid"));

                                I_ArTransferMifare mifare = ArTransferMifare.create_mifare(
                                        db,
                                        result.medium_data,
                                        user,
                                        mifare_id,
                                        medium_id,
                                        opening_time,
                                        mifare_name,
                                        uid_string
                                );
                                result.mifares.add(mifare);

                            } while (smcursor.moveToNext());
                        }
                        if (!smcursor.isClosed()) {
                            smcursor.close();
                        }


                        // A phablet qualifies only if it has an installation id or its _id also
                        // appears in key_qr_code_phablet. A phablet with neither is left out of
                        // the transfer.
                        smcursor = db.query(
                                "key_phablet",
                                new String[]{"_id", "medium_id", "phone_nr", "installation_id"},
                                "user_id=? AND (installation_id IS NOT NULL OR _id IN (SELECT _id FROM key_qr_code_phablet))",
                                new String[]{String.valueOf(user.getId())},
                                null, null, null
                        );

                        if (smcursor.moveToFirst()) {
                            Log.d(TAG, "Phablet found");
                            do {
                                long phablet_id = smcursor.getLong(smcursor.getColumnIndexOrThrow("_id"));
                                int medium_id = smcursor.getInt(smcursor.getColumnIndexOrThrow("medium_id"));
                                String phablet_name = smcursor.getString(smcursor.getColumnIndexOrThrow("phone_nr"));
                                String phablet_inst_id = smcursor.getString(smcursor.getColumnIndexOrThrow("installation_id"));
                                // Phablets admitted through key_qr_code_phablet may have no
                                // installation id. They get an empty string, so create_phablet
                                // always receives a non-null value.
                                if (phablet_inst_id == null) {
                                    phablet_inst_id = "";
                                }
                                I_ArTransferPhablet phablet = ArTransferPhablet.create_phablet(
                                        db,
                                        result.medium_data,
                                        user,
                                        phablet_id,
                                        medium_id,
                                        opening_time,
                                        phablet_name,
                                        phablet_inst_id
                                );
                                result.phablets.add(phablet);

                            } while (smcursor.moveToNext());
                        }
                        if (!smcursor.isClosed()) {
                            smcursor.close();
                        }


                        smcursor = db.query(
                                "key_smartcode",
                                new String[]{"_id", "medium_id", "code"},
                                "user_id=?",
                                new String[]{String.valueOf(user.getId())},
                                null, null, null
                        );
                        if (smcursor.moveToFirst()) {
                            Log.d(TAG, "Smartcode found");
                            do {
                                long smartcode_id = smcursor.getLong(smcursor.getColumnIndexOrThrow("_id"));
                                int smartcode_medium_id = smcursor.getInt(smcursor.getColumnIndexOrThrow("medium_id"));
                                String sm_name = smcursor.getString(smcursor.getColumnIndexOrThrow("code"));
                                I_ArTransferSmrtCode smartcode = ArTransferSmrtCode.create_smartcode(
                                        db,
                                        result.medium_data,
                                        user,
                                        smartcode_id,
                                        smartcode_medium_id,
                                        opening_time,
                                        sm_name
                                );
                                result.smartcodes.add(smartcode);
                            } while (smcursor.moveToNext());
                        }
                        if (!smcursor.isClosed()) {
                            smcursor.close();
                        }

                        smcursor = db.query(
                                "key_code",
                                new String[]{"_id", "medium_id", "code"},
                                "user_id=?",
                                new String[]{String.valueOf(user.getId())},
                                null, null, null
                        );
                        if (smcursor.moveToFirst()) {
                            Log.d(TAG, "Code found");
                            do {
                                long code_id = smcursor.getLong(smcursor.getColumnIndexOrThrow("_id"));
                                int code_medium_id = smcursor.getInt(smcursor.getColumnIndexOrThrow("medium_id"));
                                String code = smcursor.getString(smcursor.getColumnIndexOrThrow("code"));
                                I_ArTransferCode transfer_code = ArTransferCode.create_code(
                                        db,
                                        result.medium_data,
                                        user,
                                        code_id,
                                        code_medium_id,
                                        opening_time,
                                        code
                                );
                                result.codes.add(transfer_code);
                            } while (smcursor.moveToNext());
                        }
                        if (!smcursor.isClosed()) {
                            smcursor.close();
                        }


                    }

                } while (cursor.moveToNext());

                Log.d(TAG, "create_transfer: collected current transfer =" );
                print_transfer(result);
            } else {
                Log.d(TAG, "create_transfer: NO users found." );
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }



            // The two paths differ in what they store. With a last transfer, diff_and_write
            // inserts a row that carries over the last data state and reports whether anything
            // changed. Without one, write stores the transfer as collected, with state 1.
            boolean diff_and_write_updated_transfer = false;
            if (last_transfer != null) {

                diff_and_write_updated_transfer = result.diff_and_write(db, last_transfer);

                Log.d(TAG, "create_transfer: current transfer after diff with last =" );
                print_transfer(result);

            } else {
                result.write(db);

                Log.d(TAG, "create_transfer: current transfer after write =" );
                print_transfer(result);
            }
            // A new row set is committed only when there was no earlier transfer or the diff found
            // a change. Otherwise a transaction begun here is ended without
            // setTransactionSuccessful, which rolls back the rows inserted above, and the previous
            // transfer is returned unchanged. A caller's transaction is left for the caller to end.
            if ((last_transfer == null) || diff_and_write_updated_transfer) {

                //################################  Commit Transaction  ################################
                // The flag is cleared once the transaction has ended, so the finally block does
                // not try to end it a second time.
                if (tx_gemacht) {
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    tx_gemacht = false;
                }
                Log.d(TAG, "create_transfer: transaction successful." );
            } else {
                if (tx_gemacht) {
                    db.endTransaction();

                    tx_gemacht = false;
                }

                Log.d(TAG, "create_transfer: current datastate is same as by last transfer. Do NOT commit transaction. Return last_transfer as current." );
                // The rows just built are not kept, so the last stored transfer, with its id and
                // data state, becomes the answer.
                result = last_transfer;
            }

        } catch (Exception e) {
            // Every failure, including those from load_transfer, write and diff_and_write, is
            // logged with its stack trace and rethrown wrapped. A transaction begun here is then
            // ended by the finally block without being marked successful, so its inserts roll
            // back.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, "create transfer failed:\n" + errors);
            throw new Exception("create transfer failed.", e);
        } finally {
            // Reached with tx_gemacht still set only after an exception, because both normal
            // branches clear it after ending the transaction.
            if ((tx_gemacht) && (db.inTransaction())) {
                db.endTransaction();
            }
        }

        Log.d(TAG, "create_transfer: --------------------- End create transfer. ---------------------------");
        return result;
    }

    /**
     * Logs the multi-line toString("") output between two marker lines, split into pieces so that
     * none runs past 4000 characters. The split points are line breaks.
     */
    private static void print_transfer(ArTransfer a) {
        Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        String lt_msg = a.toString("");
        Log.d(TAG, "lt_msg.length()=" + lt_msg.length());

        // Log in chunks below 4000 characters, split at line breaks.
        int i0 = lt_msg.indexOf('\n');
        int i = 0, inl = 0;
        // The inner loop moves i to the last line break less than 4000 characters past the chunk
        // start inl. The text from inl up to that break is logged, and the next chunk starts after
        // it. Traced on "a\nb\nc": i ends at 3, so "a\nb" is logged and the loop stops because no
        // break follows.
        while (i0 > -1) {
            while ((i0 > -1) && ((i0 - inl) < 4000)) {
                i = i0;
                i0 = lt_msg.indexOf('\n', i + 1);
            }

            Log.d(TAG, " \n" + lt_msg.substring(inl, i));

            if (i0 > -1) {
                inl = i + 1;
                i0 = inl;
            }
        }

        // Logs whatever follows the last break. In the "a\nb\nc" trace that is "\nc". Text without
        // any break leaves i at 0, so the whole string is logged here.
        if (i < (lt_msg.length() - 1)) {
            Log.d(TAG, " \n" + lt_msg.substring(i));
        }

        Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    }


    /**
     * Reads the mandant's stored admin_phablet_random_id through the content resolver and parses
     * it as an int. It returns 0 when the cursor is null or has no row. A value that is not a
     * decimal integer makes Integer.parseInt throw.
     */
    private static int get_admin_phablet_random_id(Context context, long mandant_id) {

        // When the call arrives over Binder from another process or uid, that caller's identity is
        // cleared so the query runs as this app's own process. The identity is restored
        // afterwards. For an in-process call nothing is cleared and the token is unused.
        boolean doMakeCleanBinder = (
                android.os.Process.myPid() != android.os.Binder.getCallingPid()
                        || android.os.Process.myUid() != android.os.Binder.getCallingUid()
        );

        final long identityToken;
        if (doMakeCleanBinder) {
            identityToken = android.os.Binder.clearCallingIdentity();
        } else {
            identityToken = 0;
        }

        int result = 0;
        String[] projction = new String[]{"_value"};

        Uri uri = UriCon.getMandantDataUri(mandant_id, "admin_phablet_random_id");
        Cursor cur = context.getContentResolver().query(uri, projction, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                String _value = cur.getString(cur.getColumnIndexOrThrow("_value"));

                Log.d(TAG, "admin_phablet_random_id: " + _value);

                result = Integer.parseInt(_value);

                Log.d(TAG, "parsed admin_phablet_random_id: " + result);
            }
            if (!cur.isClosed()) {
                cur.close();
            }
        }

        if (doMakeCleanBinder) {
            android.os.Binder.restoreCallingIdentity(identityToken);
        }

        return result;
    }


    /**
     * Stores a transfer that has no predecessor: first the ar_transfers2 row, then each child
     * group keyed by the new id and the lock id. From create_transfer a transaction is already
     * open, so this method neither begins nor ends one.
     */
    private void write(SQLiteDatabase db) throws Exception {

        boolean tx_gemacht = false;
        // Only start a new transaction if none is active yet.
        if (!db.inTransaction()) {
            db.beginTransaction();

            tx_gemacht = true;
        }

        try {
            // Must run first, because _write sets this.id, which every child write below needs as
            // the transfer id.
            this._write(db);

            this.medium_data.write(db, this.id, this.lock_id);
            this.mifares.write(db, this.id, this.lock_id);
            this.phablets.write(db, this.id, this.lock_id);
            this.smartcodes.write(db, this.id, this.lock_id);
            this.codes.write(db, this.id, this.lock_id);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, "write transfer failed:\n" + errors);
            throw new Exception("write transfer failed.", e);
        } finally {
            if ((tx_gemacht) && (db.inTransaction())) {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts this transfer as a new row that carries over last_transfer's data state. It writes
     * every child group through its diff_and_write against the matching group of last_transfer,
     * and returns true if anything differs. Every group is written even after an earlier one has
     * reported a change.
     */
    private  boolean diff_and_write(SQLiteDatabase db, ArTransfer last_transfer) throws Exception{

        // Copied before _write so the inserted row first holds the previous state. It is raised
        // below only if a difference is found.
        this.data_state_id = last_transfer.data_state_id;

        boolean doUpdate = false;

        boolean tx_gemacht = false;
        // Only start a new transaction if none is active yet.
        if (!db.inTransaction()) {
            db.beginTransaction();

            tx_gemacht = true;
        }

        try {

            this._write(db);

            boolean dsa = (device_sap_api_version != last_transfer.device_sap_api_version);
            Log.d(TAG, "diff_and_write() device_sap_api_version is changed:" + dsa);

            boolean mfc = mifare_config_hash != last_transfer.mifare_config_hash;
            Log.d(TAG,"diff_and_write() mifare_config_hash is changed:" + mfc);

            boolean mdc = this.medium_data.diff_and_write(db, this.id, this.lock_id, last_transfer.medium_data);
            Log.d(TAG,"diff_and_write() medium_data is changed:" + mdc);

            boolean mfrc = mifares.diff_and_write(db, this.id, this.lock_id, last_transfer.mifares);
            Log.d(TAG,"diff_and_write() mifares are changed:" + mfrc);

            boolean pbdlc = phablets.diff_and_write(db, this.id, this.lock_id, last_transfer.phablets);
            Log.d(TAG,"diff_and_write() phablets are changed:" + pbdlc);

            boolean smdcc = smartcodes.diff_and_write(
                    db,
                    this.id,
                    this.lock_id,
                    last_transfer.smartcodes
            );
            Log.d(TAG,"diff_and_write() smartcodes are changed:" + smdcc);

            boolean cc = codes.diff_and_write(db, this.id, this.lock_id, last_transfer.codes);
            Log.d(TAG,"diff_and_write() codes are changed:" + cc);

            // The result rests on exactly these comparisons: API version, Mifare config hash, the
            // five child groups and the opening time. Other header fields such as lock_random_id
            // are not compared, so a change there alone leaves doUpdate false.
            doUpdate = (
                    dsa ||
                            mfc ||
                            mdc ||
                            mfrc ||
                            pbdlc ||
                            smdcc ||
                            cc ||
                            opening_time != last_transfer.opening_time
            );

            if (doUpdate) {

                // The row is already inserted, so only its data_state_id is updated. For example,
                // a last state of 5 is stored as 5 by _write and becomes 6 here.
                this.data_state_id = this.data_state_id + 1;

                ContentValues cv = new ContentValues();
                cv.put("data_state_id", this.data_state_id);
                db.update("ar_transfers2", cv, "_id=?", new String[]{String.valueOf(this.id)});
            }

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, "diff and write transfer failed:\n" + errors);
            throw new Exception("diff and write transfer failed.", e);
        } finally {
            if ((tx_gemacht) && (db.inTransaction())) {
                db.endTransaction();
            }
        }

        return doUpdate;
    }

    /**
     * Always inserts a new ar_transfers2 row and never updates an existing one. Calling it twice
     * therefore produces two rows, and id holds the later one. The creation time is converted to
     * UTC milliseconds, and load_transfer converts it back.
     */
    private void _write(SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("mandanten_id", this.mandant_id);
        cv.put("transfer_created_ts", ByteUtils.local_date_to_utc_ms(this.transfer_created));
        cv.put("lock_id", this.lock_id);
        cv.put("lock_random_id", this.lock_random_id);
        cv.put("opening_time", this.opening_time);
        cv.put("data_state_id", this.data_state_id);

        cv.put("device_sap_api_version", this.device_sap_api_version);
        cv.put("mifare_config_hash", this.mifare_config_hash);

        // SQLiteDatabase.insert returns -1 on failure. That value would become the id used by
        // every child write that follows.
        this.id = db.insert("ar_transfers2", null, cv);
    }

    /**
     * Rebuilds a stored transfer: header fields from the ar_transfers2 row, then each child group
     * loaded by transfer id and lock id. It returns null when no row has that id. Failures are
     * logged and rethrown wrapped.
     */
    private static ArTransfer load_transfer(SQLiteDatabase db, long transfer_id, Context context) throws Exception {

        Log.d(TAG, "load_transfer: ===================== Start load transfer. =====================");

        boolean tx_gemacht = false;
        // Only start a new transaction if none is active yet.
        if (!db.inTransaction()) {

            Log.d(TAG, "load_transfer: DB not in transaction." );
            db.beginTransaction();

            tx_gemacht = true;
        } else {
            Log.d(TAG, "load_transfer: DB in transaction." );
        }

        ArTransfer result = null;
        Cursor t_cursor;
        try {
            t_cursor = db.query("ar_transfers2",
                    new String[]{"*"},
                    "_id=?",
                    new String[]{String.valueOf(transfer_id)},
                    null, null, null
            );

            if (t_cursor.moveToFirst()) {
                Log.d(TAG, "load_transfer: transfer found." );
                Date d = ByteUtils.utc_ms_to_local_date(t_cursor.getLong(t_cursor.getColumnIndexOrThrow("transfer_created_ts")));

                result = new ArTransfer(
                        t_cursor.getLong(t_cursor.getColumnIndexOrThrow("_id")),
                        t_cursor.getLong(t_cursor.getColumnIndexOrThrow("mandanten_id")),
                        d,
                        t_cursor.getLong(t_cursor.getColumnIndexOrThrow("lock_id")),
                        t_cursor.getInt(t_cursor.getColumnIndexOrThrow("lock_random_id")),
                        t_cursor.getInt(t_cursor.getColumnIndexOrThrow("opening_time")),
                        t_cursor.getLong(t_cursor.getColumnIndexOrThrow("data_state_id")),

                        t_cursor.getInt(t_cursor.getColumnIndexOrThrow("device_sap_api_version")),
                        t_cursor.getInt(t_cursor.getColumnIndexOrThrow("mifare_config_hash"))
                );
            } else {
                Log.w(TAG, "load_transfer: transfer NOT found." );
            }
            if (!t_cursor.isClosed()) {
                t_cursor.close();
            }

            // Returning here still runs the finally block, so a transaction begun by this method
            // is ended even when no transfer was found.
            if (result == null) {
                return null;
            }

            // medium_data is loaded first because each collection's load receives it.
            result.medium_data.load(context, db, result.id, result.lock_id);
            result.mifares.load(context, db, result.id, result.lock_id, result.medium_data);
            result.phablets.load(context, db, result.id, result.lock_id, result.medium_data);
            result.smartcodes.load(context, db, result.id, result.lock_id, result.medium_data);
            result.codes.load(context, db, result.id, result.lock_id, result.medium_data);


        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, "load transfer failed:\n" + errors);
            throw new Exception("load transfer failed.", e);
        } finally {
            // This method never marks its transaction successful, so a transaction it began ends
            // as a rollback rather than a commit.
            if ((tx_gemacht) && (db.inTransaction())) {
                db.endTransaction();
            }
        }

        Log.d(TAG, "create_transfer: ===================== End load transfer. =====================");
        return result;
    }

    @Override
    public String toString() {
        return "ArTransfer{" +
                "id=" + id +
                ", mandant_id=" + mandant_id +
                ", transfer_created=" + transfer_created +
                ", lock_id=" + lock_id +
                ", lock_random_id=" + lock_random_id +
                ", data_state_id=" + data_state_id +
                ", medium_data=" + medium_data +
                ", mifares=" + mifares +
                ", phablets=" + phablets +
                ", smartcodes=" + smartcodes +
                ", codes=" + codes +
                ", device_sap_api_version=" + device_sap_api_version +
                ", mifare_config_hash=" + mifare_config_hash +
                '}';
    }


    /**
     * A null indent counts as empty. Fields sit ten spaces deeper than ext_ind, and that deeper
     * indent is passed to every child's toString. print_transfer calls this form to get the line
     * breaks it splits on.
     */
    public String toString(String ext_ind) {

        String ind = (ext_ind == null?"":ext_ind) + "          ";

        return (ext_ind == null?"":ext_ind) + "ArTransfer{ \n" +
                ind + "id=" + id + ",\n" +
                ind + "mandant_id=" + mandant_id + ",\n" +
                ind + "transfer_created=" + transfer_created + ",\n" +
                ind + "lock_id=" + lock_id + ",\n" +
                ind + "lock_random_id=" + lock_random_id + ",\n" +
                ind + "data_state_id=" + data_state_id + ",\n" +
                ind + "device_sap_api_version=" + device_sap_api_version + ",\n" +
                ind + "mifare_config_hash=" + mifare_config_hash + ",\n" +
                ind + "medium_data = \n" + medium_data.toString(ind) + ",\n" +
                ind + "mifares=" + mifares.toString(ind) + ",\n" +
                ind + "phablets=" + phablets.toString(ind) + ",\n" +
                ind + "smartcodes=" + smartcodes.toString(ind) + ",\n" +
                ind + "codes=" + codes.toString(ind) + "\n" +
                ind + '}';
    }

    public long getData_state_id() {
        return data_state_id;
    }

    public long getId() {
        return id;
    }

    public long getLock_id() {
        return lock_id;
    }


    /**
     * Only changes the in-memory value. The stored data_state_id changes only through _write or
     * the update in diff_and_write.
     */
    public void setData_state_id(long data_state_id) {
        this.data_state_id = data_state_id;
    }

    /**
     * Overwritten by _write whenever the transfer is inserted, so a value set here matters only
     * until the next write.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLock_id(long lock_id) {
        this.lock_id = lock_id;
    }



}
