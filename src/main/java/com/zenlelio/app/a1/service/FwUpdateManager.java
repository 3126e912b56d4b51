/*
 * Finds firmware update files ending in ".ufb", either in the app's "firmware" asset folder or in
 * a "firmware" folder inside the emulated external media directory, and checks that each name
 * follows the underscore scheme with type, id, version, pcbid, cpuid and a 64-digit hex sha. The
 * static check_* methods only validate, count and report through a FwFileTestResult. The
 * load_fw_entrys overloads replace all_firmwares with FirmwareEntry objects holding the file bytes
 * and show the report as a Toast. A second, independent part tracks a transfer: callers queue
 * FirmwareJob items, transfer_start totals their data sizes and stamps the start time, set_xfer_id
 * moves to each new transfer, and update_state polls StpCwrapper and reports progress, remaining
 * time and completion to a FwUpdateStateListener. reset clears only the transfer part, so loaded
 * firmware entries survive between update runs.
 */
package com.zenlelio.app.a1.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.widget.Toast;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Holds two separate kinds of state: the catalogue of loaded firmware in all_firmwares, and the
 * per-run transfer bookkeeping in the remaining fields. Only the second kind is cleared by reset.
 * None of the methods synchronize, so every call that reads or changes one kind of state has to
 * come from the same thread, or the caller must order the calls.
 */
public class FwUpdateManager {
    private final static String TAG = FwUpdateManager.class.getSimpleName();

    // Alle gespeicherten Firmware Daten aus den Firmware-Dateien:
    private final ArrayList<FirmwareEntry> all_firmwares = new ArrayList<>();

    // alle Firmwaredaten die aktuell geüpdatet werden sollen:
    private final ArrayList<FirmwareJob> update_fw_job_list = new ArrayList<>();

    // alle Firmwaredaten die nicht gefunden wurden oder Fehlerhaft sind:
    private final ArrayList<FirmwareJob> failed_fw_update_jobs = new ArrayList<>();
    /**
     * Counts every add_job_to_list call since the last reset. remove_job_from_update_fw_job_list
     * never lowers it, so it stays the number of jobs that were planned, not the number still left
     * in update_fw_job_list.
     */
    private int amount_of_planned_fw_jobs = 0;
    /**
     * Total number of bytes in the file data of all queued jobs, filled in by transfer_start. Zero
     * means the total has not been computed yet. update_state does nothing while it is zero,
     * because this value is the divisor for the progress percentage and the time estimate.
     */
    private int current_fw_files_size = 0;
    /**
     * Epoch milliseconds when transfer_start first ran with a non-empty job list. 0L means no
     * transfer has started, and update_state uses that as its first guard.
     */
    private long fw_transfer_startet_on_in_ms = 0L;

    /**
     * Time of the last progress callback, used to send at most one
     * fw_update_transfer_state_changed call per 500 ms. Because it starts at 0L, the first
     * successful poll always gets reported.
     */
    private long last_message_sended_on_in_ms = 0L;
    /**
     * Transfer handle passed to stpw_xfer_stat. -1 means no transfer has been registered yet, and
     * update_state returns early for any negative value.
     */
    private int xfer_id = -1;
    /**
     * Bytes of all transfers that came before the current xfer_id. set_xfer_id adds
     * current_file_bytes_sended to it each time a new id is set.
     */
    private int sended_files_bytes_count = 0;
    /**
     * Latest cumulative byte count that stpw_xfer_stat reported for the current xfer_id. It is
     * overwritten on each poll, not added to, and set_xfer_id resets it to 0.
     */
    private int current_file_bytes_sended = 0;
    /**
     * Flag that only the accessor pair and reset read or change; nothing else in this class
     * decides its value.
     */
    private boolean fw_jobs_created = false;
    /**
     * Device reference stored for callers through the setter and getter. This class only prints it
     * in toString and clears it in reset.
     */
    private I_DeviceInfo device_to_check_after_update = null;
    /**
     * Latched to true once the summed bytes reach current_fw_files_size. From then on update_state
     * returns at once, so fw_update_files_transmitted fires only once per run until reset.
     */
    private boolean transfer_complete = false;


    /**
     * Leaves all_firmwares empty; one of the load_fw_entrys overloads has to fill it before
     * get_all_firmwares returns anything.
     */
    public FwUpdateManager() {
    }

    public FwUpdateManager(AssetManager asset_manager, Context context) {
    }

    /**
     * ArrayList.addAll copies the element references into this manager's own list. Later adding to
     * or removing from the caller's list therefore has no effect here, but the FirmwareEntry
     * objects themselves are shared. A null argument throws from addAll.
     */
    public FwUpdateManager(ArrayList<FirmwareEntry> fw_entrys) {
        // take over the given firmware entrys:
        all_firmwares.addAll(fw_entrys);
    }

    /**
     * Runs the external-storage load_fw_entrys on a new unnamed thread and returns at once. The
     * caller gets no signal when loading ends, and all_firmwares is cleared and refilled from that
     * thread while other code may read it.
     */
    private void load_fw_entrys_in_background(Context context) {
        new Thread(()->{
            Log.d(TAG, "-------- FwUpdateManager(): start add FW entrys...");
            load_fw_entrys(context);
            Log.d(TAG, "-------- FwUpdateManager(): end add FW entrys.");
        }).start();
    }


    /////////// CHECKER:

