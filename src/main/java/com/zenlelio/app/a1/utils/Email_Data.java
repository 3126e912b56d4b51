/*
 * Turns a mandant's locally held access configuration into a versioned, length-checked text
 * payload, and imports such a payload on the receiving side. get_email_data_to_send2 reads the
 * authority keys and the own phablet's certificate, creating and storing the certificate through
 * StpCwrapper when it is absent. It then opens a new transfer per lock, asks the get_* builders
 * for that transfer's SAP set requests and for the mfr config, and serializes each lock into an
 * update file inside nested JSON. store_email_data_to_db checks version, length, command and
 * installation id, then replaces the external mandant's locks and stores key, state and
 * certificate. Each provider-reading helper clears the Binder calling identity when entered from
 * another process and restores it before returning, while the mfr config builders keep a revision
 * id and checksum hash per config in MfrConfigDataStore and raise the revision only when the hash
 * changes.
 */
package com.zenlelio.app.a1.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import androidx.collection.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlelio.app.a1.MfrConfigDataStore;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.dayprofiles.DayProfileDate;
import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L1;
import com.zenlelio.app.a1.service.sap.AccessOptionDataset_L2;
import com.zenlelio.app.a1.service.sap.MifMadCnf;
import com.zenlelio.app.a1.service.sap.MifMadContent;
import com.zenlelio.app.a1.service.sap.MifMasterCnf;
import com.zenlelio.app.a1.service.sap.MifZenlelioCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnfOption;
import com.zenlelio.app.a1.service.sap.SapAccConfigDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapAccOptionDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapAclAccOption;
import com.zenlelio.app.a1.service.sap.SapAclAccOptionExtended;
import com.zenlelio.app.a1.service.sap.SapAclDuration;
import com.zenlelio.app.a1.service.sap.SapAclWeekday;
import com.zenlelio.app.a1.service.sap.SapDateDataset;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImAccDatasetCfg;
import com.zenlelio.app.a1.service.sap.SapImAccId;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.SapMifCryptoType;
import com.zenlelio.app.a1.service.sap.SapSmartcode;
import com.zenlelio.app.a1.service.sap.SapTimeDataset;
import com.zenlelio.app.a1.service.sap.SapTimeQuarter;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetAcdsL2;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetAclMifare;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetAclSmartcode;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetAclSmartphone;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetAodsL1;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetDateDatasetDP;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetMfrApplicationMadCnf;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetMfrApplicationMasterCnf;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetMfrZenlelioMasterCnf;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetMfrTransponderCnf;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetTimeDatasetWP;
import com.zenlelio.app.a1.service.sap.response.SapResponseUpdateFile;
import com.zenlelio.app.a1.users.AlarmOptions;
import com.zenlelio.app.a1.users.OnOffOptions;
import com.zenlelio.app.a1.users.PermanentOptions;
import com.zenlelio.app.a1.weekprofiles.TimeAreaTime;
import com.zenlelio.app.a1.weekprofiles.WeekDaysByte;
import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Only static members; apart from the version constant there is no field state, so everything
 * persistent lives in the content provider behind UriCon and in MfrConfigDataStore.
 */
public class Email_Data {
  private static final String TAG = "Email_Data";

  /**
   * Written as the first ';' field of every payload and compared for exact equality on import: a
   * smaller number makes store_email_data_to_db return -2, a larger one -3. Changing it makes
   * payloads carrying the old value unreadable here, and the other way round.
   */
  private static final int CURRENT_E_MAIL_FILE_VERSION = 7;

