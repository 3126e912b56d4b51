/*
 * Collects a lock's hardware and CPU information step by step and stores it through a content
 * provider. The constructor queues a hardware-info request; the caller fetches the serialized job
 * with get_job, sends it, and passes each answer to set_hwinfo or set_cpu_info. After each answer
 * prepare_job picks the next hardware entry whose CPU info is still missing and queues a CPU-info
 * request for it, or moves to NOTHING_TO_DO. In that state everything is written to the database
 * and older requests for the lock are deleted. info_need_update decides whether collecting is due,
 * and create_firmware_jobs compares the collected versions with the known firmware to queue
 * updates.
 */
package com.zenlelio.app.a1.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.zenlelio.app.a1.service.sap.SapCpuInfo;
import com.zenlelio.app.a1.service.sap.SapHwInfo;
import com.zenlelio.app.a1.service.sap.request.SapRequestCpuInfo;
import com.zenlelio.app.a1.service.sap.request.SapRequestHardwareInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseJobDefinition;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class HwInfoManager {
    private static final String TAG = HwInfoManager.class.getSimpleName ();

    private final Context context;
    private final long mandant_id;
    private final long lock_id;

    /**
     * The hardware entry that the last CPU-info request was built for; set_cpu_info attaches its
     * answer to this entry.
     */
    private SapHwInfo current_hw_info;
    private ArrayList<SapHwInfo> hw_info;
    /**
     * One of NOTHING_TO_DO, WAIT_FOR_HW_INFO or WAIT_FOR_CPU_INFO; it starts at WAIT_FOR_HW_INFO.
     */
    private int current_state;
    /**
     * Serialized request handed out by get_job; null once nothing is left to ask.
     */
    private byte[] current_job;
    private final int hardware_info_job_id;
    private final int cpu_info_job_id;

    public static final int NOTHING_TO_DO = 0;
    public static final int WAIT_FOR_HW_INFO = 1;
    public static final int WAIT_FOR_CPU_INFO = 2;

    /**
     * Reads the newest stored request for the lock and returns true when that row asks for an
     * extra request, when there is no row or no cursor, or when the row is more than 10 days old.
     */
    public static boolean info_need_update (Context context, long mandant_id, long lock_id) {
        boolean need_update = false;

        int own_pid = android.os.Process.myPid();
        int calling_pid = Binder.getCallingPid ();
        long calling_identity = 0;
        boolean restore_calling_identity = false;
        // When the call arrives through Binder from another process or uid, the calling identity
        // is cleared so the provider query runs under this app's identity; it is restored right
        // after the cursor is closed.
        if ((own_pid != calling_pid) || (android.os.Process.myUid () != Binder.getCallingUid ())) {
            // calling from outside our process
            calling_identity = Binder.clearCallingIdentity ();
            restore_calling_identity = true;
        }

        long last_requested_on = 0;

        String[] projection = { "need_extra_request", "requested_on" };
        Uri uri = UriCon.getLockHwInfoRequestUri (mandant_id, lock_id);
        ContentResolver resolver = context.getContentResolver ();
        // Sorted newest first, so moveToFirst reads the latest request.
        Cursor cursor = resolver.query (uri, projection, null, null, "requested_on DESC");
        if (cursor != null) {
            if (cursor.moveToFirst ()) {
                need_update = cursor.getInt (cursor.getColumnIndexOrThrow ("need_extra_request")) != 0;
                last_requested_on = cursor.getLong (cursor.getColumnIndexOrThrow ("requested_on"));
                Log.d (TAG, "info_need_update() need_update = " + need_update + " last_requested_on = " + ByteUtils.utc_ms_to_local_date (last_requested_on));
            } else {
                Log.d (TAG, "info_need_update() cursor is empty.");
                need_update = true;
            }
            if (!cursor.isClosed ()) {
                cursor.close ();
            }
        } else {
            need_update = true;
        }
        if (restore_calling_identity) {
            Binder.restoreCallingIdentity (calling_identity);
        }

        // ask again every 10 days
        if (ByteUtils.local_date_to_utc_ms (Calendar.getInstance ().getTime ()) - last_requested_on > 10L * 24L * 60L * 60L * 1000L) {
            need_update = true;
        }

        Log.d (TAG, "info_need_update() need_update = " + need_update);
        return need_update;
    }

    public HwInfoManager (Context context, long mandant_id, long lock_id, int hardware_info_job_id, int cpu_info_job_id) {
        Log.d (TAG, "HwInfoManager() mandant_id = " + mandant_id + " lock_id = " + lock_id);
        this.context = context;
        this.mandant_id = mandant_id;
        this.lock_id = lock_id;
        this.hardware_info_job_id = hardware_info_job_id;
        this.cpu_info_job_id = cpu_info_job_id;
        hw_info = null;
        current_state = WAIT_FOR_HW_INFO;
        // The hardware-info job is ready at once, so get_job can be called right after
        // construction, before any answer arrives.
        current_job = new SapResponseJobDefinition (hardware_info_job_id, (new SapRequestHardwareInfo ()).serialize ()).serialize ();
    }

    /**
     * Returns the next serialized request or null and moves current_state along. While hardware
     * info is awaited and none has arrived yet, it repeats the hardware request.
     */
    private byte[] prepare_job () {
        Log.d (TAG, "prepare_job() current_state = " + current_state);

        if (current_state == NOTHING_TO_DO) {
            return null;
        }

        if ((current_state == WAIT_FOR_HW_INFO) && (hw_info == null)) {
            return (new SapResponseJobDefinition (hardware_info_job_id, (new SapRequestHardwareInfo ()).serialize ())).serialize ();
        }

        // Walks the entries from last to first and takes the first one that has cpu_id and cpu_uid
        // but no CPU info yet; it becomes current_hw_info and the state becomes WAIT_FOR_CPU_INFO.
        // Example: with three entries where only index 0 lacks CPU info, indexes 2 and 1 are
        // skipped and index 0 is requested.
        for (int i = hw_info.size () - 1; i > -1; --i) {
            SapHwInfo current_entry = hw_info.get (i);
            if ((current_entry.get_cpu_info () == null) && (current_entry.get_cpu_id () != null) && (current_entry.get_cpu_uid () != null)) {
                if (current_entry.get_cpu_info () == null) {
                    Log.d (TAG, "prepare_job() current_state change from " + current_state + " to " + WAIT_FOR_CPU_INFO);
                    current_state = WAIT_FOR_CPU_INFO;
                    current_hw_info = current_entry;
                    return (new SapResponseJobDefinition (cpu_info_job_id, (new SapRequestCpuInfo (current_entry.get_cpu_id (), current_entry.get_cpu_uid ())).serialize ())).serialize ();
                }
            }
        }

        // No entry needs a CPU request, so collecting is complete.
        if (current_state != NOTHING_TO_DO) {
            Log.d (TAG, "prepare_job() current_state change from " + current_state + " to " + NOTHING_TO_DO);
            current_state = NOTHING_TO_DO;
        }

        return null;
    }

    /**
     * A null list ends collecting at once with no job; otherwise prepare_job chooses the next
     * request. In both cases reaching NOTHING_TO_DO writes everything to the database and drops
     * older requests.
     */
    public void set_hwinfo (ArrayList<SapHwInfo> info) {
        Log.d (TAG, "set_hwinfo() hw_info = " + info);
        hw_info = info;
        if (hw_info == null) {
            current_state = NOTHING_TO_DO;
            current_job = null;
        } else {
            current_job = prepare_job ();
        }

        if (current_state == NOTHING_TO_DO) {
            store_to_db (true);
        }
    }

    public void set_cpu_info (ArrayList<SapCpuInfo> info) {
        Log.d (TAG, "set_cpu_info() info = " + info);
        // Without a pending CPU request the answer is ignored, and only the check for storing
        // below runs.
        if (current_hw_info != null) {
            current_hw_info.set_cpu_info (info);
            current_job = prepare_job ();
        }

        if (current_state == NOTHING_TO_DO) {
            store_to_db (true);
        }
    }

    /**
     * Inserts one request row for the lock, then one row per hardware entry keyed by that
     * request's id, then one row per CPU entry keyed by each hardware row's id. With cleanup,
     * every other request row of the lock is deleted afterwards.
     */
    private void store_to_db (boolean cleanup) {
        Log.d (TAG, "store_to_db() delete_old_entries = " + cleanup);

        // A zero id leaves nothing to key the rows to, so nothing is written or deleted.
        if (mandant_id == 0) {
            Log.d (TAG, "mandant_id is 0 -> skip store to DB.");
            return;
        }

        if (lock_id == 0) {
            Log.d (TAG, "lock_id is 0 -> skip store to DB.");
            return;
        }

        long calling_identity = 0;
        boolean restore_calling_identity = false;
        if ((android.os.Process.myPid () != Binder.getCallingPid ()) || (android.os.Process.myUid () != Binder.getCallingUid ())) {
            // calling from outside our process
            calling_identity = Binder.clearCallingIdentity ();
            restore_calling_identity = true;
        }

        Uri lock_requests_uri = UriCon.getLockHwInfoRequestUri (mandant_id, lock_id);
        Log.d (TAG, "store_to_db() uri = " + lock_requests_uri);

        ContentValues values = new ContentValues ();

        values.put ("lock_id", lock_id);
        // info_need_update later reads requested_on for its 10-day check; need_extra_request false
        // means no extra request is due.
        values.put ("requested_on", ByteUtils.local_date_to_utc_ms (Calendar.getInstance ().getTime ()));
        values.put ("need_extra_request", false);

        // stays 0 unless the new request was stored
        long request_id = 0;

        Uri new_request_uri = context.getContentResolver ().insert (lock_requests_uri, values);
        Log.d (TAG, "store_to_db() ret_uri = " + new_request_uri);
        // The provider returns the new row's URI, and its last path segment is parsed as the
        // numeric row id that keys the child rows.
        if ((new_request_uri != null) && (new_request_uri.getLastPathSegment () != null)) {
            request_id = Long.parseLong (new_request_uri.getLastPathSegment ());
            if ((hw_info != null) && (hw_info.size () > 0)) {
                Uri hw_info_uri = UriCon.getLockHwInfoUri (mandant_id, request_id);
                Log.d (TAG, "store_to_db() uri = " + hw_info_uri);

                for (int i = 0; i < hw_info.size (); ++i) {
                    SapHwInfo current = hw_info.get (i);

                    // The same ContentValues object is reused for every insert, so it is cleared
                    // first to drop the previous row's columns.
                    values.clear ();
                    values.put ("request_id", request_id);
                    values.put ("assembly_variant_id", current.get_assembly_variant_id ());
                    values.put ("pcb_id", current.get_pcb_id ());
                    values.put ("pcb_uid", current.get_pcb_uid ());
                    values.put ("pcb_assembly_variant_id", current.get_pcb_assembly_variant_id ());
                    values.put ("pcb_assembly_process_id", current.get_pcb_assembly_process_id ());
                    values.put ("assembly_batch_id", current.get_assembly_batch_id ());
                    values.put ("assembly_manufacturer_id", current.get_assembly_manufacturer_id ());
                    values.put ("cpu_id", current.get_cpu_id ());
                    values.put ("cpu_uid", current.get_cpu_uid ());

                    Uri hw_info_new_uri = context.getContentResolver ().insert (hw_info_uri, values);
                    Log.d (TAG, "store_to_db() ret_uri = " + hw_info_new_uri);

                    // CPU rows are written only when the hardware row was inserted and the entry
                    // has CPU info.
                    if ((hw_info_new_uri != null) && (hw_info_new_uri.getLastPathSegment () != null)) {
                        ArrayList<SapCpuInfo> cpu_info = current.get_cpu_info ();
                        if ((cpu_info != null) && (cpu_info.size () > 0)) {
                            long hw_info_db_id = Long.parseLong (hw_info_new_uri.getLastPathSegment ());

                            Uri cpu_info_uri = UriCon.getLockCpuInfoUri (mandant_id, hw_info_db_id);
                            Log.d (TAG, "store_to_db() uri = " + cpu_info_uri);

                            for (int j = 0; j < cpu_info.size (); ++j) {
                                SapCpuInfo current_cpu = cpu_info.get (j);

                                values.clear ();
                                values.put ("hw_info_id", hw_info_db_id);
                                values.put ("firmware_type", current_cpu.get_firmware_type ());
                                values.put ("firmware_id", current_cpu.get_firmware_id ());
                                values.put ("firmaware_version", current_cpu.get_firmware_version ());

                                Uri cpu_info_new_uri = context.getContentResolver ().insert (cpu_info_uri, values);
                                Log.d (TAG, "store_to_db() ret_uri = " + cpu_info_new_uri);
                            }
                        }
                    }
                }
            }
        }

        // Keeps only the request row just inserted. If that insert did not return an id,
        // request_id is 0 and every request row of the lock with a non-zero _id is removed.
        if (cleanup) {
            int cnt_delete = context.getContentResolver ().delete (lock_requests_uri, "lock_id=? AND _id!=?",
                                                                   new String [] { String.valueOf (lock_id),
                                                                                   String.valueOf (request_id) });


            Log.d (TAG, String.format (Locale.getDefault (), "%d old HW_Info %s for lock with id = %d found and deleted.",
                                       cnt_delete,
                                       cnt_delete == 1 ? "entry" : "entries",
                                       lock_id));
        }

        // The identity is restored only on this path; the early returns for zero ids happen before
        // it was cleared.
        if (restore_calling_identity) {
            Binder.restoreCallingIdentity (calling_identity);
        }
    }

    /**
     * Queues a FirmwareJob for each combination of hardware entry, CPU entry and firmware entry
     * that match on pcb_id, cpu_id, firmware type and firmware id and where the firmware's version
     * is higher. Returns how many were queued, and on every return path marks the jobs as created
     * on the manager, even when there was nothing to compare.
     */
    public int create_firmware_jobs (FwUpdateManager firmware_manager) {
        Log.d (TAG, "create_firmware_jobs()");
        int cnt_created = 0;
        FirmwareEntry fw_entry;

        if (firmware_manager.get_all_firmwares ().size () == 0) {
            firmware_manager.set_fw_jobs_created (true);
            Log.d (TAG, "create_firmware_jobs() all_firmwares().size() is 0 -> no jobs created.");
            return cnt_created;
        }

        if (hw_info == null) {
            firmware_manager.set_fw_jobs_created (true);
            Log.d (TAG, "create_firmware_jobs() hw_info.size() is 0 -> no jobs created.");
            return cnt_created;
        }

        if (hw_info.size () == 0) {
            firmware_manager.set_fw_jobs_created (true);
            Log.d (TAG, "create_firmware_jobs() hw_info.size() is 0 -> no jobs created.");
            return cnt_created;
        }

        for (int i = 0; i < hw_info.size (); ++i) {
            SapHwInfo current_hw = hw_info.get (i);
            ArrayList<SapCpuInfo> cpu_info = current_hw.get_cpu_info ();
            if ((cpu_info == null) || (cpu_info.size () == 0)) {
                continue;
            }
            for (int j = 0; j < cpu_info.size (); ++j) {
                SapCpuInfo current_cpu = cpu_info.get (j);
                for (int k = 0; k < firmware_manager.get_all_firmwares ().size (); ++k) {
                    fw_entry = firmware_manager.get_all_firmwares ().get (k);
                    // Objects.equals is used because the hardware entry's cpu_id can be null
                    // (prepare_job checks it for null); a null here never matches.
                    if ((fw_entry.get_pcb_id () == current_hw.get_pcb_id ()) && (Objects.equals (fw_entry.get_cpu_id (), current_hw.get_cpu_id ()))) {
                        if (fw_entry.get_firmware_type () == current_cpu.get_firmware_type ()) {
                            if (fw_entry.get_firmware_id () == current_cpu.get_firmware_id ()) {
                                // Only a strictly newer version creates a job: firmware version 5
                                // against a reported 4 does, and 5 against 5 does not.
                                if (fw_entry.get_firmaware_version () > current_cpu.get_firmware_version ()) {
                                    // update is required !
                                    if (current_hw.get_cpu_uid () != null) {
                                        firmware_manager.add_job_to_list (new FirmwareJob (fw_entry, current_hw.get_cpu_uid ()));
                                        ++cnt_created;
                                    } else {
                                        Log.e (TAG, "create_firmware_jobs() current_hw_info.get_cpu_uid() is NULL.");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        firmware_manager.set_fw_jobs_created (true);
        Log.d (TAG, "create_firmware_jobs() " + cnt_created + " job(s) created.");

        return cnt_created;
    }

    /**
     * 0 before any hardware info has arrived, or after set_hwinfo got null.
     */
    public int get_amount_hw_infos () {
        return hw_info == null ? 0 : hw_info.size ();
    }

    /**
     * Set by the constructor and after each answer; null when nothing is left to ask.
     */
    public byte[] get_job () {
        return current_job;
    }
}