    static public FwFileTestResult check_extern_udb_files(Context context) {
        // Checks the same external folder that load_fw_entrys(Context) reads, but only validates.
        // It never touches all_firmwares and reports only through the returned counts and text.
        // Passing mute=true stops get_firmware_dir from showing its own Toasts, so a missing
        // folder shows up only as the message of this result.
        File firmware_dir = get_firmware_dir(context, true);

        // A missing folder gives zero in both counts, so callers cannot tell it from a folder with
        // no valid files except by the message text.
        if(firmware_dir == null) {
            return new FwFileTestResult(0, 0, context.getString(R.string.no_extern_fw_folder_found_message));
        }

        File[] files;
        // list dir tree:
        list_files(firmware_dir, 0);

        // list all UFB files:
        files = firmware_dir.listFiles(FwUpdateManager::accept_file);

        // nur datein mittels isFile() erkennen:
        if (files != null) {
            // listFiles with accept_file also returns directories whose names end in ".ufb", so
            // only regular files are kept here. The array is replaced only when at least one
            // regular file matched. If every match is a directory, the unfiltered array stays and
            // its entries go through the name checks below.
            ArrayList<File> file_list = new ArrayList<>();
            for (File f : files ) {
                if (f.isFile()) {
                    file_list.add(f);
                }
            }
            if(!file_list.isEmpty()) {
                files = file_list.toArray(new File[0]);
            }
        }

        // A null listFiles result (the path is not a directory, or an I/O error occurred) and an
        // empty match list both end here with the same "no files" message and zero counts.
        if((files == null) || (files.length == 0)) {
            Log.w(TAG, "no extern *.ufb files found. -> cancel add FW files.");
            return new FwFileTestResult(0, 0, context.getString(R.string.no_extern_fw_files_found_message));
        }

        // sb collects one message block per file in directory order. Every file ends up in exactly
        // one of added or not_added, so the two counts together equal the number of candidates
        // checked.
        StringBuilder sb = new StringBuilder();
        int added = 0;
        int not_added = 0;
        // Each stage pulls the next token and compares it or parses it. On any failure the stage
        // appends a localized message naming the path, counts the file as not_added and jumps to
        // the next file with continue. The fixed order is firmware, type, number, id, number, v,
        // number, pcbid, number, cpuid, number, sha, hex.
        for(File file : files) {
            // filename scheme: "firmware_type_<n>_id_<n>_v_<n>_pcbid_<n>_cpuid_<n>_sha_<64 hex chars>"
            String token;
            // Cuts the last four characters, the extension, then splits on "_". StringTokenizer
            // drops empty tokens, so "firmware__type" splits the same way as "firmware_type". For
            // example, "firmware_type_2_id_7_v_13_pcbid_1_cpuid_4_sha_" followed by 64 hex digits
            // and ".ufb" gives the tokens firmware, type, 2, id, 7, v, 13, pcbid, 1, cpuid, 4, sha
            // and the hex string. A file named just ".ufb" leaves an empty string and takes the
            // "no tokens" branch below.
            StringTokenizer st = new StringTokenizer(file.getName().substring(0, file.getName().length() - 4), "_"); // without ".ufb"
            if (st.hasMoreTokens()) {
                token = st.nextToken();
            } else {
                Log.w(TAG, "file name length is " + file.getName().length() + " -> skip.");
                sb.append(String.format(Locale.getDefault(), context.getString(R.string.fw_file_name_have_false_length), file.getPath(), file.getName().length()));
                not_added++;
                continue;
            }

            // The keyword match is case-sensitive, so "Firmware_..." is rejected even though
            // accept_file let its extension through regardless of case.
            if (!"firmware".equals(token)) {
                Log.w(TAG, "file \"" + file.getPath() + "\" starts not with \"firmware_\" -> skip.");
                sb.append(String.format(context.getString(R.string.fw_filename_starts_not_with_firmware), file.getPath()));
                not_added++;
                continue;
            }

            // The type is held as a short, so its value has to fit in -32768..32767. A name with
            // "type_40000" throws NumberFormatException and gets the same "not a number" message
            // as a non-digit token.
            short fw_type;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if(!"type".equals(token)) {
                    Log.w(TAG, "firmaware type not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware type -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    // Short.parseShort also takes a leading '+' or '-', so "type_-1" passes as -1.
                    fw_type = Short.parseShort(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware type value -> skip.");
                    sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_is_not_a_number), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware type value -> skip.");
                sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }

            // The id, version, pcbid and cpuid fields below follow the same pattern as type: first
            // the keyword token, then Integer.parseInt on the next token. Any value that is signed
            // and fits in 32 bits passes, and anything else takes the "not a number" branch.
            int fw_id;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"id".equals(token)) {
                    Log.w(TAG, "firmaware id not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware id -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_id = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware id value -> skip.");
                    sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_is_not_a_number), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware id value -> skip.");
                sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }

            int fw_version;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"v".equals(token)) {
                    Log.w(TAG, "firmaware version not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware version -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_version = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware version value -> skip.");
                    sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_is_not_a_number), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware version value -> skip.");
                sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }

            int psbid;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"pcbid".equals(token)) {
                    Log.w(TAG, "pcbid not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before pcbid -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    psbid = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid pcbid value -> skip.");
                    sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_a_number), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before pcbid value -> skip.");
                sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_found), file.getPath()));
                not_added++;
                continue;
            }

            int cpuid;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"cpuid".equals(token)) {
                    Log.w(TAG, "cpuid not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before cpuid -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    cpuid = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid cpuid value -> skip.");
                    sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_is_not_a_number), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before cpuid value -> skip.");
                sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }

            // A new buffer is made for each file, so a digest parsed for one file never leaks into
            // the next, even when parsing fails partway through.
            byte[] digest = new byte[32]; // 256 Bit
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"sha".equals(token)) {
                    Log.w(TAG, "sha not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), file.getPath()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before sha -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                // Checking the length first guarantees exactly 32 two-character slices, so the
                // substring calls in the loop below cannot go past the end of the token.
                if(token.length() == 64) { // (32Bytes * 2)
                    Log.d(TAG, "sha:" + token);
                    String hex = "";
                    try {
                        // Each pair of characters is parsed as a base-16 short and narrowed to a
                        // byte. For example, "0a" becomes 10 and "ff" becomes 255, which is stored
                        // as the byte -1. Upper-case and lower-case hex digits are both accepted.
                        for(int i = 0; i < digest.length; i++) {
                            hex = token.substring(i * 2, (i + 1) * 2);
                            digest[i] = (byte) Short.parseShort(hex, 16);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "\"" + hex + "\" is not valid hex value -> skip.");
                        sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_not_hex_charsequence), file.getPath(), hex));
                        not_added++;
                        continue;
                    }
                }else {
                    Log.e(TAG, "\"" + token + "\" is not valid sha value becose of size != 64 -> skip.");
                    sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_false_length), file.getPath(), token.length()));
                    not_added++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before sha value -> skip.");
                sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_not_found), file.getPath()));
                not_added++;
                continue;
            }

            // Tokens after the hex value are never read, so extra suffixes on the name are
            // accepted. The file is read only to confirm that it is non-empty and readable in
            // full. The parsed digest is logged but never compared with the data here.
            try {
                FileInputStream in = new FileInputStream(file);
                // available() serves as the file length. An empty file gets the "length 0"
                // message. Otherwise one read() into a buffer of that size has to return the full
                // count; a shorter read is reported with both numbers and counted as not added.
                if (in.available() > 0) {
                    int buf_len = in.available();
                    byte[] buffer = new byte[buf_len];
                    int bytes_readed = in.read(buffer);
                    if(bytes_readed == buf_len) {
                        Log.d(TAG, file.getCanonicalPath() + " fw_type: " + fw_type + " fw_id: " + fw_id + " fw_version: " + fw_version + " psbid: " + psbid + " cpuid: " + cpuid + " sha: " + ByteUtils.byteArrayToHexString(digest, " ", false) + " added.");
                        // The success line uses a literal text rather than a string resource, so
                        // it is not translated the way the failure messages are.
                        sb.append(file.getCanonicalPath()).append(" hinzugefügt.\n\n");
                        added++;
                    } else {
                        Log.e(TAG, file.getCanonicalPath() + " readed length " + bytes_readed + " != file length " + buf_len + " -> skipped as FW-File.");
                        sb.append(String.format(context.getString(R.string.readed_datalength_is_others_then_filelength), file.getCanonicalPath(), bytes_readed, buf_len));
                        not_added++;
                    }
                } else {
                    Log.e(TAG, file.getCanonicalPath() + " length is 0 -> skipped as FW-File.");
                    sb.append(String.format(context.getString(R.string.fw_file_ignored_becose_of_length_null), file.getCanonicalPath()));
                    not_added++;
                }
                in.close();
            } catch (IOException e) {
                StringWriter string_writer = new StringWriter();
                e.printStackTrace(new PrintWriter(string_writer));
                Log.e(TAG, string_writer.toString());
                sb.append(context.getString(R.string.an_error_is_occured)).append(string_writer);
                not_added++;
            }
        }

        // added counts files whose name and content both passed; not_added counts every other
        // candidate. The text is the concatenated report.
        return new FwFileTestResult(added, not_added, sb.toString());
    }


    /**
     * Durchsucht alle Dateien in assets/firmware auf korrekt benamte udb-Dateien.
     */

    static public FwFileTestResult check_intern_udb_files(AssetManager asset_manager, Context a_context) {
        // Does the same name and content checks as check_extern_udb_files, but on entries of the
        // "firmware" asset folder, opening each one through the AssetManager. Like the external
        // check, it leaves all_firmwares untouched.
        String[] list;
        try {
            // A listing failure ends the check with zero counts and the stack trace appended to
            // the generic error text.
            list = asset_manager.list("firmware");
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, sw.toString());

            return new FwFileTestResult(0,0, a_context.getString(R.string.an_error_is_occured) + sw);
        }

        if((list == null) || (list.length == 0)) {
            Log.w(TAG, "no intern *.ufb files found. -> cancel add FW files.");
            // The number passed into the message (1 here, 2 and 3 below) tells which stage found
            // nothing: an empty asset listing, no names ending in ".ufb", or an empty array after
            // filtering.
            return new FwFileTestResult(0, 0, String.format(a_context.getString(R.string.internal_fw_files_not_found_message), 1));
        }

        // Final result message (dynamic StringBuilder):
        StringBuilder sb = new StringBuilder();
        String token;

        // all files ending with ".ufb" are collected in a list:
        ArrayList<String> file_list = new ArrayList<>();
        // This filter is case-sensitive, unlike accept_file, so an asset named "x.UFB" is ignored
        // here but would be accepted from external storage.
        for(String f : list) {
            if(f.endsWith(".ufb")) file_list.add(f);
        }

        if(file_list.isEmpty()) {
            Log.w(TAG, "no UFB files found (2). -> cancel add FW files.");
            return new FwFileTestResult(0, 0, String.format(a_context.getString(R.string.internal_fw_files_not_found_message), 2));
        }

        // continue only with the *.ufb files:
        list = file_list.toArray(new String[0]);

        if(list.length == 0) {
            Log.w(TAG, "no UFB files found (3). -> cancel add FW files.");
            return new FwFileTestResult(0, 0, String.format(a_context.getString(R.string.internal_fw_files_not_found_message), 3));
        }

        // Dateinamen alle FW-Files ausgeben:
        Log.d(TAG, "***** " + list.length  + " files found: ******");
        // Writes every candidate name to the debug log before validation, so rejected names can be
        // matched against the report.
        for(String name : list) {
            Log.d(TAG, name);
        }
        Log.d(TAG, "***** files end *****");


        // Prüfendes Entpacken des Dateinamens. Dieser muss dem Schema
        // "firmware_type_<n>_id_<n>_v_<n>_pcbid_<n>_cpuid_<n>_sha_<64 hex chars>"
        // entsprechen, sonst wird dieses File nicht akzeptiert:
        int files_check_no_errors = 0;
        // files_check_no_errors and files_check_errors play the same roles as added and not_added
        // in the external check.
        int files_check_errors = 0;
        int fw_type;
        int fw_id;
        int fw_version;
        int psbid;
        int cpuid;
        // Declared once outside the loop and overwritten for each name that reaches the hex stage.
        // Because every successful parse writes all 32 bytes, a value left from an earlier file
        // never shows up in a later success line.
        byte[] digest = new byte[32]; // 256 Bit
        InputStream in;

        for(String asset_file_name : list) {
            // Tokenizes the asset name without its last four characters, exactly as in the
            // external check. Asset names carry no directory part, so the report shows the bare
            // name rather than a path.
            StringTokenizer st = new StringTokenizer(asset_file_name.substring(0, asset_file_name.length() - 4), "_"); // without ".ufb"

            if (st.hasMoreTokens()) {
                token = st.nextToken();
            } else {
                Log.w(TAG, "file name length is " + asset_file_name.length() + " -> skip.");
                sb.append(String.format(Locale.getDefault(), a_context.getString(R.string.fw_file_name_have_false_length), asset_file_name, asset_file_name.length()));
                files_check_errors++;
                continue;
            }

            if (!"firmware".equals(token)) {
                Log.w(TAG, "file \"" + asset_file_name + "\" starts not with \"firmware_\" -> skip.");
                sb.append(String.format(a_context.getString(R.string.fw_filename_starts_not_with_firmware), asset_file_name));
                files_check_errors++;
                continue;
            }

            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if(!"type".equals(token)) {
                    Log.w(TAG, "firmaware type not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_type_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware type -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_type_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_type = Short.parseShort(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware type value -> skip.");
                    sb.append(String.format(a_context.getString(R.string.type_value_in_fw_filename_is_not_a_number), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware type value -> skip.");
                sb.append(String.format(a_context.getString(R.string.type_value_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }

            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"id".equals(token)) {
                    Log.w(TAG, "firmaware id not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_id_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware id -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_id_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_id = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware id value -> skip.");
                    sb.append(String.format(a_context.getString(R.string.id_value_in_fw_filename_is_not_a_number), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware id value -> skip.");
                sb.append(String.format(a_context.getString(R.string.id_value_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }


            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"v".equals(token)) {
                    Log.w(TAG, "firmaware version not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_version_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware version -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_version_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_version = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware version value -> skip.");
                    sb.append(String.format(a_context.getString(R.string.version_value_in_fw_filename_is_not_a_number), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before firmware version value -> skip.");
                sb.append(String.format(a_context.getString(R.string.version_value_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }


            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"pcbid".equals(token)) {
                    Log.w(TAG, "pcbid not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before pcbid -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    psbid = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid pcbid value -> skip.");
                    sb.append(String.format(a_context.getString(R.string.pcbid_value_in_fw_filename_is_not_a_number), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before pcbid value -> skip.");
                sb.append(String.format(a_context.getString(R.string.pcbid_value_in_fw_filename_is_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }


            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"cpuid".equals(token)) {
                    Log.w(TAG, "cpuid not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before cpuid -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    cpuid = Integer.parseInt(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid cpuid value -> skip.");
                    sb.append(String.format(a_context.getString(R.string.cpuid_value_in_fw_filename_is_not_a_number), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before cpuid value -> skip.");
                sb.append(String.format(a_context.getString(R.string.cpuid_value_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }

            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!"sha".equals(token)) {
                    Log.w(TAG, "sha not found -> skip.");
                    sb.append(String.format(a_context.getString(R.string.identifier_sha_in_fw_filename_not_found), asset_file_name));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before sha -> skip.");
                sb.append(String.format(a_context.getString(R.string.identifier_sha_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if(token.length() == 64) { // (32Bytes * 2)
                    Log.d(TAG, "sha:" + token);
                    String hex = "";
                    try {
                        for(int i = 0; i < digest.length; i++) {
                            hex = token.substring(i * 2, (i + 1) * 2);
                            digest[i] = (byte) Short.parseShort(hex, 16);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "\"" + hex + "\" is not valid hex value -> skip.");
                        sb.append(String.format(a_context.getString(R.string.sha_value_in_fw_filename_have_not_hex_charsequence), asset_file_name, hex));
                        files_check_errors++;
                        continue;
                    }
                }else {
                    Log.e(TAG, "\"" + token + "\" is not valid sha value becose of size != 64 -> skip.");
                    sb.append(String.format(a_context.getString(R.string.sha_value_in_fw_filename_have_false_length), asset_file_name, token.length()));
                    files_check_errors++;
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file_name + "\" ends before sha value -> skip.");
                sb.append(String.format(a_context.getString(R.string.sha_value_in_fw_filename_not_found), asset_file_name));
                files_check_errors++;
                continue;
            }

            // Asset paths are relative to the assets root, so "firmware/" has to be put back in
            // front of the listed name.
            try {
                in = asset_manager.open("firmware/" + asset_file_name);

                // Uses the same available()-then-single-read length check as the external variant.
                // The buffer is thrown away after the check.
                if (in.available() > 0) {
                    int buf_len = in.available();
                    byte[] buffer = new byte[buf_len];
                    int bytes_readed = in.read(buffer);
                    if(bytes_readed == buf_len) {
                        Log.d(TAG, "firmware/" + asset_file_name + " fw_type: " + fw_type + " fw_id: " + fw_id + " fw_version: " + fw_version + " psbid: " + psbid + " cpuid: " + cpuid + " sha: " + ByteUtils.byteArrayToHexString(digest, " ", false) + " added.");
                        sb.append(asset_file_name).append(" hinzugefügt.\n\n");
                        files_check_no_errors++;
                    } else {
                        Log.e(TAG, asset_file_name + " readed length " + bytes_readed + " != file length " + buf_len + " -> skipped as FW-File.");
                        sb.append(String.format(a_context.getString(R.string.readed_datalength_is_others_then_filelength), asset_file_name, bytes_readed, buf_len));
                        files_check_errors++;
                    }
                } else {
                    Log.e(TAG, asset_file_name + " length is 0 -> skipped as FW-File.");
                    sb.append(String.format(a_context.getString(R.string.fw_file_ignored_becose_of_length_null), asset_file_name));
                    files_check_errors++;
                }
                in.close();
            } catch (IOException e) {
                StringWriter string_writer = new StringWriter();
                e.printStackTrace(new PrintWriter(string_writer));
                Log.e(TAG, string_writer.toString());
                sb.append(a_context.getString(R.string.an_error_is_occured)).append(string_writer);
                files_check_errors++;
            }
        }

        // Returns the counts and the report text to the caller; nothing is kept in fields.
        return new FwFileTestResult(files_check_no_errors, files_check_errors, sb.toString());
    }

    /**
     * Appends a FirmwareEntry only when the data is non-empty. asset_file is stored as the entry's
     * path unchanged, and a zero-length buffer is only logged.
     */
    private void add_fw_entry(AssetManager asset_manager, String asset_file, int fw_version, int psbid, int cpuid, short fw_type, int fw_id, byte[] buffer, byte[] digest) {
        if(buffer.length > 0) {
            all_firmwares.add(new FirmwareEntry(psbid, cpuid, fw_type, fw_id, fw_version, asset_file, buffer, digest));
            Log.d(TAG, asset_file + " added.");
        } else {
            Log.e(TAG, asset_file + " length is 0 -> skipped as FW-File.");
        }
    }

    // FW-File filter:
    public static boolean accept_file(File dir, String name) {
        // Lower-cases with the default locale before comparing, so ".UFB" and ".Ufb" also match.
        // The directory argument is ignored, and directories with a matching name pass too, which
        // is why callers check isFile afterwards.
        return name.toLowerCase().endsWith(".ufb");
    }


    /**
     * Rebuilds all_firmwares from the external firmware folder. Each validly named, fully read
     * file becomes a FirmwareEntry with its canonical path, its bytes and its parsed digest. The
     * list is emptied first, so if any step fails early the manager is left with no firmware at
     * all rather than with the previous set. All results reach the user only through Toasts.
     */
    public void load_fw_entrys(Context context) {
        if(all_firmwares.size() > 0) {
            all_firmwares.clear();
        }

        // mute=false, so a missing storage directory or folder is reported to the user by
        // get_firmware_dir itself before this method returns quietly.
        File firmware_dir = get_firmware_dir(context, false);
        if(firmware_dir == null) {
            return;
        }

        File[] files;

        // list dir tree:
        list_files(firmware_dir, 0);

        // list all UFB files:
        files = firmware_dir.listFiles(FwUpdateManager::accept_file);

        // nur datein mittels isFile() erkennen:
        if (files != null) {
            // Unlike the check method, this always replaces the array with the regular-file
            // subset. Directories never get through here, and an all-directory match ends at the
            // "no files" Toast.
            ArrayList<File> file_list = new ArrayList<>(files.length);
            for (File f : files ) {
                if (f.isFile()) {
                    file_list.add(f);
                }
            }
            files = file_list.toArray(new File[0]);
        }

        if((files == null) || (files.length == 0)) {
            Log.w(TAG, "no *.ufb files found. -> cancel add FW files.");
            Toast.makeText(context, R.string.no_firmware_files_found, Toast.LENGTH_LONG).show();
            return;
        }


        // Ergebnis je Datei sammeln:

        StringBuilder sb = new StringBuilder();
        // The checks match check_extern_udb_files, but nothing is counted. From the id keyword
        // onward the later steps are nested in else branches, so a wrong keyword appends its
        // message and skips the rest of the body without continue. Either way, no entry is added
        // for that file.
        for(File file : files) {
            // filename scheme: "firmware_type_<n>_id_<n>_v_<n>_pcbid_<n>_cpuid_<n>_sha_<64 hex chars>"
            String token;
            StringTokenizer st = new StringTokenizer(file.getName().substring(0, file.getName().length() - 4), "_"); // without ".ufb"
            if (st.hasMoreTokens()) {
                token = st.nextToken();
            } else {
                Log.w(TAG, "file name length is " + file.getName().length() + " -> skip.");
                sb.append(String.format(Locale.getDefault(), context.getString(R.string.fw_file_name_have_false_length), file.getPath(), file.getName().length()));
                continue;
            }

            if (!"firmware".equals(token)) {
                Log.w(TAG, "file \"" + file.getPath() + "\" starts not with \"firmware_\" -> skip.");
                sb.append(String.format(context.getString(R.string.fw_filename_starts_not_with_firmware), file.getPath()));
                continue;
            }

            short fw_type;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if(!"type".equals(token)) {
                    Log.w(TAG, "firmaware type not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), file.getPath()));
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware type -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), file.getPath()));
                continue;
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    fw_type = Short.parseShort(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware type value -> skip.");
                    sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_is_not_a_number), file.getPath()));
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware type value -> skip.");
                sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_not_found), file.getPath()));
                continue;
            }

            int fw_id;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                // A wrong "id" keyword writes its message here and leaves this if-branch. With the
                // rest of the loop body in the else branch, processing goes on with the next file.
                if (!"id".equals(token)) {
                    Log.w(TAG, "firmaware id not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), file.getPath()));
                } else {
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        try {
                            fw_id = Integer.parseInt(token);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "\"" + token + "\" is not valid firmware id value -> skip.");
                            sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_is_not_a_number), file.getPath()));
                            continue;
                        }
                    } else {
                        Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware id value -> skip.");
                        sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_not_found), file.getPath()));
                        continue;
                    }

                    int fw_version;
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        // The version, pcbid, cpuid and sha keyword checks below use the same
                        // nesting: a mismatch only appends its message, and the enclosing else
                        // branch then keeps any further step for that file from running.
                        if (!"v".equals(token)) {
                            Log.w(TAG, "firmaware version not found -> skip.");
                            sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), file.getPath()));
                        } else {
                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                try {
                                    fw_version = Integer.parseInt(token);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "\"" + token + "\" is not valid firmware version value -> skip.");
                                    sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_is_not_a_number), file.getPath()));
                                    continue;
                                }
                            } else {
                                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware version value -> skip.");
                                sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_not_found), file.getPath()));
                                continue;
                            }

                            int psbid;
                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                if (!"pcbid".equals(token)) {
                                    Log.w(TAG, "pcbid not found -> skip.");
                                    sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), file.getPath()));
                                } else {
                                    if (st.hasMoreTokens()) {
                                        token = st.nextToken();
                                        try {
                                            psbid = Integer.parseInt(token);
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, "\"" + token + "\" is not valid pcbid value -> skip.");
                                            sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_a_number), file.getPath()));
                                            continue;
                                        }
                                    } else {
                                        Log.e(TAG, "filename\"" + file.getPath() + "\" ends before pcbid value -> skip.");
                                        sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_found), file.getPath()));
                                        continue;
                                    }

                                    int cpuid;
                                    if (st.hasMoreTokens()) {
                                        token = st.nextToken();
                                        if (!"cpuid".equals(token)) {
                                            Log.w(TAG, "cpuid not found -> skip.");
                                            sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), file.getPath()));
                                        } else {
                                            if (st.hasMoreTokens()) {
                                                token = st.nextToken();
                                                try {
                                                    cpuid = Integer.parseInt(token);
                                                } catch (NumberFormatException e) {
                                                    Log.e(TAG, "\"" + token + "\" is not valid cpuid value -> skip.");
                                                    sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_is_not_a_number), file.getPath()));
                                                    continue;
                                                }
                                            } else {
                                                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before cpuid value -> skip.");
                                                sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_not_found), file.getPath()));
                                                continue;
                                            }

                                            // A new array is made for each file, because the
                                            // FirmwareEntry created below holds this reference.
                                            // Reusing one buffer would make every stored entry
                                            // show the last parsed digest.
                                            byte[] digest = new byte[32]; // 256 Bit
                                            if (st.hasMoreTokens()) {
                                                token = st.nextToken();
                                                if (!"sha".equals(token)) {
                                                    Log.w(TAG, "sha not found -> skip.");
                                                    sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), file.getPath()));
                                                } else {
                                                    if (st.hasMoreTokens()) {
                                                        token = st.nextToken();
                                                        if(token.length() == 64) { // (32Bytes * 2)
                                                            Log.d(TAG, "sha:" + token);
                                                            String hex = "";
                                                            try {
                                                                for(int i = 0; i < digest.length; i++) {
                                                                    hex = token.substring(i * 2, (i + 1) * 2);
                                                                    digest[i] = (byte) Short.parseShort(hex, 16);
                                                                }
                                                            } catch (NumberFormatException e) {
                                                                Log.e(TAG, "\"" + hex + "\" is not valid hex value -> skip.");
                                                                sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_not_hex_charsequence), file.getPath(), hex));
                                                                continue;
                                                            }
                                                        }else {
                                                            Log.e(TAG, "\"" + token + "\" is not valid sha value becose of size != 64 -> skip.");
                                                            sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_false_length), file.getPath(), token.length()));
                                                            continue;
                                                        }
                                                    } else {
                                                        Log.e(TAG, "filename\"" + file.getPath() + "\" ends before sha value -> skip.");
                                                        sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_not_found), file.getPath()));
                                                        continue;
                                                    }

                                                    // The buffer read here is kept as the entry's file
                                                    // data, so every loaded firmware stays in memory for
                                                    // as long as all_firmwares holds it.
                                                    try {
                                                        InputStream in = new FileInputStream(file);

                                                        if (in.available() > 0) {
                                                            int buf_len = in.available();
                                                            byte[] buffer = new byte[buf_len];
                                                            int bytes_readed = in.read(buffer);
                                                            if(bytes_readed == buf_len) {
                                                                // The entry gets the canonical path. If
                                                                // getCanonicalPath throws, the broad catch below
                                                                // handles it and no entry is added.
                                                                all_firmwares.add(new FirmwareEntry(psbid, cpuid, fw_type, fw_id, fw_version, file.getCanonicalPath(), buffer, digest));
                                                                Log.d(TAG, file.getCanonicalPath() + " fw_type: " + fw_type + " fw_id: " + fw_id + " fw_version: " + fw_version + " psbid: " + psbid + " cpuid: " + cpuid + " sha: " + ByteUtils.byteArrayToHexString(digest, " ", false) + " added.");
                                                                sb.append(file.getCanonicalPath()).append(" hinzugefügt.\n\n");
                                                            } else {
                                                                Log.e(TAG, file.getCanonicalPath() + " readed length " + bytes_readed + " != file length " + buf_len + " -> skipped as FW-File.");
                                                                sb.append(String.format(context.getString(R.string.readed_datalength_is_others_then_filelength), file.getCanonicalPath(), bytes_readed, buf_len));
                                                            }
                                                        } else {
                                                            Log.e(TAG, file.getCanonicalPath() + " length is 0 -> skipped as FW-File.");
                                                            sb.append(String.format(context.getString(R.string.fw_file_ignored_becose_of_length_null), file.getCanonicalPath()));
                                                        }
                                                        in.close();
                                                    } catch (Exception e) {
                                                        StringWriter string_writer = new StringWriter();
                                                        e.printStackTrace(new PrintWriter(string_writer));
                                                        Log.e(TAG, string_writer.toString());
                                                        sb.append(context.getString(R.string.an_error_is_occured)).append(string_writer);
                                                    }
                                                }
                                            } else {
                                                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before sha -> skip.");
                                                sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), file.getPath()));
                                                continue;
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "filename\"" + file.getPath() + "\" ends before cpuid -> skip.");
                                        sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), file.getPath()));
                                        continue;
                                    }
                                }
                            } else {
                                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before pcbid -> skip.");
                                sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), file.getPath()));
                                continue;
                            }
                        }
                    } else {
                        Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware version -> skip.");
                        sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), file.getPath()));
                        continue;
                    }
                }
            } else {
                Log.e(TAG, "filename\"" + file.getPath() + "\" ends before firmware id -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), file.getPath()));
                continue;
            }
        }
        // The whole per-file report appears in a single long Toast, including success lines. With
        // many files, the text shown can be longer than the Toast can display.
        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
    }


    /**
     * Asset counterpart of load_fw_entrys(Context). It fills all_firmwares from the "firmware"
     * asset folder and stores each entry under the path "firmware/" plus its name. It clears the
     * previous entries first and reports every outcome through Toasts instead of a return value.
     */
    public void load_fw_entrys(AssetManager asset_manager, Context context) {

        if(all_firmwares.size() > 0) {
            all_firmwares.clear();
        }

        String[] list;
        try {
            // An I/O error while listing shows the stack trace in a Toast and returns, leaving
            // all_firmwares empty after the clear above.
            list = asset_manager.list("firmware");
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, sw.toString());

            Toast.makeText(context, context.getString(R.string.empty_string) + sw.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        // All three "nothing found" exits show the same Toast, unlike check_intern_udb_files,
        // which tells the stages apart by number.
        if((list == null) || (list.length == 0)) {
            Log.w(TAG, "no *.ufb files found. -> cancel add FW files.");
            Toast.makeText(context, R.string.no_firmware_files_found, Toast.LENGTH_LONG).show();
            return;
        }

        // all files ending with ".ufb" are collected in a list:
        ArrayList<String> file_list = new ArrayList<>();
        // Case-sensitive extension filter, matching check_intern_udb_files but not accept_file.
        for(String f : list) {
            if(f.endsWith(".ufb")) file_list.add(f);
        }

        if(file_list.isEmpty()) {
            Log.w(TAG, "no UFB files found (2). -> cancel add FW files.");
            Toast.makeText(context, R.string.no_firmware_files_found, Toast.LENGTH_LONG).show();
            return;
        }

        // continue only with the *.ufb files:
        list = file_list.toArray(new String[0]);

        if(list.length == 0) {
            Log.w(TAG, "no UFB files found (3). -> cancel add FW files.");
            Toast.makeText(context, R.string.no_firmware_files_found, Toast.LENGTH_LONG).show();
            return;
        }

        // Dateinamen alle FW-Files ausgeben:
        Log.d(TAG, "***** " + list.length  + " files found: ******");
        for(String name : list) {
            Log.d(TAG, name);
        }
        Log.d(TAG, "***** files end *****");

        StringBuilder sb = new StringBuilder();
        // filename scheme: "firmware_type_<n>_id_<n>_v_<n>_pcbid_<n>_cpuid_<n>_sha_<64 hex chars>"
        for(String asset_file : list) {
            String token;
            // Same name tokenizing and check order as the other three scanners. A mismatch appends
            // a localized message naming the asset and moves on to the next asset.
            StringTokenizer st = new StringTokenizer(asset_file.substring(0, asset_file.length() - 4), "_"); // without ".ufb"

            if (st.hasMoreTokens()) {
                token = st.nextToken();
            } else {
                Log.w(TAG, "file name length is " + asset_file.length() + " -> skip.");
                sb.append(String.format(Locale.getDefault(), context.getString(R.string.fw_file_name_have_false_length), asset_file, asset_file.length()));
                continue;
            }

            if (!"firmware".equals(token)) {
                Log.w(TAG, "file \"" + asset_file + "\" starts not with \"firmware_\" -> skip.");
                sb.append(String.format(context.getString(R.string.fw_filename_starts_not_with_firmware), asset_file));
                continue;
            }

            short fw_type;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if(!"type".equals(token)) {
                    Log.w(TAG, "firmaware type not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), asset_file));
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware type -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_type_in_fw_filename_not_found), asset_file));
                continue;
            }
            if (st.hasMoreTokens()) {
                token  = st.nextToken();
                try {
                    fw_type = Short.parseShort(token);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "\"" + token + "\" is not valid firmware type value -> skip.");
                    sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_is_not_a_number), asset_file));
                    continue;
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware type value -> skip.");
                sb.append(String.format(context.getString(R.string.type_value_in_fw_filename_not_found), asset_file));
                continue;
            }


            int fw_id;
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                // A wrong "id" keyword leaves the message and skips the nested else branch. The
                // version, pcbid, cpuid and sha keywords below behave the same way, so no entry is
                // added for that asset.
                if (!"id".equals(token)) {
                    Log.w(TAG, "firmaware id not found -> skip.");
                    sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), asset_file));
                } else {
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        try {
                            fw_id = Integer.parseInt(token);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "\"" + token + "\" is not valid firmware id value -> skip.");
                            sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_is_not_a_number), asset_file));
                            continue;
                        }
                    } else {
                        Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware id value -> skip.");
                        sb.append(String.format(context.getString(R.string.id_value_in_fw_filename_not_found), asset_file));
                        continue;
                    }

                    int fw_version;
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        if (!"v".equals(token)) {
                            Log.w(TAG, "firmaware version not found -> skip.");
                            sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), asset_file));
                        } else {
                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                try {
                                    fw_version = Integer.parseInt(token);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "\"" + token + "\" is not valid firmware version value -> skip.");
                                    sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_is_not_a_number), asset_file));
                                    continue;
                                }
                            } else {
                                Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware version value -> skip.");
                                sb.append(String.format(context.getString(R.string.version_value_in_fw_filename_not_found), asset_file));
                                continue;
                            }

                            int psbid;
                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                if (!"pcbid".equals(token)) {
                                    Log.w(TAG, "pcbid not found -> skip.");
                                    sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), asset_file));
                                } else {
                                    if (st.hasMoreTokens()) {
                                        token = st.nextToken();
                                        try {
                                            psbid = Integer.parseInt(token);
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, "\"" + token + "\" is not valid pcbid value -> skip.");
                                            sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_a_number), asset_file));
                                            continue;
                                        }
                                    } else {
                                        Log.e(TAG, "filename\"" + asset_file + "\" ends before pcbid value -> skip.");
                                        sb.append(String.format(context.getString(R.string.pcbid_value_in_fw_filename_is_not_found), asset_file));
                                        continue;
                                    }

                                    int cpuid;
                                    if (st.hasMoreTokens()) {
                                        token = st.nextToken();
                                        if (!"cpuid".equals(token)) {
                                            Log.w(TAG, "cpuid not found -> skip.");
                                            sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), asset_file));
                                        } else {
                                            if (st.hasMoreTokens()) {
                                                token = st.nextToken();
                                                try {
                                                    cpuid = Integer.parseInt(token);
                                                } catch (NumberFormatException e) {
                                                    Log.e(TAG, "\"" + token + "\" is not valid cpuid value -> skip.");
                                                    sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_is_not_a_number), asset_file));
                                                    continue;
                                                }
                                            } else {
                                                Log.e(TAG, "filename\"" + asset_file + "\" ends before cpuid value -> skip.");
                                                sb.append(String.format(context.getString(R.string.cpuid_value_in_fw_filename_not_found), asset_file));
                                                continue;
                                            }

                                            // A new array per asset, because the FirmwareEntry
                                            // keeps this reference as its digest.
                                            byte[] digest = new byte[32]; // 256 Bit
                                            if (st.hasMoreTokens()) {
                                                token = st.nextToken();
                                                if (!"sha".equals(token)) {
                                                    Log.w(TAG, "sha not found -> skip.");
                                                    sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), asset_file));
                                                } else {
                                                    if (st.hasMoreTokens()) {
                                                        token = st.nextToken();
                                                        if(token.length() == 64) { // (32Bytes * 2)
                                                            Log.d(TAG, "sha:" + token);
                                                            String hex = "";
                                                            try {
                                                                for(int i = 0; i < digest.length; i++) {
                                                                    hex = token.substring(i * 2, (i + 1) * 2);
                                                                    digest[i] = (byte)Short.parseShort(hex, 16);
                                                                }
                                                            } catch (NumberFormatException e) {
                                                                Log.e(TAG, "\"" + hex + "\" is not valid hex value -> skip.");
                                                                sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_not_hex_charsequence), asset_file, hex));
                                                                continue;
                                                            }
                                                        }else {
                                                            Log.e(TAG, "\"" + token + "\" is not valid sha value becose of size != 64 -> skip.");
                                                            sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_have_false_length), asset_file, token.length()));
                                                            continue;
                                                        }
                                                    } else {
                                                        Log.e(TAG, "filename\"" + asset_file + "\" ends before sha value -> skip.");
                                                        sb.append(String.format(context.getString(R.string.sha_value_in_fw_filename_not_found), asset_file));
                                                        continue;
                                                    }

                                                    try {
                                                        // The stream is opened with the "firmware/" prefix,
                                                        // since AssetManager paths are relative to the
                                                        // assets root. That prefixed path is also the one
                                                        // stored in the entry.
                                                        InputStream in = asset_manager.open("firmware/" +asset_file);

                                                        if (in.available() > 0) {
                                                            int buf_len = in.available();
                                                            byte[] buffer = new byte[buf_len];
                                                            int bytes_readed = in.read(buffer);
                                                            if(bytes_readed == buf_len) {
                                                                // Only a complete single read adds an entry. A short
                                                                // read or an empty asset adds a report line but no
                                                                // entry.
                                                                all_firmwares.add(new FirmwareEntry(psbid, cpuid, fw_type, fw_id, fw_version, "firmware/" + asset_file, buffer, digest));
                                                                Log.d(TAG, "firmware/" + asset_file + " fw_type: " + fw_type + " fw_id: " + fw_id + " fw_version: " + fw_version + " psbid: " + psbid + " cpuid: " + cpuid + " sha: " + ByteUtils.byteArrayToHexString(digest, " ", false) + " added.");
                                                                sb.append(asset_file).append(" hinzugefügt.\n\n");
                                                            } else {
                                                                Log.e(TAG, asset_file + " readed length " + bytes_readed + " != file length " + buf_len + " -> skipped as FW-File.");
                                                                sb.append(String.format(context.getString(R.string.readed_datalength_is_others_then_filelength), asset_file, bytes_readed, buf_len));
                                                            }
                                                        } else {
                                                            Log.e(TAG, asset_file + " length is 0 -> skipped as FW-File.");
                                                            sb.append(String.format(context.getString(R.string.fw_file_ignored_becose_of_length_null), asset_file));
                                                        }
                                                        in.close();
                                                    } catch (Exception e) {
                                                        StringWriter string_writer = new StringWriter();
                                                        e.printStackTrace(new PrintWriter(string_writer));
                                                        Log.e(TAG, string_writer.toString());
                                                        sb.append(context.getString(R.string.an_error_is_occured)).append(string_writer);
                                                    }
                                                }
                                            } else {
                                                Log.e(TAG, "filename\"" + asset_file + "\" ends before sha -> skip.");
                                                sb.append(String.format(context.getString(R.string.identifier_sha_in_fw_filename_not_found), asset_file));
                                                continue;
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "filename\"" + asset_file + "\" ends before cpuid -> skip.");
                                        sb.append(String.format(context.getString(R.string.identifier_cpuid_in_fw_filename_not_found), asset_file));
                                        continue;
                                    }
                                }
                            } else {
                                Log.e(TAG, "filename\"" + asset_file + "\" ends before pcbid -> skip.");
                                sb.append(String.format(context.getString(R.string.identifier_pcbid_in_fw_filename_not_found), asset_file));
                                continue;
                            }
                        }
                    } else {
                        Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware version -> skip.");
                        sb.append(String.format(context.getString(R.string.identifier_version_in_fw_filename_not_found), asset_file));
                        continue;
                    }
                }
            } else {
                Log.e(TAG, "filename\"" + asset_file + "\" ends before firmware id -> skip.");
                sb.append(String.format(context.getString(R.string.identifier_id_in_fw_filename_not_found), asset_file));
                continue;
            }

        }

        // Shows the combined report of successes and failures for all assets in one long Toast.
        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
    }


    /**
     * Returns the "firmware" folder inside the last external media directory that sits on emulated
     * storage, or null. mute=true suppresses the Toasts. The numbers in the Toast mean: 1, no
     * media directories at all; 2, none on emulated storage; 3, the folder is missing. Only
     * existence is checked, so a plain file named "firmware" would be returned, and listFiles on
     * it later gives null, which callers treat as "no files".
     */
    public static File get_firmware_dir(Context context, boolean mute) {
        File firmware = null;

        // Use the external media dirs for ufb files copied into them.
        File[] external_dirs = context.getExternalMediaDirs();

        // Only logs; the null case is handled below.
        Log.d(TAG, "§§§§§§§§§§ external_dirs.length = " + (external_dirs == null ? "null" : external_dirs.length));

        // A null array and an empty array are both treated as "no external storage" and return
        // null.
        if((external_dirs) != null && (external_dirs.length != 0)) {
            // use only the directory on emulated storage (the last one found):
            File emulated = null;
            // Null entries, which stand for a storage volume that is currently unavailable, are
            // skipped. The loop does not stop at the first emulated directory, so when more than
            // one matches, the last one in array order wins.
            for(int d=0;d<external_dirs.length;d++) {
                Log.d(TAG, "§§§§§§§§§§ external_dirs[" + d + "]=\"" + external_dirs[d] + "\"");
                if(external_dirs[d] != null) {
                    Log.d(TAG, "§§§§§§§§§§ isExternalStorageEmulated=" + Environment.isExternalStorageEmulated(external_dirs[d]));
                    Log.d(TAG, "§§§§§§§§§§ isExternalStorageRemovable=" + Environment.isExternalStorageRemovable(external_dirs[d]));
                    if (Environment.isExternalStorageEmulated(external_dirs[d])) {
                        emulated = external_dirs[d];
                    }
                }
            }
            if(emulated == null) {
                Log.d(TAG, "external dir is null -> cancel.");
                if(!mute) {
                    Toast.makeText(context, String.format(context.getString(R.string.firmware_path_not_found), 2), Toast.LENGTH_LONG).show();
                }
                return null;
            }

            // The folder is never created here; it must already exist.
            firmware = new File(emulated, "firmware");
            if (!firmware.exists()) {
                Log.d(TAG, "firmware directory not found -> cancel.");
                if(!mute) {
                    Toast.makeText(context, String.format(context.getString(R.string.firmware_path_not_found), 3), Toast.LENGTH_LONG).show();
                }
                return null;
            }
        } else {
            Log.d(TAG, "external_dirs is empty -> cancel.");
            if(!mute) {
                Toast.makeText(context, String.format(context.getString(R.string.firmware_path_not_found), 1), Toast.LENGTH_LONG).show();
            }
            return null;
        }

        return firmware;
    }


    /**
     * Recursive-function to list all directories and files of directories with log.
     *
     * @param directory the directory to start with
     * @param layer the nesting depth, used for the indentation of the log output
     *
     */
    public static void list_files(File directory, int layer){
        // listFiles returns null for a path that is not a directory or cannot be read, and that
        // case is logged as 0 files. The method only logs and returns nothing.
        File[] files=directory.listFiles();

        StringBuilder sb = new StringBuilder();
        // Each nesting level adds four spaces, so layer 2 prefixes every line with eight spaces,
        // making the tree shape visible in the log.
        for ( int i = layer; i > 0; i--) sb.append("    ");

        Log.d(TAG, sb + "***** " + (files == null ? 0 : files.length) + " files found: ******");
        if(files != null)
        {
            for(File file1:files)
            {
                Log.d(TAG, sb + file1.getName() + " IsFile:" + file1.isFile() + " IsDir:" + file1.isDirectory() + " IsHiden:" + file1.isHidden() + " Size:" + file1.length() + " last modified:" + new Date(file1.lastModified()));
                // Recurses into every subdirectory with layer+1, so the depth of the log matches
                // the depth of the folder tree.
                if(file1.isDirectory()){
                    list_files(file1, layer+1);
                }
            }
        }
        Log.d(TAG, sb + "***** files end *****");
    }


    /**
     * @return the size of the current update firmware job list
     */
    public final int get_current_update_fw_job_list_size() {
        return update_fw_job_list.size();
    }

    /**
     * Checks both bounds itself and throws IllegalArgumentException with the size and index,
     * instead of the IndexOutOfBoundsException that ArrayList.get would throw.
     */
    public FirmwareJob get_job_from_update_fw_job_list(int i) {
        if(i < 0) throw new IllegalArgumentException("index must be >= 0, is " + i);
        if(i >= update_fw_job_list.size()) throw new IllegalArgumentException("index to big, size of update_fw_job_list is " + update_fw_job_list.size() + " and index is " + i);

        return  update_fw_job_list.get(i);
    }

    /**
     * Removing shifts all later jobs down by one index, so a caller removing several jobs by index
     * must go from the highest index down. amount_of_planned_fw_jobs is not lowered.
     */
    public void remove_job_from_update_fw_job_list(int i) {
        if(i < 0) throw new IllegalArgumentException("index must be >= 0, is " + i);
        if(i >= update_fw_job_list.size()) throw new IllegalArgumentException("index to big, size of update_fw_job_list is " + update_fw_job_list.size() + " and index is " + i);

        update_fw_job_list.remove(i);
    }

    /**
     * Appending both queues the job and raises the planned count. A job added after transfer_start
     * has already computed current_fw_files_size is not part of that total.
     */
    public void add_job_to_list(FirmwareJob firmware_job) {
        update_fw_job_list.add(firmware_job);
        amount_of_planned_fw_jobs++;
    }

    /**
     * Start the listening on transfer data state.
     *
     * @param new_xfer_id The transfer ID to listen for.
     */
    public void set_xfer_id(int new_xfer_id) {
        // Adds the last byte count that update_state polled for the previous id to the running
        // total, then starts counting the new id from zero. For example, if the last poll of one
        // file saw 1000 bytes, setting the next id makes sended_files_bytes_count 1000. Setting
        // the same id twice adds 0 the second time, because current_file_bytes_sended was already
        // reset.
        Log.d(TAG, "set_xfer_id() old xfer_id = " + xfer_id + " new xfer_id = " + new_xfer_id);

        // sicherung des bisherigen transfers:
        sended_files_bytes_count += current_file_bytes_sended;
        current_file_bytes_sended = 0;

        // neuen startwert setzen:
        xfer_id = new_xfer_id;
    }

    /**
     * Returns every transfer field to its starting value, which also makes update_state a no-op
     * until transfer_start runs again. all_firmwares is deliberately left as it is, so firmware
     * does not have to be reloaded between runs.
     */
    public void reset() {
        // clear:
        update_fw_job_list.clear();
        failed_fw_update_jobs.clear();

        amount_of_planned_fw_jobs = 0;
        current_fw_files_size = 0;
        fw_transfer_startet_on_in_ms = 0L;
        last_message_sended_on_in_ms = 0L;
        xfer_id = -1;
        sended_files_bytes_count = 0;
        current_file_bytes_sended = 0;
        fw_jobs_created = false;
        device_to_check_after_update = null;
        transfer_complete = false;
    }

    /**
     * Sums the data length of every queued job into current_fw_files_size and records the start
     * time. Both happen only on the first call that finds them still zero. For example, jobs of
     * 1000 and 3000 bytes give 4000. A second call keeps the 4000 and the original start time.
     * With an empty job list neither value is set, so update_state stays inactive.
     */
    public void transfer_start() {
        boolean file_size_calculate = false;

        // get the summ of all files sizes only by first run:
        if(current_fw_files_size == 0) {
            file_size_calculate = true;
        }

        // Assumes every job has an entry with non-null file data; the length is read directly.
        for (int i = 0; i < update_fw_job_list.size(); i++) {
            FirmwareJob fw_job = update_fw_job_list.get(i);

            if(file_size_calculate) {
                current_fw_files_size += fw_job.get_fw_entry().get_file_data().length;
            }

            // get time only by first run:
            if(fw_transfer_startet_on_in_ms == 0L){
                // Setting the timestamp inside the loop means it is set only when at least one job
                // exists. The zero check keeps the first start time across repeated calls.
                fw_transfer_startet_on_in_ms = Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    /**
     * Polls the transfer status of xfer_id and turns it into overall progress across all queued
     * files. It does nothing unless transfer_start has run, completion has not yet been reached,
     * an id has been set and the total size is known. It should be called repeatedly, for example
     * from a timer. Both listener calls run on the calling thread before the method returns.
     */
    public void update_state(StpCwrapper stp_wrapper, FwUpdateStateListener a_fw_update_state_listener) {

        if(fw_transfer_startet_on_in_ms == 0L) return; // only if the transfer was started
        if(transfer_complete) return;

        if(xfer_id < 0) {
            Log.w(TAG, "WARNING: update_state() xfer_id = " + xfer_id);
            return;
        }
        Log.d(TAG, "update_state() before:" + this);

        // Single-element arrays act as output parameters that stpw_xfer_stat fills in. xfer_stat
        // is read back but not used below.
        int[] xfer_stat = new int[]{0};
        int[] bytes_transfered = new int[]{0};

        if(current_fw_files_size == 0) {
            // avoid division by zero below:
            Log.w(TAG, "WARNING: update_state() -> current_fw_files_size == 0 -> skip update state.");
            return;
        }

        // A non-zero result leaves every field unchanged, so a failed poll neither moves progress
        // forward nor counts as completion.
        int result = stp_wrapper.stpw_xfer_stat(xfer_id, xfer_stat, bytes_transfered);
        if(result != 0) {
            Log.w(TAG, "WARNING: update_state() -> stpw_xfer_stat() returns " + result);
            return;
        }

        // The reported count is cumulative for this id, so it replaces the stored value.
        // set_xfer_id later adds this last value to the running total.
        current_file_bytes_sended = bytes_transfered[0];
        int file_bytes_already_progressed = sended_files_bytes_count + current_file_bytes_sended;
        // Integer percentage of all bytes done. For example, 1000 of 4000 bytes gives (1000 * 100)
        // / 4000 = 25. Integer division rounds down, so the listener sees 100 only when every byte
        // is done.
        int progress_in_percent = (file_bytes_already_progressed * 100) / current_fw_files_size;
        long now = Calendar.getInstance().getTimeInMillis();

        // Elapsed time since transfer_start, measured with its own clock read just after now.
        long elapsed_time = Calendar.getInstance().getTimeInMillis() - fw_transfer_startet_on_in_ms;
        Log.d(TAG, "elapsed_time = " + (elapsed_time / 1000.0) + " Sec.");
        // Returning here also means no progress callback is sent while the count is still 0.
        if(file_bytes_already_progressed == 0) return; // nothing sent yet, no estimate possible
        // Remaining time scales the elapsed time by the ratio of remaining bytes to bytes already
        // sent. For example, 2000 ms elapsed with 1000 of 4000 bytes done gives 2000 * 3000 / 1000
        // = 6000 ms. If more bytes are reported than the total, the result is negative.
        long time_left = (elapsed_time * (current_fw_files_size - file_bytes_already_progressed)) / file_bytes_already_progressed;
        Log.d(TAG, "time_left = " + (time_left / 1000.0) + " Sec.");

        Log.d(TAG, "update_state() after: " + this);

        // Limits progress callbacks to one every 500 ms, so frequent polling does not flood the
        // listener; polls in between only update the fields.
        if(now - last_message_sended_on_in_ms > 500L) {
            last_message_sended_on_in_ms = now;
            // The cast applies before the division, so the milliseconds are narrowed to int first
            // and then divided by 1000; 6000 ms becomes 6 seconds, with the fraction dropped.
            a_fw_update_state_listener.fw_update_transfer_state_changed(progress_in_percent, (int) time_left / 1000);
        }
        // The completion check runs whatever the throttle decided, so the final notice is never
        // lost. Setting the flag first keeps later polls from sending it again.
        if(file_bytes_already_progressed >= current_fw_files_size) {
            transfer_complete = true;
            a_fw_update_state_listener.fw_update_files_transmitted();
        }
    }


    // ToString for easier log output:
    @Override
    public String toString() {
        // Includes the full firmware and job lists and the device object, so this text is as long
        // as their own toString output. update_state logs it on every poll.
        return "FwUpdateManager{" +
               "all_firmwares=" + all_firmwares +
               ", update_fw_job_list=" + update_fw_job_list +
               ", failed_fw_update_jobs=" + failed_fw_update_jobs +
               ", amount_of_fw_jobs=" + amount_of_planned_fw_jobs +
               ", current_fw_files_size=" + current_fw_files_size +
               ", fw_transfer_startet_on_in_ms=" + fw_transfer_startet_on_in_ms +
               ", last_message_sended_on_in_ms=" + last_message_sended_on_in_ms +
               ", xfer_id=" + xfer_id +
               ", current_file_bytes_sended=" + current_file_bytes_sended +
               ", sended_files_bytes_count=" + sended_files_bytes_count +
               ", device_to_check_after_update=" + device_to_check_after_update +
               ", transfer_complete=" + transfer_complete +
               '}';
    }

    /**
     * Callback target for update_state. Both methods are called on whatever thread calls
     * update_state, so an implementation that updates UI must switch threads itself if polling
     * happens in the background.
     */
    public interface FwUpdateStateListener {
        /**
         * Receives the 0-100 progress and the whole seconds estimated to remain, at most once per
         * 500 ms.
         */
        void fw_update_transfer_state_changed(int progress_in_percent, int time_left_in_sec);

        /**
         * Called once per run when the summed bytes reach the total from transfer_start.
         */
        void fw_update_files_transmitted();
    }

    /**
     * Returns the live internal list rather than a copy, so changes the caller makes are seen by
     * this manager, and the next load_fw_entrys call clears the list the caller is holding.
     */
    public final ArrayList<FirmwareEntry> get_all_firmwares() {
        return all_firmwares;
    }

    /**
     * Counts every job added since reset, including jobs removed since then.
     */
    public int get_amount_of_planned_fw_jobs() {
        return amount_of_planned_fw_jobs;
    }

    public I_DeviceInfo get_device_to_check_after_update() {
        return device_to_check_after_update;
    }

    /**
     * The live internal list; reset empties the same object the caller may be holding.
     */
    public final ArrayList<FirmwareJob> get_failed_fw_update_jobs() {
        return failed_fw_update_jobs;
    }

    public boolean fw_jobs_created() {
        return fw_jobs_created;
    }


    /**
     * Only stores the flag; nothing else in this class reacts to it.
     */
    public void set_fw_jobs_created(boolean fw_job_created) {
        this.fw_jobs_created = fw_job_created;
    }

    /**
     * Only stores the reference for later retrieval; reset sets it back to null.
     */
    public void set_device_to_check_after_update(I_DeviceInfo stp_device) {
        this.device_to_check_after_update = stp_device;
    }
}