  //===================================================================================================================================
  // create e-mail data to send
  //===================================================================================================================================
  public static byte[] get_email_data_to_send2(Context  context, long mandant_id, long own_users_phablet_id) {
    // Returns the UTF-8 bytes of "version;length;json", or null when any of these is missing: the
    // mandant row, either authority key, the own phablet row or its stp public key. It also
    // returns null when certificate generation fails. The caller's pid and uid are compared with
    // this process so that only cross-process calls clear the Binder identity.
    int   my_pid = Process.myPid();
    int   my_uid = Process.myUid();
    int   c_pid  = Binder.getCallingPid();
    int   c_uid  = Binder.getCallingUid();
    long  c_id   = 0L;
    // Set only when the identity was actually cleared, so the finally block restores exactly the
    // token it got and never restores the initial 0.
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    // Every return below, the early null returns included, passes through the finally block, which
    // keeps the cleared identity from outliving this call.
    try {
    String[]  new_mandanten_columns           ={
        "mandant_uid",
        "data_state_id",
        "cert_public_key",
        "cert_secret_key",
    };
    Uri       mandanten               = UriCon.getMandantsUri(mandant_id);
    // The mandant is addressed by id inside the URI, so no selection is passed and only the first
    // row is used.
    Cursor    cursor                  = context.getContentResolver().query(mandanten, new_mandanten_columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // mandant_uid becomes header element 0 and, as 8 bytes, the authority id inside a
        // generated certificate; data_state_id becomes header element 4, which the importer
        // compares with its stored lar_state_id to skip unchanged data.
        long    mandant_uid              = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
        long    mandant_data_state_id    = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        String  authority_public_key_str = cursor.getString(cursor.getColumnIndexOrThrow("cert_public_key"));
        String  authority_secret_key_str = cursor.getString(cursor.getColumnIndexOrThrow("cert_secret_key"));
        StringTokenizer st;
        // Closed here, before the key parsing, because the same variable is reused for the lock
        // query further down; on the empty-row path it is closed after the if instead.
        cursor.close();
        byte[] authority_public_key;
        if (authority_public_key_str != null && authority_public_key_str.length() > 0) {
          // Keys are stored as space-separated hex tokens, one byte each. Example: "0a ff 3c"
          // gives three tokens; "ff" parses to 255 as a short and the byte cast wraps it to -1, so
          // the array is {10, -1, 60}. A token that is not hex throws NumberFormatException, which
          // nothing here catches.
          st = new StringTokenizer(authority_public_key_str, " ");
          int len = st.countTokens();
          authority_public_key = new byte[len];
          for (int i = 0; i < len; i++) {
            authority_public_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
          }
        } else {
          // A missing or empty key ends the whole export with null; the finally block still
          // restores the identity.
          Log.e(TAG, "authority public key is null");
          return null;
        }
        byte[] authority_secret_key;
        if (authority_secret_key_str != null && authority_secret_key_str.length() > 0) {
          st = new StringTokenizer(authority_secret_key_str, " ");
          int len = st.countTokens();
          authority_secret_key = new byte[len];
          for (int i = 0; i < len; i++) {
            authority_secret_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
          }
        } else {
          Log.e(TAG, "authority secret key is null");
          return null;
        }
        String[]  phabet_columns                  = {
            "medium_id",
            "installation_id",
            "stp_public_key",
            "cert_signatur",
            "cert_data",
        };
        // Reads the phablet this export is for; its installation_id becomes header element 2,
        // which the importer compares against its own install id file.
        Uri       own_users_phablet_uri           = UriCon.getUsersPhabletUri(mandant_id, own_users_phablet_id);
        Cursor    cursor2                         = context.getContentResolver().query(own_users_phablet_uri, phabet_columns, null, null, null);
        String    installations_id                = null;
        int       own_random_id                   = 0;
        String    cert_signatur_str               = "";
        String    cert_data_str                   = "";
        // Left without an initializer: it is assigned only on the row-found path and every other
        // path returns, so the later read is definitely assigned.
        String    stp_public_key_str              ;
        if (cursor2 != null) {
          if (cursor2.moveToFirst()) {
            own_random_id                   = cursor2.getInt(cursor2.getColumnIndexOrThrow("medium_id"));
            installations_id                = cursor2.getString(cursor2.getColumnIndexOrThrow("installation_id"));
            // NULL columns are mapped to "" so that the checks below treat NULL and empty alike.
            stp_public_key_str              = (!cursor2.isNull(cursor2.getColumnIndexOrThrow("stp_public_key")  )) ? cursor2.getString(cursor2.getColumnIndexOrThrow("stp_public_key")  ) : "";
            cert_signatur_str               = (!cursor2.isNull(cursor2.getColumnIndexOrThrow("cert_signatur") )) ? cursor2.getString(cursor2.getColumnIndexOrThrow("cert_signatur")) : "";
            cert_data_str                   = (!cursor2.isNull(cursor2.getColumnIndexOrThrow("cert_data")      )) ? cursor2.getString(cursor2.getColumnIndexOrThrow("cert_data")          ) : "";

            if (!cursor2.isClosed()) {
              cursor2.close();
            }
          } else {
            if (!cursor2.isClosed()) {
              cursor2.close();
            }
            Log.e(TAG, "cursor is empty. (2)");
            return null;
          }
        } else {
          Log.e(TAG, "cursor is null (2)");
          return null;
        }
        byte[] stp_public_key;
        if (stp_public_key_str != null && ( ! stp_public_key_str.equals("")) ) {
          st = new StringTokenizer(stp_public_key_str, " ");
          int len = st.countTokens();
          stp_public_key = new byte[len];
          for (int i = 0; i < len; i++) {
            stp_public_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
          }
        } else {
          Log.e(TAG, "phablet stp public key is null (2)");
          return null;
        }
        // generate the certificate if signature or data is missing
        if (cert_signatur_str == null || cert_signatur_str.equals("") || cert_data_str == null || cert_data_str.equals("")) {
          // An existing signature and data pair is reused unchanged; a new certificate is produced
          // only when either part is NULL or empty. A fresh 32-byte random key seeds the
          // StpCwrapper instance, and if its constructor throws the export ends with null rather
          // than sending a payload without a certificate.
          byte[] key = new byte[32];
          //get random key
          SecureRandom random = new SecureRandom();
          random.nextBytes(key);
          StpCwrapper stp_c_wrapper;
          try {
            stp_c_wrapper = new StpCwrapper(key);
          } catch (Exception e) {
            Log.e(TAG, "exception by init stp_c_wrapper.");
            e.printStackTrace();
            return null;
          }

          byte[] authority_id = ByteUtils.longToBytes(mandant_uid , new byte[8], 0);
          byte[] signature = new byte[64];

          // length_out is an in/out parameter: it enters holding the 1024-byte capacity of
          // cert_data and comes back with the number of bytes actually written, which sizes the
          // copy below.
          int[] length_out = {1024};
          byte[] cert_data = new byte[1024];

          // The authority secret and public key are passed with the authority id, the phablet's
          // stp public key and its medium id; any non-zero return ends the export with null.
          int cwrapper_return = stp_c_wrapper.idrw_device_end_generate(authority_secret_key
                                                                      ,authority_public_key
                                                                      ,authority_id
                                                                      ,stp_public_key
                                                                      ,signature
                                                                      ,cert_data
                                                                      ,length_out
                                                                      ,1024
                                                                      ,1
                                                                      ,SapDeviceType.Type.S_PHONE.getType()
                                                                      ,(short)SapDeviceUsage.Usage.IDENT_MEDIUM.getUsage()
                                                                      ,0
                                                                      ,own_random_id
                                                                      , SapImType.ImType.S_PHONE.get_type()
                                                                      , own_random_id);
          if (cwrapper_return != 0) {
            Log.e(TAG, "device_end_generate() returns " + cwrapper_return);
            return null;
          }
          cert_signatur_str = ByteUtils.byteArrayToHexString(signature, " ", false);
          Log.d(TAG, "signature = " + cert_signatur_str);
          // Only the written prefix of the 1024-byte buffer is kept. Example: if length_out comes
          // back as 180, temp has 180 bytes and cert_data_str has 180 hex tokens; a length of 0
          // yields an empty array and the copy is skipped.
          int cert_data_len = length_out[0];
          byte[] temp = new byte[cert_data_len];
          if (cert_data_len > 0) {
            System.arraycopy(cert_data, 0, temp, 0, cert_data_len);
          }
          cert_data_str = ByteUtils.byteArrayToHexString(temp, " ", false);
          Log.d(TAG, "cert_data = " + cert_data_str);

          // store certificate signature and data in DB
          ContentValues values = new ContentValues();
          values.put("cert_signatur", cert_signatur_str);
          values.put("cert_data", cert_data_str);
          // Writing the pair back lets the next export reuse it instead of generating another; the
          // row count is only logged, and the new certificate is sent even when no row was
          // updated.
          int number_of_updated_rows = context.getContentResolver().update(own_users_phablet_uri, values, null, null);
          Log.d(TAG, "update certificate signature and data, Uri=" + own_users_phablet_uri + " updated rows=" + number_of_updated_rows);
        }

        // Parallel sparse arrays keyed by the lock's _id. LongSparseArray keeps keys sorted, and
        // the serialization loop reads each array by position i with keyAt(i), so position i names
        // the same lock in every array only while each array holds an entry for every lock.
        LongSparseArray<Long>   ar_lock_uids             = new LongSparseArray<>();
        LongSparseArray<Integer> ar_random_ids            = new LongSparseArray<>();
        LongSparseArray<String> ar_name                   = new LongSparseArray<>();
        LongSparseArray<Long>   ar_transfer_ids           = new LongSparseArray<>();
        LongSparseArray<Long>   ar_last_data_states_ids   = new LongSparseArray<>();
        LongSparseArray<Short>  ar_sap_api_versions       = new LongSparseArray<>();
        String[]  get_lock_columns  = {
            "_id",
            "random_id",
            "uid",
            "name",
            "sap_api_version",
        };
        Uri       get_locka_uri   = UriCon.getLocksUri(mandant_id, 0L);
        // The selection skips locks without a uid, so such locks get no transfer and are not
        // exported.
        cursor = context.getContentResolver().query(get_locka_uri, get_lock_columns, "uid not null", null, null);
        if (cursor != null) {
          if (cursor.getCount() > 0) {
            // getCount() > 0 guarantees that moveToFirst succeeds, so the do-while handles every
            // row at least once without a second check.
            cursor.moveToFirst();
            long    c_lock_id        ;
            long    c_lock_uid       ;
            int     c_lock_rand_id   ;
            String  c_lock_name      ;
            short   c_sap_api_version;
            do {
              c_lock_id         = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
              c_lock_uid        = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
              c_lock_rand_id    = cursor.getInt(cursor.getColumnIndexOrThrow("random_id"));
              c_lock_name       = cursor.getString(cursor.getColumnIndexOrThrow("name"));
              c_sap_api_version = cursor.getShort(cursor.getColumnIndexOrThrow("sap_api_version"));
              ar_lock_uids.put(c_lock_id, c_lock_uid);
              ar_random_ids.put(c_lock_id, c_lock_rand_id);
              ar_name.put(c_lock_id, c_lock_name);
              ar_sap_api_versions.put(c_lock_id, c_sap_api_version);

              // Inserting with null values asks the provider for a new transfer row of this lock;
              // its id is the last path segment of the returned URI, and every builder below reads
              // the ar_transfer tables of exactly this transfer id.
              Uri new_transfer_uri = context.getContentResolver().insert(UriCon.getArTransfersUri2(mandant_id, c_lock_id), null);
              if (new_transfer_uri != null && new_transfer_uri.getLastPathSegment() != null) {
                long    last_transfer_id  = Long.parseLong( new_transfer_uri.getLastPathSegment() );
                ar_transfer_ids.put(c_lock_id, last_transfer_id);
                // query latest transfer data to store timestamp from response into DB
                String[] columns_t = {"_id", "data_state_id"};
                // Reads the new transfer row back by _id to get its data_state_id, which is sent
                // as the lock's last data state and passed into the update file.
                Cursor transfer_cursor = context.getContentResolver().query(UriCon.getArTransfersUri2(mandant_id, c_lock_id), columns_t, "_id=?", new String[]{String.valueOf(ar_transfer_ids.get(c_lock_id))}, null);
                if (transfer_cursor != null) {
                  if (transfer_cursor.moveToFirst()) {
                    long xtrn_transfer_id = transfer_cursor.getLong(transfer_cursor.getColumnIndexOrThrow("_id"));
                    ar_last_data_states_ids.put(c_lock_id, transfer_cursor.getLong(transfer_cursor.getColumnIndexOrThrow("data_state_id")));

                    // Marks each received-info table of this transfer with the send time;
                    // update_db_on_data_send leaves an already set timestamp alone, so the first
                    // export of a transfer keeps its time.
                    update_db_on_data_send(context, UriCon.getArTransfersMifaresRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "mifare");
                    update_db_on_data_send(context, UriCon.getArTransfersPhabletsRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "phablets");
                    update_db_on_data_send(context, UriCon.getArTransfersSmrtCdRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "smartcodes");
                    update_db_on_data_send(context, UriCon.getArTransfersL1ConfRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "L1 configs");
                    update_db_on_data_send(context, UriCon.getArTransfersL2ConfRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "L2 configs");
                    update_db_on_data_send(context, UriCon.getArTransfersWPsRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "weekprofiles");
                    update_db_on_data_send(context, UriCon.getArTransfersDPsRecivedInfoUri(mandant_id, xtrn_transfer_id), "received_on_ts", "dayprofiles");

                  }
                  transfer_cursor.close();
                } else {
                  // When the transfer row cannot be read, the lock is still exported, with
                  // transfer id 0 and data state 0.
                  Log.e(TAG, "transfer_id and lock_data_state = 0 becose of cursor2 = null");
                  ar_transfer_ids.put(c_lock_id, 0L);
                  ar_last_data_states_ids.put(c_lock_id, 0L);
                }
              } else {
                Log.e(TAG, "transfer_id and lock_data_state = 0 becose of cursor2 = null");
                ar_transfer_ids.put(c_lock_id, 0L);
                ar_last_data_states_ids.put(c_lock_id, 0L);
              }
            } while (cursor.moveToNext());
          }
          cursor.close();
        }

        // Header of exactly nine elements; store_email_data_to_db reads them by index 0 to 8, so
        // this order is the file format and must change on both sides together.
        ArrayList<Object> body_data = new ArrayList<>();
        body_data.add(mandant_uid);
        // The importer accepts only command code 1 and returns -5 otherwise.
        body_data.add(1);   // command 1
        body_data.add(installations_id);
        body_data.add(own_random_id);
        body_data.add(mandant_data_state_id);
        // The mandant's 8-byte data_update_key comes from get_mandant_data, which generates and
        // stores a random key when none exists and throws IllegalStateException on a wrong token
        // count; here it is hex-encoded with a null separator.
        body_data.add(ByteUtils.byteArrayToHexString(get_mandant_data(context, mandant_id, "data_update_key", 8), null, false));
        // The authority public key and both certificate parts are sent in their stored
        // space-separated hex form, and the importer stores these strings exactly as received.
        body_data.add(authority_public_key_str);
        body_data.add(cert_signatur_str);
        body_data.add(cert_data_str);

        // The lock section is appended only when at least one lock was found, so a payload without
        // locks has exactly nine elements and the importer's lock handling, which starts at index
        // 9, is skipped.
        if (ar_lock_uids.size() > 0) {
          ArrayList<String> body_lock_data = new ArrayList<>();
          // Leading marker of the lock list: the importer handles a list only when its element 0
          // is "1" and reads locks from element 1 onward.
          body_lock_data.add("1");
          for (int i = 0; i < ar_lock_uids.size(); i++) {
            // Per-lock element order is random id, uid, name, last data state, then the update
            // file hex appended below; the importer reads them as indices 0 to 4.
            ArrayList<String> lock_data = new ArrayList<>(4);
            lock_data.add(String.valueOf(ar_random_ids.get(ar_random_ids.keyAt(i))));
            lock_data.add(String.valueOf(ar_lock_uids.get(ar_lock_uids.keyAt(i))));
            lock_data.add(ar_name.get(ar_name.keyAt(i)));
            lock_data.add(String.valueOf(ar_last_data_states_ids.get(ar_last_data_states_ids.keyAt(i))));

            // get all sap requests for the lock
            ArrayList<I_SapRequest> requests = new ArrayList<>();
            // Falls back to transfer 0 when no transfer id is stored for this lock.
            long    c_transfer_id = ar_transfer_ids.get(ar_transfer_ids.keyAt(i), 0L);
            // Requests are added in a fixed order. Builders that return null for an empty table
            // are left out, while get_phablets and the application master, zenlelio master and
            // transponder builders always yield a request.
            I_SapRequest s_cd_request = get_smartcodes(context, mandant_id, c_transfer_id);
            if (s_cd_request != null) {
              requests.add( s_cd_request );
            }
            requests.add( get_phablets(context, mandant_id, c_transfer_id) );
            I_SapRequest mifares_request = get_mifares(context, mandant_id, c_transfer_id);
            if (mifares_request != null) {
              requests.add( mifares_request );
            }
            // The lock's sap_api_version defaults to 3 when its key is missing, null or negative;
            // it decides whether get_aods_L1 adds extended access options, which happens only
            // above 5.
            Short c_sap_api_version = (short) -1;
            try {
              long c_key = ar_sap_api_versions.keyAt(i);
              if (!ar_sap_api_versions.containsKey(c_key)) {
                throw new Exception("key " + c_key + " not found.");
              }
              c_sap_api_version = ar_sap_api_versions.get(c_key);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (c_sap_api_version == null || c_sap_api_version < 0) {
              c_sap_api_version = (short) 3;
            }
            I_SapRequest aods_request = get_aods_L1(context, mandant_id, c_transfer_id, c_sap_api_version);
            if (aods_request != null) {
              requests.add(aods_request);
            }
            I_SapRequest acds_request = get_acds_L2(context, mandant_id, c_transfer_id);
            if (acds_request != null) {
              requests.add(acds_request);
            }
            I_SapRequest timedataset_wp_request = get_timedataset_WP(context, mandant_id, c_transfer_id);
            if (timedataset_wp_request != null) {
              requests.add(timedataset_wp_request);
            }
            I_SapRequest datedataset_dp_request = get_datedataset_DP(context, mandant_id, c_transfer_id);
            if (datedataset_dp_request != null) {
              requests.add(datedataset_dp_request);
            }
            // The mfr builders read MfrConfigDataStore and run once per lock. After a config
            // change only the first call raises a revision and stores the new hash, so later locks
            // in the same export, with unchanged inputs, find the hashes equal and reuse that
            // revision.
            requests.add(get_mfr_application_master_cnf(context, mandant_id));
            requests.add(get_mfr_zenlelio_master_cnf(context, mandant_id));
            // Runs before get_mfr_transponder_cnf, which reads the mad_cnf_last_hash this call may
            // have just rewritten; swapping the two would let the transponder's MAD flag reflect
            // the previous state for the first lock.
            I_SapRequest mfr_application_mad_cnf_request = get_mfr_application_mad_cnf(context, mandant_id);
            if (mfr_application_mad_cnf_request != null) {
              requests.add(mfr_application_mad_cnf_request);
            }
            requests.add(get_mfr_transponder_cnf(context, mandant_id));

            // Guards against a missing state entry so the update file always gets a number.
            Long ar_last_data_state = ar_last_data_states_ids.get(ar_last_data_states_ids.keyAt(i));
            if (ar_last_data_state == null) {
              ar_last_data_state = 0L;
            }
            // The update file is plain and targets device type DKC. It carries the lock's random
            // id (0 if absent) and its last data state next to all requests, and its serialized
            // bytes become the fifth per-lock element.
            SapResponseUpdateFile sap_update_file = new SapResponseUpdateFile(new SapUpdateFileCfg(SapUpdateFileCfg.CFG_PLAIN)
                                                                             ,new SapUpdateFileContCfg(SapUpdateFileContCfg.DEV_ID_SIZE_16, SapUpdateFileContCfg.UPD_KEY_SIZE_64)
                                                                             ,new SapDeviceType(SapDeviceType.Type.DKC)
                                                                             ,ar_random_ids.get(ar_random_ids.keyAt(i), 0)
                                                                             ,ar_last_data_state
                                                                             ,requests
            );
            lock_data.add(ByteUtils.byteArrayToHexString(sap_update_file.serialize(), null, false));
            Gson   gson     = new Gson();
            // Each lock list is JSON-encoded into one string, so the lock list is a list of
            // strings that are themselves JSON arrays; the importer decodes every level with the
            // same ArrayList<String> type.
            String json_str = gson.toJson(lock_data, new TypeToken<ArrayList<String>>(){}.getType());
            body_lock_data.add(json_str);
          }
          Gson   gson     = new Gson();
          // The whole lock list becomes header element 9 as one more JSON string.
          String json_str = gson.toJson(body_lock_data, new TypeToken<ArrayList<String>>(){}.getType());
          body_data.add(json_str);
        }

        Gson   gson     = new Gson();
        String json_str = gson.toJson(body_data, new TypeToken<ArrayList<String>>(){}.getType());
        // Example: version 7 and a JSON text of 1234 characters give "7;1234;" followed by the
        // JSON. The length counts chars before UTF-8 encoding, matching the importer, which
        // compares it with the char length of the JSON token.
        String data_to_send = CURRENT_E_MAIL_FILE_VERSION+";"+json_str.length()+";"+json_str;
        Log.d(TAG, "data to send: " + data_to_send.length() + " chars");
        return data_to_send.getBytes(StandardCharsets.UTF_8);
      }
      // Reached only when the mandant cursor has no row; the null return still runs through
      // finally.
      cursor.close();
      Log.e(TAG, "cursor is empty.");
    } else {
      Log.e(TAG, "cursor is null");
    }
    return null;
    } finally {
      // Restores the identity cleared at the top on every exit path, the early null returns and
      // exceptions included.
      if (need_restore_c_id) {
        Binder.restoreCallingIdentity(c_id);
      }
    }
  }
  /**
   * Stamps col_name with the current time in UTC milliseconds when the first row's value is NULL,
   * no row exists or the cursor is null. An existing value is formatted with the resource pattern
   * only for the log and is kept.
   */
  private static void update_db_on_data_send(Context context, Uri uri_to_query, String col_name, String table_label) {
    SimpleDateFormat right_now_time = new SimpleDateFormat(context.getString(R.string.pattern_data_time_ms), Locale.getDefault());
    ContentValues values      = new ContentValues();
    String        c_timestamp = null;
    String[]      columns     = {col_name,};
    Cursor        cursor      = context.getContentResolver().query(uri_to_query, columns, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        if (! cursor.isNull(cursor.getColumnIndexOrThrow(col_name))) {
          c_timestamp = right_now_time.format(ByteUtils.utc_ms_to_local_date(cursor.getLong(cursor.getColumnIndexOrThrow(col_name))));
        }
      }
      cursor.close();
    }
    // The update has no selection, so every row the URI addresses gets the same timestamp.
    if (c_timestamp == null) {
      values.put(col_name, ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));
      int number_of_updated_rows = context.getContentResolver().update(uri_to_query, values, null, null);
      Log.d(TAG, "update_db_on_data_send() " + table_label + " Uri=" + uri_to_query + " updated rows=" + number_of_updated_rows);
    } else {
      Log.d(TAG, "update_db_on_data_send() " + table_label + " already sended on: " + c_timestamp);
    }
  }
  /**
   * Builds the smartcode ACL of one transfer. Each row gets the transfer-local id of its L2 config
   * if that is non-zero, else that of its L1 config, else L1 id 0. Returns null when the transfer
   * has no smartcodes, so the caller leaves the request out.
   */
  public static I_SapRequest get_smartcodes(Context context, long mandant_id, long transfer_id) {
    ArrayList<SapSmartcode>  smartcodes  = new ArrayList<>();
    long c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  smartcodes_columns  = {"*"};
    Uri       ar_smartcodes_table = UriCon.getArTransfersSmrtCdsUri(mandant_id, transfer_id);
    Cursor    cursor              = context.getContentResolver().query(ar_smartcodes_table, smartcodes_columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          // get L2 config
          String[]  l2_cnf_ids_columns  = {"current_id_in_transfer"};
          Uri       ar_l2_cnfs_table    = UriCon.getArTransfersL2ConfigsUri(mandant_id, transfer_id);
          // The row's level_2_id selects an L2 config of the same transfer; a missing row and a
          // current_id_in_transfer of 0 both count as no L2 config.
          Cursor    l2_cnf_id_cursor    = context.getContentResolver().query( ar_l2_cnfs_table, l2_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id")) ) }, null);
          int       current_id_in_transfer_L2 = 0;
          if ( l2_cnf_id_cursor != null ) {
            if (l2_cnf_id_cursor.moveToFirst()) {
              current_id_in_transfer_L2 = l2_cnf_id_cursor.getInt(l2_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
            }
            l2_cnf_id_cursor.close();
          }
          SapImAccId     id;
          if (current_id_in_transfer_L2 != 0) {                       // L2 cofig found for this smartcode
            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX LEVEL 2 cnf_id_in_transfer =" + current_id_in_transfer_L2);
            id = new SapImAccId(SapImAccId.ACC_LEVEL_2, current_id_in_transfer_L2);
          } else {                                                    // no L2 config found for this smartcode -> get L1 config
            // get L1 configs current_id_in_transfer
            String[]  l1_cnf_ids_columns  = {"current_id_in_transfer"};
            Uri       ar_l1_cnf_table     = UriCon.getArTransfersL1ConfigsUri(mandant_id, transfer_id);
            Cursor    l1_cnf_id_cursor    = context.getContentResolver().query( ar_l1_cnf_table, l1_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id")) ) }, null);
            int       current_id_in_transfer_L1 = 0;
            if ( l1_cnf_id_cursor != null ) {
              if (l1_cnf_id_cursor.moveToFirst()) {
                current_id_in_transfer_L1 = l1_cnf_id_cursor.getInt(l1_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
              }
              l1_cnf_id_cursor.close();
            }
            if (current_id_in_transfer_L1 != 0) {                   // L1 cofig found for this smartcode
              Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX LEVEL 1 cnf_id_in_transfer =" + current_id_in_transfer_L1);
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, current_id_in_transfer_L1);
            } else {                                                // no config found for this smartcode !!!
              Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX LEVEL 1 cnf_id_in_transfer =" + current_id_in_transfer_L1);
              // With neither config found the smartcode still gets an entry, pointing at L1 id 0.
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, 0);
            }
          }
          // Each smartcode carries its medium random id, the stored smartcode string and the
          // resolved access id.
          SapSmartcode   smartcode = new SapSmartcode(cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")), cursor.getString(cursor.getColumnIndexOrThrow("smartcode")), id);
          smartcodes.add(smartcode);
        } while ( cursor.moveToNext());
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }

    // The identity is restored before the revision lookup, which clears and restores it on its
    // own.
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if (smartcodes.size() > 0 ) {
      return new SapRequestSetAclSmartcode(get_smartcodes_data_revision(context, mandant_id, transfer_id), new SapImAccDatasetCfg(SapImAccDatasetCfg.ACC_ID_SIZE_13, SapImAccDatasetCfg.VAL_ID_SIZE_DISABLED), smartcodes);
    }
    return null;
  }
  /**
   * Returns data_state_id of the first row of the transfer's smartcode state, or 0 when the cursor
   * is null or empty; it becomes the revision of the smartcode ACL request.
   */
  private static long get_smartcodes_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersSmartcodesStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_smartcodes_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_smartcodes_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_mifares_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }
  /**
   * Builds the smartphone ACL of one transfer and never returns null. The admin phablet is seeded
   * first with L1 id 0. Because the map is keyed by medium random id, a transfer row with the same
   * random id replaces that seed, and without a stored admin id the seed uses key 0.
   */
  public static I_SapRequest get_phablets(Context context, long mandant_id, long transfer_id) {
    HashMap<Integer, SapImAccId> acl_smartphone = new HashMap<>();
    acl_smartphone.put( get_admin_phablet_random_id(context, mandant_id), new SapImAccId(SapImAccId.ACC_LEVEL_1, 0));
    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  l2_cnf_ids_columns  = {"current_id_in_transfer"};
    String[]  l1_cnf_ids_columns  = {"current_id_in_transfer"};
    String[]  phablets_columns    = {"*"};
    Uri       ar_phablets_table   = UriCon.getArTransfersPhabletsUri(mandant_id, transfer_id);
    Cursor    cursor              = context.getContentResolver().query(ar_phablets_table, phablets_columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          // get L2 config
          Uri       ar_l2_cnfs_table    = UriCon.getArTransfersL2ConfigsUri(mandant_id, transfer_id);
          // Same L2-then-L1 lookup as get_smartcodes, resolving level_2_id and level_1_id of this
          // phablet row within the transfer.
          Cursor    l2_cnf_id_cursor    = context.getContentResolver().query( ar_l2_cnfs_table, l2_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id")) ) }, null);
          int       current_id_in_transfer_L2 = 0;
          if ( l2_cnf_id_cursor != null ) {
            if (l2_cnf_id_cursor.moveToFirst()) {
              current_id_in_transfer_L2 = l2_cnf_id_cursor.getInt(l2_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
            }
            l2_cnf_id_cursor.close();
          }
          SapImAccId     id;
          if (current_id_in_transfer_L2 != 0) {                       // L2 cofig found for this phablet
            id = new SapImAccId(SapImAccId.ACC_LEVEL_2, current_id_in_transfer_L2);
          } else {                                                    // no L2 config found for this phablet -> get L1 config
            // get L1 configs current_id_in_transfer
            Uri       ar_l1_cnf_table     = UriCon.getArTransfersL1ConfigsUri(mandant_id, transfer_id);
            Cursor    l1_cnf_id_cursor    = context.getContentResolver().query( ar_l1_cnf_table, l1_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id")) ) }, null);
            int       current_id_in_transfer_L1 = 0;
            if ( l1_cnf_id_cursor != null ) {
              if (l1_cnf_id_cursor.moveToFirst()) {
                current_id_in_transfer_L1 = l1_cnf_id_cursor.getInt(l1_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
              }
              l1_cnf_id_cursor.close();
            }
            if (current_id_in_transfer_L1 != 0) {                   // L1 cofig found for this phablet
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, current_id_in_transfer_L1);
            } else {                                                // no config found for this phablet !!!
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, 0);
            }
          }
          // Duplicate random ids overwrite earlier entries, so each random id appears once in the
          // request.
          acl_smartphone.put(cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")), id);
        } while ( cursor.moveToNext());
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    // The request is built even when the map holds only the admin seed.
    return new SapRequestSetAclSmartphone(get_phablets_data_revision(context, mandant_id, transfer_id), new SapImAccDatasetCfg(SapImAccDatasetCfg.ACC_ID_SIZE_13, SapImAccDatasetCfg.VAL_ID_SIZE_DISABLED), acl_smartphone);
  }
  /**
   * Revision of the phablet ACL: data_state_id of the first state row, or 0 when there is none or
   * the cursor is null.
   */
  private static long get_phablets_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersPhabletsStateUri(mandant_id, transfer_id);
    Log.d(TAG, "get_phablets_data_revision(), uri=" + s_uri);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_phablets_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_phablets_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_phablets_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }
  /**
   * Mifare ACL of one transfer, with the same id resolution as get_phablets but no seed, so it
   * returns null when the transfer has no mifare rows.
   */
  public static I_SapRequest get_mifares(Context context, long mandant_id, long transfer_id) {
    HashMap<Integer, SapImAccId>  acl_mifare    = new HashMap<>();
    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  l2_cnf_ids_columns  = {"current_id_in_transfer"};
    String[]  l1_cnf_ids_columns  = {"current_id_in_transfer"};
    String[]  mifares_columns     = {"*"};
    Uri       ar_mifares_table    = UriCon.getArTransfersMifaresUri(mandant_id, transfer_id);
    Cursor    cursor              = context.getContentResolver().query(ar_mifares_table, mifares_columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          // get L2 config
          Uri       ar_l2_cnfs_table    = UriCon.getArTransfersL2ConfigsUri(mandant_id, transfer_id);
          Cursor    l2_cnf_id_cursor    = context.getContentResolver().query( ar_l2_cnfs_table, l2_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_2_id")) ) }, null);
          int       current_id_in_transfer_L2 = 0;
          if ( l2_cnf_id_cursor != null ) {
            if (l2_cnf_id_cursor.moveToFirst()) {
              current_id_in_transfer_L2 = l2_cnf_id_cursor.getInt(l2_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
            }
            l2_cnf_id_cursor.close();
          }
          SapImAccId     id;
          if (current_id_in_transfer_L2 != 0) {                       // L2 cofig found for this mifare
            id = new SapImAccId(SapImAccId.ACC_LEVEL_2, current_id_in_transfer_L2);
          } else {                                                    // no L2 config found for this mifare -> get L1 config
            // get L1 configs current_id_in_transfer
            Uri       ar_l1_cnf_table     = UriCon.getArTransfersL1ConfigsUri(mandant_id, transfer_id);
            Cursor    l1_cnf_id_cursor    = context.getContentResolver().query( ar_l1_cnf_table, l1_cnf_ids_columns, "_id=?", new String[]{ String.valueOf( cursor.getLong(cursor.getColumnIndexOrThrow("level_1_id")) ) }, null);
            int       current_id_in_transfer_L1 = 0;
            if ( l1_cnf_id_cursor != null ) {
              if (l1_cnf_id_cursor.moveToFirst()) {
                current_id_in_transfer_L1 = l1_cnf_id_cursor.getInt(l1_cnf_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
              }
              l1_cnf_id_cursor.close();
            }
            if (current_id_in_transfer_L1 != 0) {                   // L1 cofig found for this mifare
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, current_id_in_transfer_L1);
            } else {                                                // no config found for this mifare !!!
              id = new SapImAccId(SapImAccId.ACC_LEVEL_1, 0);
            }
          }
          acl_mifare.put(cursor.getInt(cursor.getColumnIndexOrThrow("medium_random_id")), id);
        } while ( cursor.moveToNext());
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if (acl_mifare.size() > 0 ) {
      return new SapRequestSetAclMifare(get_mifares_data_revision(context, mandant_id, transfer_id), new SapImAccDatasetCfg(SapImAccDatasetCfg.ACC_ID_SIZE_13, SapImAccDatasetCfg.VAL_ID_SIZE_DISABLED), acl_mifare);
    }
    return null;
  }
  /**
   * Revision of the mifare ACL, or 0 when no state row is found.
   */
  private static long get_mifares_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersMifaresStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_mifares_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_mifares_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_mifares_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }

  /**
   * Builds one L1 access option dataset per L1 config row of the transfer; api_version decides
   * whether extended options and the matching dataset length flag are used. Returns null when
   * there are no rows.
   */
  public static I_SapRequest get_aods_L1(Context context, long mandant_id, long transfer_id, short api_version) {
    ArrayList<AccessOptionDataset_L1>  L1_config  = new ArrayList<>();
    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  l1_cnf_columns  = {"*"};
    Uri       ar_l1_cnf_table = UriCon.getArTransfersL1ConfigsUri(mandant_id, transfer_id);
    // Sorting by current_id_in_transfer lists the datasets in the order of the ids that the
    // smartcode, phablet, mifare and L2 builders read from that same column.
    Cursor    cursor          = context.getContentResolver().query(ar_l1_cnf_table, l1_cnf_columns, null, null, "current_id_in_transfer");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        String[]  wp_id_columns  = {"*"};
        do {
          byte                    permanent_day_group_flags = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("permanent_flags"));
          PermanentOptions        p_options                 = new PermanentOptions(permanent_day_group_flags);
          // Read for every row from a string resource; Boolean.parseBoolean yields true only for
          // "true" in any letter case.
          boolean                 use_silent_alarm          = Boolean.parseBoolean(context.getString(R.string.use_silent_alarm_option));
          byte                    alarm_flags               = (byte)cursor.getInt(cursor.getColumnIndexOrThrow("alarm_flags"));
          AlarmOptions            a_options                 = new AlarmOptions(alarm_flags, use_silent_alarm);
          int                     opening_time_h            = cursor.getInt(cursor.getColumnIndexOrThrow("opening_time"));
          byte                    opening_time_multiplicator = SapAclDuration.SEC_1_MULTIPLICATOR;
          long                    notif_wp_id               = cursor.getLong(cursor.getColumnIndexOrThrow("notification_wp_id"));
          int                     notif_cnf_id              = 0;
          // A positive notification_wp_id is resolved to the lowest current_id_in_transfer among
          // that week profile's time areas and mapped by n*3-2: 1 gives 1, 2 gives 4, 3 gives 7.
          // If no time area matches, n stays 0 and the result is -2; a wp id of 0 or less leaves
          // the id at 0.
          if (notif_wp_id > 0) {
            // get WPTA's
            Uri       ar_wptas_table    = UriCon.getArTransfersWptasUri(mandant_id, transfer_id);
            Cursor    wp_id_cursor      = context.getContentResolver().query( ar_wptas_table, wp_id_columns, "wp_id=?", new String[]{ String.valueOf( notif_wp_id ) }, "current_id_in_transfer");
            if ( wp_id_cursor != null ) {
              if (wp_id_cursor.moveToFirst()) {
                notif_cnf_id = wp_id_cursor.getInt(wp_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
              }
              wp_id_cursor.close();
            }
            // map the transfer index to the dataset id
            notif_cnf_id = notif_cnf_id * 3 - 2;
          }
          Log.d(TAG, "\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7\u00a7 notif_wp_id = " + notif_wp_id + " current_id_in_transfer = " + notif_cnf_id);
          // Permanent on and off come from the row's permanent_flags via PermanentOptions; every
          // other flag has the same fixed value for all datasets.
          SapAclAccOption accOption = new SapAclAccOption(true, true, true, false, p_options.getOption(OnOffOptions.Option.ON), p_options.getOption(OnOffOptions.Option.OFF), false, true);
          SapAclAccOptionExtended accOptionExtended = null;
          // Extended options (alarm zone 1, plus arm, disarm and silent taken from alarm_flags)
          // exist only for api versions above 5; with the default version 3 they stay null.
          if (api_version > 5) {
            accOptionExtended = new SapAclAccOptionExtended(SapAclAccOptionExtended.ALARM_ZONE_1, SapAclAccOptionExtended.FAILSAFE_ACCSS_AFTR_N_TRIAL, a_options.getOption(AlarmOptions.Option.ARM_EN), a_options.getOption(AlarmOptions.Option.DIASARM_EN), a_options.getOption(AlarmOptions.Option.SILENT_EN), false, true);
          }
          // opening_time is cast to a byte with a 1-second multiplicator, so values above 127
          // wrap: 200 becomes the byte -56 (bit pattern 0xC8).
          SapAclDuration   duration     = new SapAclDuration((byte)opening_time_h, opening_time_multiplicator);
          L1_config.add(new AccessOptionDataset_L1(accOption, accOptionExtended, duration, null, notif_cnf_id));
        } while ( cursor.moveToNext());
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if (L1_config.size() > 0 ) {
      long    dataset_revision      = get_l1_conf_data_revision(context, mandant_id, transfer_id);
      // Must agree with the api_version test above: versions up to 5 declare access options only,
      // higher versions options plus extended options.
      int     use_dataset_len_flag  = (api_version <= 5) ? SapAccOptionDatasetCfg.ACC_OPTION_CFG_ACL_ACC_OPTION_ONLY : SapAccOptionDatasetCfg.ACC_OPTION_CFG_ACL_ACC_OPTION_PLUS_EXTENDED;
      SapAccOptionDatasetCfg dataset_cfg = new SapAccOptionDatasetCfg((short)(use_dataset_len_flag)
                                                                      , SapAccOptionDatasetCfg.NOTIFI_ID_SIZE_16BIT
                                                                      , SapAccOptionDatasetCfg.PRESCRIPT_ID_SIZE_DISABLED
                                                                      , SapAccOptionDatasetCfg.POSTSCRIPT_ID_SIZE_DISABLED
                                                                      , true
                                                                      , false
      );
      return new SapRequestSetAodsL1(dataset_revision, dataset_cfg, L1_config);
    }
    return null;
  }
  /**
   * Revision of the transfer's L1 configs, or 0 when no state row exists.
   */
  private static long get_l1_conf_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersL1ConfStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_l1_conf_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_l1_conf_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_l1_conf_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }

  /**
   * Builds one L2 dataset per L2 config row as a triple of L1 id, week-profile dataset id and
   * day-profile dataset id, each 0 where it is not referenced or not found. Returns null when the
   * transfer has no L2 configs.
   */
  public static I_SapRequest get_acds_L2(Context context, long mandant_id, long transfer_id) {
    ArrayList<AccessOptionDataset_L2> l2_configs = new ArrayList<>();
    boolean weekprofile_available = false;
    boolean dayprofile_available  = false;
    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  get_wp_id_columns = {"*"};
    String[]  get_dp_id_columns = {"*"};
    String[]  get_l1_id_columns = {"*"};
    String[]  l2_cnf_columns    = {"*"};
    Uri       ar_l2_cnf_table   = UriCon.getArTransfersL2ConfigsUri(mandant_id, transfer_id);
    // Ordered by current_id_in_transfer, matching the ids the ACL builders take for L2 references.
    Cursor    l2_cnf_cursor     = context.getContentResolver().query(ar_l2_cnf_table, l2_cnf_columns, null, null, "current_id_in_transfer");
    if (l2_cnf_cursor != null) {
      if (l2_cnf_cursor.moveToFirst()) {
        do {
          int     l2_current_dp_id = 0       ;
          int     l2_current_wp_id = 0       ;
          int     l2_current_l1_id = 0       ;
          long    c_wp_id       = l2_cnf_cursor.getLong(l2_cnf_cursor.getColumnIndexOrThrow("wp_id"));
          long    c_dp_id       = l2_cnf_cursor.getLong(l2_cnf_cursor.getColumnIndexOrThrow("dp_id"));
          long    c_l1_id       = l2_cnf_cursor.getInt(l2_cnf_cursor.getColumnIndexOrThrow("level_1_id"));

          // weekprofile_available is raised as soon as any row references a week profile, even if
          // that lookup then fails; it switches the time-group id size of the whole request from
          // disabled to 16 bit.
          if (c_wp_id > 0) {
            weekprofile_available = true;
            // get WPTA's
            Uri       ar_wptas_table    = UriCon.getArTransfersWptasUri(mandant_id, transfer_id);
            Cursor    wp_id_cursor      = context.getContentResolver().query( ar_wptas_table, get_wp_id_columns, "wp_id=?", new String[]{ String.valueOf( c_wp_id ) }, "current_id_in_transfer");
            if ( wp_id_cursor != null ) {
              // The week profile's first time area, ordered by current_id_in_transfer, gives n,
              // mapped by n*3-2 like the L1 notification id: n = 2 gives 4.
              if (wp_id_cursor.moveToFirst()) {
                // map the transfer index to the dataset id
                l2_current_wp_id      = wp_id_cursor.getInt(wp_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" )) * 3 - 2;
              } else {
                Log.e(TAG, "ERROR: get_acds_L2() WP with ar_wp_id = " + c_wp_id + " not found.");
              }
              wp_id_cursor.close();
            } else {
              Log.e(TAG, "ERROR: get_acds_L2() cursor is NULL by request WP.");
            }
          }
          if (c_dp_id > 0) {
            dayprofile_available = true;
            // get dp_id
            Uri       ar_dps_table    = UriCon.getArTransfersDpDaysUri(mandant_id, transfer_id);
            Cursor    dp_id_cursor    = context.getContentResolver().query( ar_dps_table, get_dp_id_columns, "dp_id=?", new String[]{ String.valueOf( c_dp_id ) }, "current_id_in_transfer");
            if ( dp_id_cursor != null ) {
              // Day profiles map by n*2-1 instead: n = 1 gives 1, n = 3 gives 5.
              if (dp_id_cursor.moveToFirst()) {
                // map the transfer index to the dataset id
                l2_current_dp_id      = dp_id_cursor.getInt(dp_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" )) * 2 - 1;
              } else {
                Log.e(TAG, "ERROR: get_acds_L2() DP with ar_dp_id = " + c_dp_id + " not found.");
              }
              dp_id_cursor.close();
            } else {
              Log.e(TAG, "ERROR: get_acds_L2() cursor is NULL by request DP.");
            }
          }
          // The L1 reference is looked up by _id and its current_id_in_transfer is used directly,
          // without any mapping.
          if (c_l1_id       > 0) {
            // get l1_id
            Uri       ar_l1s_table    = UriCon.getArTransfersL1ConfigsUri(mandant_id, transfer_id);
            Cursor    l1_id_cursor    = context.getContentResolver().query( ar_l1s_table, get_l1_id_columns, "_id=?", new String[]{ String.valueOf( c_l1_id ) }, null);
            if ( l1_id_cursor != null ) {
              if (l1_id_cursor.moveToFirst()) {
                l2_current_l1_id     = l1_id_cursor.getInt(l1_id_cursor.getColumnIndexOrThrow( "current_id_in_transfer" ));
              } else {
                Log.e(TAG, "ERROR: get_acds_L2() L1 with l1_id = " + c_l1_id + " not found.");
              }
              l1_id_cursor.close();
            } else {
              Log.e(TAG, "ERROR: get_acds_L2() cursor is NULL by request L1.");
            }
          }
          Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ datasets.add(new AccessOptionDataset_L2(current_l1_id = "+ l2_current_l1_id + ", current_wp_id = " + l2_current_wp_id + ", current_dp_id = " + l2_current_dp_id + "));");
          // A row whose references all fail still yields a dataset of three zeros.
          l2_configs.add(new AccessOptionDataset_L2(l2_current_l1_id, l2_current_wp_id, l2_current_dp_id));
        } while ( l2_cnf_cursor.moveToNext());
      }
      l2_cnf_cursor.close();
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if (l2_configs.size() > 0 ) {
      long    datasets_revision = get_l2_conf_data_revision(context, mandant_id, transfer_id);
      // The dataset config enables 16-bit time-group and date-group ids only when some row
      // referenced a week or a day profile respectively.
      return new SapRequestSetAcdsL2(datasets_revision, new SapAccConfigDatasetCfg(weekprofile_available ? SapAccConfigDatasetCfg.ACL_TIMEGROUP_ID_SIZE_16BIT : SapAccConfigDatasetCfg.ACL_TIMEGROUP_ID_SIZE_DISABLED, dayprofile_available ? SapAccConfigDatasetCfg.ACL_DATEGROUP_ID_SIZE_16BIT : SapAccConfigDatasetCfg.ACL_DATEGROUP_ID_SIZE_DISABLED), l2_configs);
    }
    return null;
  }
  /**
   * Revision of the L2 configs, or 0 when no state row exists.
   */
  private static long get_l2_conf_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersL2ConfStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_l2_conf_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_l2_conf_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_l2_conf_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }

  /**
   * Emits one time dataset per week-profile time area, in transfer order, and marks the last area
   * of each week profile. This relies on rows of one wp_id being contiguous once sorted by
   * current_id_in_transfer. Returns null when there are no rows.
   */
  public static I_SapRequest get_timedataset_WP(Context context, long mandant_id, long transfer_id) {
    // weekprofiles
    ArrayList<SapTimeDataset> weekprofiles = new ArrayList<>();

    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns = {"*"};
    Uri       ar_wp_table   = UriCon.getArTransfersWptasUri(mandant_id, transfer_id);
    Cursor    cursor      = context.getContentResolver().query(ar_wp_table, columns, null, null, "current_id_in_transfer");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          long    c_wp_id     = cursor.getLong(cursor.getColumnIndexOrThrow("wp_id"));
          TimeAreaTime  start_time  = new TimeAreaTime(cursor.getInt(cursor.getColumnIndexOrThrow("start_time")));
          TimeAreaTime  end_time    = new TimeAreaTime(cursor.getInt(cursor.getColumnIndexOrThrow("end_time")));
          WeekDaysByte  w_days_byte = new WeekDaysByte((byte) cursor.getInt(cursor.getColumnIndexOrThrow("weekdays")));
          boolean   last_weekprofile = false;
          // Peeks at the next row and steps back, so the do-while's moveToNext still visits every
          // row once. Example: wp_ids 5, 5, 8 give the flags false, true, true.
          if ( ! cursor.isLast() ) {
            cursor.moveToNext();
            if ( c_wp_id != cursor.getLong(cursor.getColumnIndexOrThrow("wp_id")) ) {
              last_weekprofile = true;
            }
            cursor.moveToPrevious();
          } else {
            last_weekprofile = true;      // last row of the weekprofile table
          }
          weekprofiles.add(new SapTimeDataset(new SapTimeQuarter(start_time, false), new SapTimeQuarter(end_time, false), new SapAclWeekday(w_days_byte, last_weekprofile)));
        } while( cursor.moveToNext() );
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if ( weekprofiles.size() > 0    ) {
      return new SapRequestSetTimeDatasetWP(get_weekprofiles_data_revision(context, mandant_id, transfer_id), weekprofiles);
    }
    return null;
  }
  /**
   * Revision of the week profiles, or 0 when no state row exists.
   */
  private static long get_weekprofiles_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersWPsStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_weekprofiles_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_weekprofiles_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_weekprofiles_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }

  /**
   * Turns each day-profile range into one or two date datasets, in transfer order, with months
   * lowered by one and years made relative to the mandant's creation year. Returns null when there
   * are no rows.
   */
  public static I_SapRequest get_datedataset_DP(Context context, long mandant_id, long transfer_id) {
    //dayprofiles
    ArrayList<SapDateDataset> dayprofiles = new ArrayList<>();

    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      // clear the calling identity so the provider sees this process as the caller; restored below
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns = {"*"};
    Uri       ar_dp_table   = UriCon.getArTransfersDpDaysUri(mandant_id, transfer_id);
    Cursor    cursor      = context.getContentResolver().query(ar_dp_table, columns, null, null, "current_id_in_transfer");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // Fetched once for all rows. It is null when the mandant row is missing, and
        // Objects.requireNonNull then throws NullPointerException at the first year comparison.
        Calendar mandant_created_on =  get_mandant_created_on(context, mandant_id);
        do {
          long    c_dp_id     = cursor.getLong(cursor.getColumnIndexOrThrow("dp_id"));
          Log.d(TAG, "*************** ar_dp_id = " + c_dp_id);
          DayProfileDate start_date    = new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("start_date")));
          // The stored month is lowered by one before encoding: a stored 3 becomes 2.
          start_date.setMonth(start_date.getMonth()-1);
          // Years become offsets from the creation year: with creation year Y, a stored Y+2
          // becomes 2, and any year before Y is clamped to 0.
          Log.d(TAG, "*************** start_date before = " + start_date);
          // years are stored relative to the mandant's creation year
          if ((start_date.getYear())- Objects.requireNonNull(mandant_created_on).get(Calendar.YEAR) >= 0) {
            start_date.setYear((start_date.getYear()) - mandant_created_on.get(Calendar.YEAR));
          } else {
            start_date.setYear(0);
          }
          Log.d(TAG, "*************** start_date after = " + start_date);
          // The end date gets the same month shift and year offset as the start date.
          DayProfileDate end_date      = new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("end_date")));
          end_date.setMonth(end_date.getMonth()-1);
          Log.d(TAG, "*************** end_date before = " + end_date);
          if ((end_date.getYear())- Objects.requireNonNull(mandant_created_on).get(Calendar.YEAR) >= 0) {
            end_date.setYear((end_date.getYear()) - mandant_created_on.get(Calendar.YEAR));
          } else {
            end_date.setYear(0);
          }
          Log.d(TAG, "*************** end_date after = " + end_date);

          // Same look-ahead as for week profiles: a range is the last of its day profile when the
          // next row has another dp_id or there is no next row.
          boolean   last_dayprofile = false;
          if ( ! cursor.isLast() ) {
            cursor.moveToNext();
            Log.d(TAG, "*************** next ar_dp_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("dp_id")));
            if ( c_dp_id != cursor.getLong(cursor.getColumnIndexOrThrow("dp_id")) ) {
              last_dayprofile = true;
            }
            cursor.moveToPrevious();
          } else {
            last_dayprofile = true;      // last row of the dayprofile table
          }
          // A one-day range is a single dataset that carries the last flag. A longer range is a
          // start dataset with the second flag set that is never last, followed by an end dataset
          // carrying the last flag, so k multi-day rows yield 2k datasets.
          if (DayProfileDate.equals(start_date, end_date)) {    // start and end on the same day
            dayprofiles.add(new SapDateDataset(start_date, false, last_dayprofile));
          } else {
            dayprofiles.add(new SapDateDataset(start_date, true , false));
            dayprofiles.add(new SapDateDataset(end_date, false, last_dayprofile));
          }
        } while( cursor.moveToNext() );
      }
      cursor.close();
    } else {
      Log.d(TAG, "!!!!!!!!!!! cursor == null !!!!!!!!!!!!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    if ( dayprofiles.size() > 0     ) {
      return new SapRequestSetDateDatasetDP(get_dayprofiles_data_revision(context, mandant_id, transfer_id), false, dayprofiles);
    }
    return null;
  }
  /**
   * Returns the mandant's creation time as a local Calendar, or null when the cursor is null or
   * empty. A NULL or non-positive created_on leaves the Calendar at the current time, so year
   * offsets are then taken from the current year.
   */
  private static Calendar get_mandant_created_on(Context context, long mandant_id) {
    long    c_id = 0L;
    boolean need_restore_c_id = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns = {"created_on"};
    Uri       mandant_uri   = UriCon.getMandantsUri(mandant_id);
    Cursor    cursor      = context.getContentResolver().query(mandant_uri, columns, null, null, null);
    Calendar  mandant_created_on = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        long    created_on;
        if ( ! cursor.isNull(cursor.getColumnIndexOrThrow("created_on")) ) {
          created_on = cursor.getLong(cursor.getColumnIndexOrThrow("created_on"));
        } else {
          created_on = -1;
        }
        mandant_created_on = Calendar.getInstance();
        if (created_on > 0 ) {
          mandant_created_on.setTime(ByteUtils.utc_ms_to_local_date(created_on));
        }
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return mandant_created_on;
  }
  /**
   * Revision of the day profiles, or 0 when no state row exists.
   */
  private static long get_dayprofiles_data_revision(Context context, long mandant_id, long transfer_id) {
    long    data_state_id = 0L;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"data_state_id"};
    Uri       s_uri     = UriCon.getArTransfersDPsStateUri(mandant_id, transfer_id);
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        data_state_id = cursor.getLong(cursor.getColumnIndexOrThrow("data_state_id"));
        Log.d(TAG, "get_dayprofiles_data_revision(), datastate_id = " + data_state_id);
      } else {
        Log.d(TAG, "get_dayprofiles_data_revision(), ERROR: no data_state_id for transfer_id=" + transfer_id + " found.");
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    } else {
      Log.d(TAG, "get_dayprofiles_data_revision(), ERROR: cursor == null.");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    return data_state_id;
  }

  /**
   * Builds the application master config from an optional custom AES-128 key, listed first, and
   * the standard key, each 16 space-separated hex tokens. A wrong token count throws
   * IllegalStateException, which the exporter does not catch. The revision id rises only when the
   * body's checksum differs from the stored hash.
   */
  public static I_SapRequest get_mfr_application_master_cnf(Context context, long mandant_id) {
    MfrConfigDataStore  mfr_config = new MfrConfigDataStore (context, mandant_id);
    String  custom_master_key_enable = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY_ENABLE), "0");
    long    mfr_c_sal_rev_id         = Long.parseLong(mfr_config.getString("master_cnf_rev_id", "1"));
    // Hashes are stored as hex strings, and the default "1" parses to 1.
    long    last_hash                = Long.parseLong(mfr_config.getString("master_cnf_last_hash", "1"), 16);

    ArrayList<MifMasterCnf>  mif_master_data  = new ArrayList<>();
    SapMifCryptoType    crypto_type   = new SapMifCryptoType(SapMifCryptoType.Type.AES_128);
    byte[]              custom_master_key  = new byte[16];
    String              hex_str;
    // The custom key is used only when the stored flag is exactly "1"; with any other value
    // custom_master_key stays all zero and out of the list.
    if ("1".equals(custom_master_key_enable)) {
      hex_str = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY), context.getString(R.string.pref_mifare_custom_masterkey_default_value));
      StringTokenizer st = new StringTokenizer(hex_str, " ");
      if (st.countTokens() != custom_master_key.length) {
        throw new IllegalStateException("ERROR: mifare_custom_master_key have bad length = " + st.countTokens() + " but must be " + custom_master_key.length + " !!!");
      }
      for (int i = 0; i < custom_master_key.length; i++) {
        custom_master_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
      }
    }
    // The standard key falls back to a resource string when the store has none; either way it must
    // hold exactly 16 tokens.
    hex_str = mfr_config.getString(context.getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY), context.getString(R.string.pref_mifare_zenlelio_standart_masterkey_enable_summary));
    StringTokenizer st = new StringTokenizer(hex_str, " ");
    if (st.countTokens() != 16) {
      throw new IllegalStateException("ERROR: mifare_standart_master_key have bad length = " + st.countTokens() + " but must be 16 !!!");
    }
    byte[] standart_master_key  = new byte[16];
    for (int i = 0; i < standart_master_key.length; i++) {
      standart_master_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
    }
    if ("1".equals(custom_master_key_enable)) {
      mif_master_data.add(new MifMasterCnf(crypto_type, custom_master_key));
    }
    mif_master_data.add(new MifMasterCnf(crypto_type, standart_master_key));
    I_SapMfrApplicationMasterCnfBody data = new SapMfrApplicationMasterCnfBody(mfr_c_sal_rev_id, mif_master_data);
    // Example: stored revision 4 and a checksum that differs from the stored hash give revision 5,
    // stored together with the checksum of the body now carrying 5. The next call with the same
    // config finds the hashes equal and keeps 5.
    if (last_hash != data.get_adler32_checksum()) {
      mfr_config.putString("master_cnf_rev_id", String.valueOf(++mfr_c_sal_rev_id));
      data.setData_revision_id(mfr_c_sal_rev_id);
      mfr_config.putString("master_cnf_last_hash", Long.toHexString(data.get_adler32_checksum()));
    }
    return new SapRequestSetMfrApplicationMasterCnf(data);
  }
  /**
   * Builds the zenlelio master config from an optional custom 3-byte application number, listed
   * first, and the standard number from a resource, both paired with the same 16-byte salt. A
   * missing salt defaults to "", which gives 0 tokens and an IllegalStateException, so the salt
   * must be stored before any export.
   */
  public static I_SapRequest get_mfr_zenlelio_master_cnf(Context context, long mandant_id) {
    MfrConfigDataStore mfr_config = new MfrConfigDataStore (context, mandant_id);
    String  custom_app_number_enable  = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER_ENABLE), "0");
    // Uses its own sloxx_cnf_* revision and hash keys, independent of those of the application
    // master config.
    long    mfr_c_sal_rev_id          = Long.parseLong(mfr_config.getString("sloxx_cnf_rev_id", "1"));
    long    last_hash                 = Long.parseLong(mfr_config.getString("sloxx_cnf_last_hash", "1"), 16);

    ArrayList<MifZenlelioCnf> sl_master_data  = new ArrayList<>(1);
    SapMifCryptoType      crypto_type     = new SapMifCryptoType(SapMifCryptoType.Type.AES_128);
    byte[]                custom_app_number  = new byte[3];

    String                hex_str;
    if ("1".equals(custom_app_number_enable)) {
      hex_str = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER), context.getString(R.string.pref_mifare_custom_applications_number_default_value));
      StringTokenizer st = new StringTokenizer(hex_str, " ");
      if (st.countTokens() != 3) {
        throw new IllegalStateException("ERROR: mifare_custom_app_number have bad length = " + st.countTokens() + " but must be 3 !!!");
      }
      for (int i = 0; i < custom_app_number.length; i++) {
        custom_app_number[i] = (byte) Short.parseShort(st.nextToken(), 16);
      }
    }
    hex_str = context.getString(R.string.pref_mifare_zenlelio_standart_applications_number_default_value);
    StringTokenizer st = new StringTokenizer(hex_str, " ");
    if (st.countTokens() != 3) {
      throw new IllegalStateException("ERROR: mifare_standart_app_number have bad length = " + st.countTokens() + " but must be 3 !!!");
    }
    byte[] standart_app_number  = new byte[3];
    for (int i = 0; i < standart_app_number.length; i++) {
      standart_app_number[i] = (byte) Short.parseShort(st.nextToken(), 16);
    }

    hex_str = mfr_config.getString("sloxx_cnf_crypto_key_salt", "");
    st = new StringTokenizer(hex_str, " ");
    if (st.countTokens() != 16) {
      throw new IllegalStateException("ERROR: mifare_crypto_key_salt have bad length = " + st.countTokens() + " but must be 16 !!!");
    }
    byte[] crypto_key_salt = new byte[16];
    for (int i = 0; i < crypto_key_salt.length; i++) {
      crypto_key_salt[i] = (byte) Short.parseShort(st.nextToken(), 16);
    }

    if ("1".equals(custom_app_number_enable)) {
      sl_master_data.add(new MifZenlelioCnf(crypto_type, crypto_key_salt, custom_app_number));
    }
    sl_master_data.add(new MifZenlelioCnf(crypto_type, crypto_key_salt, standart_app_number));
    I_SapMfrZenlelioMasterCnfBody data = new SapMfrZenlelioMasterCnfBody(mfr_c_sal_rev_id, sl_master_data);
    // Same hash-driven revision bump as the application master config.
    if (last_hash != data.get_adler32_checksum()) {
      mfr_config.putString("sloxx_cnf_rev_id", String.valueOf(++mfr_c_sal_rev_id));
      data.setData_revision_id(mfr_c_sal_rev_id);
      mfr_config.putString("sloxx_cnf_last_hash", Long.toHexString(data.get_adler32_checksum()));
    }
    return new SapRequestSetMfrZenlelioMasterCnf(data);
  }
  /**
   * Returns the MAD config request, or null when MAD is disabled or its content is empty. In both
   * null cases the hash is reset to the sentinel 1 and the revision raised once, only if the hash
   * was not already 1, so repeated calls keep the revision stable.
   */
  public static I_SapRequest get_mfr_application_mad_cnf(Context context, long mandant_id) {
    MfrConfigDataStore mfr_config = new MfrConfigDataStore (context, mandant_id);
    String  mad_enable  = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_ENABLE), "0");
    long    mad_cnf_rev_id  = Long.parseLong(mfr_config.getString("mad_cnf_rev_id", "1"));
    long    last_hash       = Long.parseLong(mfr_config.getString("mad_cnf_last_hash", "1"), 16);
    if ("1".equals(mad_enable)) {
      String name     = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_NAME), null);
      String vorename = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_VORENAME), null);
      String gender   = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_GENDER), null);
      String others   = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_OTHERS), null);
      MifMadContent mad_data = new MifMadContent(name, vorename, gender, others);
      // Empty content is handled like disabled MAD, so no request is sent.
      if (mad_data.is_empty()) {
        if (last_hash != 1) {
          mfr_config.putString("mad_cnf_rev_id", String.valueOf(++mad_cnf_rev_id));
          mfr_config.putString("mad_cnf_last_hash", Long.toHexString(1L));
        }
        return null;
      }
      ArrayList<MifMadCnf> mif_mad_data = new ArrayList<>(1);
      // The content is sent with the PLAIN crypto type and no key; the serialized MifMadContent is
      // the payload.
      mif_mad_data.add(new MifMadCnf(new SapMifCryptoType(SapMifCryptoType.Type.PLAIN), null, mad_data.serialize()));
      I_SapMfrApplicationMadCnfBody data = new SapMfrApplicationMadCnfBody(mad_cnf_rev_id, mif_mad_data);
      // Same hash-driven revision bump as the master configs, on the mad_cnf_* keys.
      if (last_hash != data.get_adler32_checksum()) {
        mfr_config.putString("mad_cnf_rev_id", String.valueOf(++mad_cnf_rev_id));
        data.setData_revision_id(mad_cnf_rev_id);
        mfr_config.putString("mad_cnf_last_hash", Long.toHexString(data.get_adler32_checksum()));
      }
      return new SapRequestSetMfrApplicationMadCnf(data);
    } else {
      if (last_hash != 1) {
        mfr_config.putString("mad_cnf_rev_id", String.valueOf(++mad_cnf_rev_id));
        mfr_config.putString("mad_cnf_last_hash", Long.toHexString(1L));
      }
      return null;
    }
  }
  /**
   * Builds the transponder config from the same enable flags the other mfr builders read. It
   * always returns a request and raises trnsp_cng_rev_id when its checksum changes.
   */
  public static I_SapRequest get_mfr_transponder_cnf(Context context, long mandant_id) {
    MfrConfigDataStore mfr_config = new MfrConfigDataStore (context, mandant_id);

    long   mfr_cnf_rev_id    = Long.parseLong(mfr_config.getString("trnsp_cng_rev_id", "1"));
    long   last_hash         = Long.parseLong(mfr_config.getString("trnsp_cnf_last_hash", "1"), 16);
    String custom_master_enable     = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY_ENABLE), "0");
    String custom_app_number_enable = mfr_config.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER_ENABLE), "0");
    String mad_enable               = mfr_config.getString(context.getString(I_MfrConfigKeysTable.MAD_ENABLE), "0");
    String mad_last_hash            = mfr_config.getString("mad_cnf_last_hash", "1");


    // 2 when the custom key or the custom application number is enabled, else 1. This equals the
    // number of entries that get_mfr_application_master_cnf and get_mfr_zenlelio_master_cnf put
    // into their lists for the same flags.
    byte custom_master_key  = (byte) (("1".equals(custom_master_enable    )) ? 2 : 1);
    byte custom_app_id      = (byte) (("1".equals(custom_app_number_enable)) ? 2 : 1);
    MifTransponderCnfOption t_cnf_option = new MifTransponderCnfOption(true, true, true, true);
    // The MAD flag is 1 only when MAD is enabled and mad_cnf_last_hash differs from the sentinel
    // "1"; Long.toHexString(1L) yields "1", so this string comparison recognizes the reset done by
    // get_mfr_application_mad_cnf.
    boolean application_mad_needed_id_enabled = "1".equals(mad_enable) && ! "1".equals(mad_last_hash);
    ArrayList<MifTransponderCnf> mif_tr_cnf_data = new ArrayList<>(1);
    mif_tr_cnf_data.add(new MifTransponderCnf(t_cnf_option, (byte) 1, custom_master_key, (byte) 1, (byte) 1, custom_app_id, (byte) (application_mad_needed_id_enabled ? 1 : 0)));
    I_SapMfrTransponderCnfBody data = new SapMfrTransponderCnfBody(mfr_cnf_rev_id, mif_tr_cnf_data);
    if (last_hash != data.get_adler32_checksum()) {
      mfr_config.putString("trnsp_cng_rev_id", String.valueOf(++mfr_cnf_rev_id));
      data.setData_revision_id(mfr_cnf_rev_id);
      mfr_config.putString("trnsp_cnf_last_hash", Long.toHexString(data.get_adler32_checksum()));
    }

    return new SapRequestSetMfrTransponderCnf(data);
  }

  /**
   * Reads a mandant key stored as space-separated hex under the given name and returns exactly len
   * bytes. Only data_update_key, factory_reset_key and mifare_application_key are accepted; any
   * other name throws before the query. A missing row throws for factory_reset_key, and for the
   * other two a new random key is generated, stored and returned. A null cursor or a wrong token
   * count throws.
   */
  private static byte[] get_mandant_data(Context context, long mandant_id, String column, int len) throws IllegalStateException {
    byte[]  b_data  = null;
    String  hex_str = null;
    switch (column) {
      case "data_update_key":
      case "factory_reset_key":
      case "mifare_application_key":    break;
      default:  throw new IllegalStateException("ERROR: key \"" + column  +"\" is unknown or its value isn't a byte[].");
    }
    long    c_id                = 0L;
    boolean need_restore_c_id   = false;
    if (Process.myPid() != Binder.getCallingPid() || Process.myUid() != Binder.getCallingUid()) {
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[] columns  = {"_value"};
    Uri      mndt_data_uri = UriCon.getMandantDataUri(mandant_id, column);
    Cursor   cursor = context.getContentResolver().query(mndt_data_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        hex_str = cursor.getString(cursor.getColumnIndexOrThrow("_value"));
        if ( ! cursor.isClosed()) {
          cursor.close();
        }
        Log.d(TAG, column + " read.");
        StringTokenizer st = new StringTokenizer(hex_str, " ");
        if (st.countTokens() != len) {
          Log.d(TAG, "WARNING: " + column + " have bad length = " + st.countTokens() + " but must be " + len + " !!!");
          // The identity is restored before throwing, because this exit skips the restore at the
          // end.
          if (need_restore_c_id) {
            Binder.restoreCallingIdentity(c_id);
          }
          throw new IllegalStateException(column + " have bad length = " + st.countTokens() + " but must be " + len);
        }
        b_data = new byte[len];
        for (int i = 0; i < len; i++ ) {
          b_data[i] = (byte)Short.parseShort(st.nextToken(), 16);
        }
        Log.d(TAG, column + ": " + b_data.length + " bytes");
      } else {
        if (column.equals("factory_reset_key")) {
          if ( ! cursor.isClosed()) {
            cursor.close();
          }
          throw new IllegalStateException("No " + column + " found.");
        }
        if ( ! cursor.isClosed()) {
          cursor.close();
        }
        //if no key found, generate a new and store in DB
        SecureRandom random = new SecureRandom();
        // The new key is inserted with _id, _key and _value. The insert result is only logged, so
        // the generated bytes are returned even if storing them failed.
        b_data = new byte[len];
        random.nextBytes(b_data);
        hex_str = ByteUtils.byteArrayToHexString(b_data, " ", false);
        ContentValues values = new ContentValues();
        values.put("_id", mandant_id);
        values.put("_key", column);
        values.put("_value", hex_str);

        Log.d(TAG, column + " generated.");

        Uri    uri = UriCon.getMandantDataUri(mandant_id, null);
        Uri new_uri = context.getContentResolver().insert(uri, values);
        Log.d(TAG, "Uri=" + ((new_uri        == null) ? "null" : new_uri.toString()));
      }
    } else {
      Log.d(TAG, "ERROR: cursor == null !!!");
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }
    // Only a null cursor gets here with b_data still null.
    if (b_data == null) {
      throw new IllegalStateException("No " + column + " found.");
    }
    return b_data;
  }

  /**
   * Returns the admin phablet's random id from the mandant data, or 0 when the row or the cursor
   * is missing; a non-numeric value throws NumberFormatException.
   */
  private static int get_admin_phablet_random_id(Context context, long mandant_id) {
    int     admin_phablet_random_id = 0;
    int     my_pid        = Process.myPid();
    int     my_uid        = Process.myUid();
    int     c_pid         = Binder.getCallingPid();
    int     c_uid         = Binder.getCallingUid();
    long    c_id          = 0L;
    boolean need_restore_c_id = false;
    if (my_pid != c_pid || my_uid != c_uid) {   //if my_pid == c_pid, this means that this process is running in
      // same memory space as the procedure that calls this function
      c_id = Binder.clearCallingIdentity();
      need_restore_c_id = true;
    }
    String[]  columns   = {"_value"};
    Uri       s_uri     = UriCon.getMandantDataUri(mandant_id, "admin_phablet_random_id");
    Cursor    cursor    = context.getContentResolver().query(s_uri, columns, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        String admin_phablet_random_id_str = cursor.getString(cursor.getColumnIndexOrThrow("_value"));
        Log.d(TAG, "admin_phablet_random_id: " + admin_phablet_random_id_str);
        admin_phablet_random_id = Integer.parseInt(admin_phablet_random_id_str);
        Log.d(TAG, "parsed admin_phablet_random_id: " + admin_phablet_random_id);
      }
      if ( ! cursor.isClosed()) {
        cursor.close();
      }
    }
    if (need_restore_c_id) {
      Binder.restoreCallingIdentity(c_id);
    }

    return admin_phablet_random_id;
  }


  //===================================================================================================================================
  // store e-mail data in db
  //===================================================================================================================================
  public static int store_email_data_to_db(Context context, String s_data_info, ArrayList<String> log_text) {
    // Imports a payload made by get_email_data_to_send2. Returns 0 on success or when the data
    // state is unchanged, and a negative code for each rejection: -1 format, -2 older, -3 newer,
    // -4 length or body size, -5 command, -6 to -8 install id file, -9 installation mismatch, -10
    // unknown mandant, -11 and -12 storing. log_text is cleared first and, for most outcomes,
    // receives one user-facing message.
    log_text.clear();
    // The payload must split into exactly three ';' tokens: version, char length and JSON.
    StringTokenizer token_list = new StringTokenizer(s_data_info, ";");
    if (token_list.countTokens() != 3) {
      Log.e(TAG, "invalid data format");
      log_text.add(String.format(context.getString(R.string.file_is_not_sloxx_datafile_or_is_corrupt_text), context.getString(R.string.app_name)));
      return -1;
    }
    // A non-numeric version or length token throws NumberFormatException instead of returning a
    // code.
    int recived_file_version  = Integer.parseInt(token_list.nextToken());
    if (recived_file_version < CURRENT_E_MAIL_FILE_VERSION) {
      Log.e(TAG, "recived file version < current ; current email file version = " + CURRENT_E_MAIL_FILE_VERSION + " recived email file version = " + recived_file_version);
      log_text.add(context.getString(R.string.datafile_is_with_older_version_created_text));
      return -2;
    } else if (recived_file_version > CURRENT_E_MAIL_FILE_VERSION) {
      Log.e(TAG, "recived file version > current ; current email file version = " + CURRENT_E_MAIL_FILE_VERSION + " recived email file version = " + recived_file_version);
      log_text.add(String.format(context.getString(R.string.datafile_is_with_newer_version_created_text),context.getString(R.string.app_name)));
      return -3;
    }
    long    str_len = Long.parseLong(token_list.nextToken());
    String  data    = token_list.nextToken();
    // The declared length is compared with the JSON token's char count, the same measure the
    // exporter used.
    if (data.length() != str_len) {
      Log.e(TAG, "wrong data length, must be " + str_len + " is " + data.length());
      log_text.add(context.getString(R.string.file_is_corrupt_text));
      return -4;
    }

    Gson            gson       = new Gson();
    // Parsed with the same ArrayList<String> type the exporter used.
    ArrayList<String> body_data  = gson.fromJson(data, new TypeToken<ArrayList<String>>(){}.getType());
    // The header must have at least the nine elements the exporter writes; every element after
    // index 8 is lock data.
    if (body_data.size() < 9) {
      Log.e(TAG, "wrong body length, must be >= 9 is " + body_data.size());
      log_text.add(context.getString(R.string.wrong_access_file_format));
      return -4;
    }
    String  mandant_uid_str         = body_data.get(0);
    int     command_code            = Integer.parseInt(body_data.get(1));
    String  installation_id_str     = body_data.get(2);
    String  receiver_random_id_str  = body_data.get(3);
    long    mndt_data_state_id      = Long.parseLong(body_data.get(4));
    String  update_file_key         = body_data.get(5);
    String  auth_public_key_str     = body_data.get(6);
    String  cert_signature_str      = body_data.get(7);
    String  cert_data_str           = body_data.get(8);

    if (command_code != 1) {
      Log.e(TAG, "Wrong command: must be 1, is " + command_code);
      log_text.add(context.getString(R.string.file_is_not_sloxx_accessdatafile_text));
      return -5;
    }

    // Makes sure the install id file exists, then reads up to 32 bytes from it. The payload is
    // accepted only on the installation whose id the exporter took from the phablet row.
    InstallIdentity.make_install_id_file(context);
    File        files_dir              = context.getFilesDir();
    File        install_id_file        = new File(files_dir, context.getString(R.string.install_id_file_name));
    int         own_installations_id_len = 32;       //in_bytes
    FileInputStream  b_in;
    try {
      b_in  = new FileInputStream  (install_id_file);
    } catch (FileNotFoundException e) {
      StringWriter errors = new StringWriter();
      e.printStackTrace(new PrintWriter(errors));
      Log.e(TAG, errors.toString());
      log_text.add(String.format(context.getString(R.string.error_by_read_install_id_message), 1 ));
      return - 6;
    }
    byte[]  own_installation_id  = new byte[own_installations_id_len];
    try {
      // read returns the number of bytes read, or -1 for an empty file; any value other than 32
      // ends with -8.
      own_installations_id_len  = b_in.read(own_installation_id);
      b_in.close();
    } catch (IOException e) {
      StringWriter errors = new StringWriter();
      e.printStackTrace(new PrintWriter(errors));
      Log.e(TAG, errors.toString());
      log_text.add(String.format(context.getString(R.string.error_by_read_install_id_message), 2 ));
      return - 7;
    }
    String  own_installation_id_str = ByteUtils.byteArrayToHexString(own_installation_id, null, false);
    if (own_installations_id_len != 32) {
      Log.e(TAG, "own_installations_id.length must be 32, but is " + own_installations_id_len + " own_installation_id:" + own_installation_id_str);
      return -8;
    }
    // The own id, hex-encoded with a null separator, must equal header element 2 exactly.
    if ( ! own_installation_id_str.equals(installation_id_str)) {
      Log.d(TAG, "installation id = \"" + installation_id_str + "\" own installation id = \"" + own_installation_id_str + "\"");
      Log.e(TAG, "installation id is different.");
      log_text.add(context.getString(R.string.mandant_access_is_not_valid_text));
      return -9;
    }
    Log.d(TAG, "mandant_uid = \"" + mandant_uid_str + "\" own_random_id = \"" + receiver_random_id_str + "\"");
    // clean_mandant returns 0 for an unknown mandant uid, and -1 when the received data state
    // equals the stored one, in which case nothing is changed. Otherwise it returns the mandant id
    // after deleting that mandant's locks.
    long   mndt_id = clean_mandant(context, mandant_uid_str, mndt_data_state_id);
    if (mndt_id == 0) {
      Log.e(TAG, "mandant with uid " + mandant_uid_str + " not found.");
      log_text.add(context.getString(R.string.no_mandant_accesas_found_text));
      return -10;
    } else if (mndt_id == -1) {
      log_text.add(context.getString(R.string.no_update_becose_of_same_datastate_text));
      return 0;
    }
    // Exactly one updated row counts as success; 0 or several rows end with -11.
    int success = store_own_random_id(context, mndt_id, receiver_random_id_str);
    if (success != 1) {
      Log.e(TAG, "store_own_random_id() returns " + success);
      log_text.add(String.format(context.getString(R.string.error_on_store_email_data_text), 1, success ));
      return -11;
    }
    if ((success = store_update_key_lar_state_and_certificate(context, mndt_id, update_file_key, mndt_data_state_id, auth_public_key_str, cert_signature_str, cert_data_str)) != 1) {
      Log.e(TAG, "store_update_key_and_lar_state() returns " + success);
      log_text.add(String.format(context.getString(R.string.error_on_store_email_data_text), 2, success ));
      return -12;
    }

    // create locks
    if ((body_data.size()) > 9)  {
      ArrayList<String> lock_data_list;
      ArrayList<String> lock_data_info;
      android.util.LongSparseArray<Long>   lock_ids    = new android.util.LongSparseArray<>();
      // Every element from index 9 is a JSON lock list. Only lists whose element 0 is "1" are
      // handled, and each further element is itself a JSON array of five strings.
      for (int j = 9; j < body_data.size(); j++) {
        lock_data_info = gson.fromJson(body_data.get(j), new TypeToken<ArrayList<String>>(){}.getType());
        Log.d(TAG, "****************** body_data: ************************");
        for (int k = 0; k < lock_data_info.size(); k++) {
          Log.d(TAG, lock_data_info.get(k));
        }
        Log.d(TAG, "***************** body_data end **********************");
        if ("1".equals(lock_data_info.get(0))) {
          for (int i = 1; i < lock_data_info.size(); i++) {
            lock_data_list = gson.fromJson(lock_data_info.get(i), new TypeToken<ArrayList<String>>(){}.getType());
            // Numbers go through BigInteger and longValue, so a value wider than 64 bits keeps
            // only its low 64 bits instead of throwing.
            long   lock_random_id = new BigInteger(lock_data_list.get(0)).longValue();
            long   lock_uid       = new BigInteger(lock_data_list.get(1)).longValue();
            String lock_name      = lock_data_list.get(2);
            long   data_state     = new BigInteger(lock_data_list.get(3)).longValue();
            String update_file    = lock_data_list.get(4);
            create_lock(context, mndt_id, lock_random_id, lock_uid, lock_name, data_state, update_file, lock_ids);
          }
        }
      }
    }


    log_text.add(context.getString(R.string.email_data_stored_text));
    return 0;
  }
  /**
   * Finds the external mandant by its uid and decides whether the payload is applied. Returns 0
   * when the uid is unknown, -1 when lar_state_id already equals the received state, and otherwise
   * the mandant id, after deleting all its external locks so that the payload's locks replace
   * them.
   */
  private static long clean_mandant(Context context, String received_mandant_uid, long received_lar_state_id) {
    long  mandant_id  = 0;
    long  current_lar_state_id = -1L;
    String[]  mandanten_columns           = {"_id", "lar_state_id"};
    Uri       xtrn_mandanten              = UriCon.getXtrnMandantsUri(mandant_id);
    String    select_mandant              = "mandant_uid=?";
    String[]  select_mandant_args         = new String[]{received_mandant_uid};
    Cursor    cursor                      = context.getContentResolver().query(xtrn_mandanten, mandanten_columns, select_mandant, select_mandant_args, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        mandant_id              = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        current_lar_state_id    = cursor.getLong(cursor.getColumnIndexOrThrow("lar_state_id"));
      }
      cursor.close();
    }
    if (mandant_id == 0) {
      Log.d(TAG, "mandant_uid = "  + received_mandant_uid + " not found in DB.");
      return 0L;
    } else if (current_lar_state_id == received_lar_state_id) {
      Log.d(TAG, "lar_state_id = current_lar_state_id = " + received_lar_state_id + " -> no update needed.");
      return -1L;
    }
    // Deletes every external lock of the mandant; the count is only logged.
    int locks_deleted = context.getContentResolver().delete(UriCon.getXtrnLocksUri(mandant_id, 0L), null, null);
    Log.d(TAG, locks_deleted + " locks deleted.");
    return mandant_id;
  }
  /**
   * Stores the receiver's random id from header element 3. Integer.parseInt throws on non-numeric
   * input, and the updated-row count is returned for the caller's exactly-one check.
   */
  private static int store_own_random_id(Context context, long mandant_id, String new_own_random_id_str) {
    ContentValues values = new ContentValues();
    values.put("own_random_id", Integer.parseInt(new_own_random_id_str));
    int       number_of_updated_rows  = context.getContentResolver().update(UriCon.getXtrnMandantsUri(mandant_id), values, null, null);
    Log.d(TAG, "store_own_random_id(). " + number_of_updated_rows + " updatet.");
    return number_of_updated_rows;
  }
  /**
   * Writes the update key, the receipt time in UTC milliseconds, the new lar_state_id and the
   * three certificate strings in one update, so a later import with the same state is answered by
   * clean_mandant with -1.
   */
  private static int store_update_key_lar_state_and_certificate(Context context, long mandant_id, String new_update_key_str, long lar_state_id, String auth_public_key_sep_str, String cert_signature_sep_str, String cert_data_sep_str) {
    ContentValues values = new ContentValues();
    values.put("update_key", new_update_key_str);
    values.put("lar_last_recived", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));
    values.put("lar_state_id", lar_state_id);
    values.put("cert_authority_public_key", auth_public_key_sep_str);
    values.put("cert_signatur", cert_signature_sep_str);
    values.put("cert_data", cert_data_sep_str);
    int       number_of_updated_rows  = context.getContentResolver().update(UriCon.getXtrnMandantsUri(mandant_id), values, null, null);
    Log.d(TAG, "store_lar_state(). " + number_of_updated_rows + " updatet.");
    return number_of_updated_rows;
  }
  /**
   * Inserts one external lock row with the update file frame exactly as received. Returns the new
   * id, or -1 when the provider returns no usable URI; on success the random id is mapped to the
   * new id in lock_ids.
   */
  private static long create_lock(Context context, long mandant_id, long random_id, long uid, String lock_name, long data_state, String update_file_frame, android.util.LongSparseArray<Long> lock_ids) {
    ContentValues values = new ContentValues();
    values.put("mandant_id", mandant_id);
    values.put("uid", uid);
    values.put("random_id", random_id);
    values.put("name", lock_name);
    values.put("data_state_id", data_state);
    values.put("update_file_frame", update_file_frame);
    Uri    uri = UriCon.getXtrnLocksUri(mandant_id, 0L);
    Uri new_uri = context.getContentResolver().insert(uri, values);
    Log.d(TAG, "create_lock() Uri=" + ((new_uri        == null) ? "null" : new_uri.toString()));
    if (new_uri != null && new_uri.getLastPathSegment() != null) {
      long lock_id  = Long.parseLong( new_uri.getLastPathSegment() );
      lock_ids.put(random_id, lock_id);
      return lock_id;
    } else {
      Log.d(TAG, "!!!!!!!!!!!!! error by insert lock mandant_id = " + mandant_id + " uid = " + uid);
      return -1L;
    }
  }
}
