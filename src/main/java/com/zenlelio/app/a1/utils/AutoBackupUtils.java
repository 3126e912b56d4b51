/*
 * Schedules a daily wake-up broadcast to AutoBackupAlarmReceiver and makes one backup per call.
 * set_autobackup_timer replaces any earlier alarm built from the same intent. make_autobackup
 * picks an external media directory and creates a uniquely named backup file with a .txt log
 * beside it. It then queries UriCon's backup-create URI with the stored password and the file URI,
 * writes the returned message to the log, and deletes the oldest backups above a configured limit.
 * The private compare orders files newest first for that pruning; nothing is kept between calls
 * except the files on disk and the alarm registration.
 */
package com.zenlelio.app.a1.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.zenlelio.app.a1.AutoBackupAlarmReceiver;
import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

/**
 * @noinspection ConstantConditions,ResultOfMethodCallIgnored,SimplifiableIfStatement,IOStreamConstructor,ImplicitArrayToString
 */
public class AutoBackupUtils {

    private static final String TAG = AutoBackupUtils.class.getSimpleName();

    /**
     * Cancels an existing matching alarm before registering the new one, so repeated calls leave
     * one daily alarm instead of stacking several. Returns without scheduling when the alarm
     * service is unavailable.
     */
    public static void set_autobackup_timer(Context context) {
        Log.d(TAG, "set_autobackup_timer() entry.");
        AlarmManager alarm_mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm_mgr == null){
            Log.e(TAG, "set_autobackup_timer() alarm_mgr is NULL");
            return;
        }

        Intent alarm_intent = new Intent(context, AutoBackupAlarmReceiver.class);
        // The custom data URI and the action make this intent match only its own earlier copies
        // under Intent.filterEquals, which is how the FLAG_NO_CREATE lookup below finds the
        // previous alarm.
        alarm_intent.setData(Uri.parse("custom://"+ context.getString(R.string.auto_backup_alarm_id)));
        alarm_intent.setAction(context.getString(R.string.auto_backup_alarm_id));

        int flags;
        // FLAG_IMMUTABLE exists only from API 23, hence the version gate. FLAG_NO_CREATE makes
        // getBroadcast return null instead of creating a PendingIntent when none matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_NO_CREATE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 0, alarm_intent, flags
        );

        // Both the alarm and the PendingIntent token are cancelled, so the getBroadcast call below
        // builds a fresh one.
        if (pi != null) {
            Log.d(TAG, "set_autobackup_timer() alarm_intent found. -> cancel");
            alarm_mgr.cancel(pi);
            pi.cancel();
        } else {
            Log.d(TAG, "set_autobackup_timer() Alarm intent NOT found.");
        }

        Log.d(TAG, "set_autobackup_timer() create alarm intent.");

        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this request code and intent,
        // refreshing its extras if one already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        pi = PendingIntent.getBroadcast(
                context, 0, alarm_intent, flags
        );

        // Targets 03:30 today in the default time zone; seconds and milliseconds keep their
        // current values. If that time has already passed, AlarmManager delivers the first alarm
        // right away and then repeats about once a day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 30);

        // With inexact repeating the system may batch the alarm, so the actual firing time can
        // drift; RTC_WAKEUP wakes the device for it.
        alarm_mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Reverses the usual order so the later-modified file sorts first. For example, times 200 and
     * 100 give -1 for (200, 100), so a sort puts the newest backup at index 0; equal times give 0.
     */
    private static int compare(File file1, File file2) {
        if (file1.lastModified() < file2.lastModified()) {
            return 1;
        } else {
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Creates a timestamped backup file and a matching .txt log, asks the content provider to fill
     * the backup, then trims old backups. Returns null when no usable directory or file can be
     * made. After createNewFile has succeeded, it returns the file even when the provider reports
     * an error; the file is then already deleted.
     */
    public static File make_autobackup(final Context context) {
        // getExternalMediaDirs returns one entry per storage volume, and an entry can be null when
        // that volume is not currently available; the loop below skips those.
        File[] external_dirs = context.getExternalMediaDirs();
        Log.d(TAG, "§§§§§§§§§§ external_dirs.length = " + (external_dirs == null ? "null" : external_dirs.length));
        if (external_dirs == null || external_dirs.length == 0) {
            Log.d(TAG, "external_dirs is empty -> cancel backup.");
            return null;
        }

        File external_dir = null;
        // The first non-null directory is taken as a fallback, and each non-emulated one overrides
        // it, so the last non-emulated volume wins. For example, [emulated internal, SD card]
        // selects the SD card, and [emulated] alone selects the internal one.
        for (int i = 0; i < external_dirs.length; i++){
            Log.d(TAG, "§§§§§§§§§§ dir["+i+"]=\""+ external_dirs[i] + "\"");
            if (external_dirs[i] != null){
                Log.d(TAG, "§§§§§§§§§§ isExternalStorageEmulated="+ Environment.isExternalStorageEmulated(external_dirs[i]));
                Log.d(TAG, "§§§§§§§§§§ isExternalStorageRemovable="+ Environment.isExternalStorageRemovable(external_dirs[i]));

                if (external_dir == null) {
                    external_dir = external_dirs[i];
                }

                if (! Environment.isExternalStorageEmulated(external_dirs[i]))  {
                    external_dir = external_dirs[i];
                }
            }
        }

        if (external_dir == null) {
            Log.d(TAG, "dir is null -> cancel backup.");
            return null;
        }
        // Creates the backup subdirectory if needed. An existing path that is a plain file aborts
        // the backup rather than being replaced.
        File dir = new File(external_dir, context.getString(R.string.autobackups_directory_name));
        if (!dir.exists()){
            boolean success = dir.mkdirs();
            if(!success){
                Log.d(TAG, "create autobackups directory fails -> cancel backup.");
                return null;
            }
        } else {
            if (!dir.isDirectory()) {
                Log.d(TAG, "autobackups-path isn't a directory -> cancel backup.");
                return null;
            }
        }

        // Both names share one timestamp base, so a backup and its log can be paired later by
        // swapping the extension, as the pruning loop does.
        String ts = (new SimpleDateFormat(context.getString(R.string.pattern_backup_timestamp), Locale.getDefault())).format(Calendar.getInstance().getTime());
        String log_file_name =  context.getString(R.string.auto_backup_file_name) + "_" + ts + ".txt";
        String save_file_name =  context.getString(R.string.auto_backup_file_name) + "_" + ts + "." + context.getString(R.string.backup_file_extension);
        File log_file = new File(dir, log_file_name);
        File save_file = new File(dir, save_file_name);
        boolean success;
        // If either name is taken, a counter suffix is tried until both are free: when name_TS.txt
        // exists, name_TS(1).txt and name_TS(1).EXT are checked, then (2), and so on. Checking
        // both together keeps the pair's names matching.
        if (log_file.exists() || save_file.exists()){
            int i = 0;
            do {
                i++;
                log_file_name =  context.getString(R.string.auto_backup_file_name) + "_" + ts + "(" +i+ ")" + ".txt";
                save_file_name =  context.getString(R.string.auto_backup_file_name) + "_" + ts + "(" +i+ ")"+ "." + context.getString(R.string.backup_file_extension);
                log_file = new File(dir, log_file_name);
                save_file = new File(dir, save_file_name);
            } while (log_file.exists() || save_file.exists());
        }

        try {
            // Only an exception clears log_file. A false return leaves it set, and the writer
            // below then opens that path anyway.
            success = log_file.createNewFile();
            Log.d(TAG, "create logfile " + log_file_name + " sucessfull = " + success);
        } catch (IOException | SecurityException e) {
            StringWriter error_str = new StringWriter();
            PrintWriter pw = new PrintWriter(error_str);
            e.printStackTrace(pw);
            Log.e(TAG, "ERROR: error by create backup log:" + error_str);
            log_file = null;
        }

        OutputStreamWriter outputStreamWriter = null;
        if (log_file != null) {
            try {
                // The writer is optional: on failure it stays null and the backup still proceeds,
                // with every later log write guarded by a null check.
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(log_file));
            } catch (FileNotFoundException e) {
                StringWriter error_str = new StringWriter();
                PrintWriter pw = new PrintWriter(error_str);
                e.printStackTrace(pw);
                Log.e(TAG, "ERROR: error by create backup log (2):" + error_str);
            }
        }

        try {
            // createNewFile returns false if the file appeared after the existence check above.
            // The backup is then abandoned and null returned, after the log note is written and
            // the writer closed.
            success = save_file.createNewFile();
            if (!success){
                Log.e(TAG, "create autobackup file " + save_file_name + " was not succeeded -> cancel backup.");
                if (outputStreamWriter != null){
                    outputStreamWriter.write(ts + " create autobackup file " + save_file_name + " was not succeeded -> cancel backup.");
                    outputStreamWriter.close();
                }
                return null;
            }

            // An unset password preference is passed on as an empty string.
            String backup_password = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.sp_auto_backup_password), "");

            Uri data_uri = UriCon.getBackupCreateUri();
            Log.d(TAG, "request uri=\"" + data_uri + "\"");

            // The projection carries key names and selectionArgs carries values in the same order:
            // the password first, then the backup file as a file: URI string.
            String[] projection = {
                    context.getString(R.string.backup_pass_key),
                    context.getString(R.string.backup_file_key)
            };

            String[] selectionArgs = {
                    backup_password,
                    save_file.toURI().toString()
            };

            boolean is_error = false;
            String return_message;
            // The provider's answer is read from the first row, and a non-zero return_code marks
            // an error and is appended to the message. An empty cursor yields error code 100 and a
            // null cursor yields 101, both with the generic error text. getColumnIndexOrThrow
            // throws IllegalArgumentException for a missing column, which the IOException handler
            // does not catch.
            Cursor cursor = context.getContentResolver().query(data_uri, projection, null, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return_message = cursor.getString(cursor.getColumnIndexOrThrow("return_message"));
                    int return_code = cursor.getInt(cursor.getColumnIndexOrThrow("return_code"));
                    if (return_code != 0) {
                        is_error = true;
                        return_message += " (ErrorCode " + return_code + ")";
                    }
                } else {
                    is_error = true;
                    return_message = context.getString(R.string.error_on_create_backup_text) + " (ErrorCode 100)";
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                is_error = true;
                return_message = context.getString(R.string.error_on_create_backup_text) + " (ErrorCode 101)";
            }

            // On any error the just-created backup file is deleted, but the method still writes
            // the log, prunes old backups and returns this File reference.
            if (is_error){
                Log.e(TAG, return_message);
                save_file.delete();
            } else {
                Log.d(TAG, return_message);
            }

            if (outputStreamWriter != null){
                outputStreamWriter.write(ts + " " + return_message);
            }

            // Lists only regular files ending in the backup extension, so the .txt logs are not
            // counted. The new file is included unless it was deleted above.
            File[] autobackup_files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().endsWith(context.getString(R.string.backup_file_extension));
                }
            });

            // The limit comes from a string resource. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            int max_store = Integer.parseInt(context.getString(R.string.max_amount_of_autobackups));
            if (autobackup_files != null && autobackup_files.length > max_store){
                // newest first, so the oldest backups are removed from the end
                Arrays.sort(autobackup_files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return AutoBackupUtils.compare(o1, o2);
                    }
                });
                // Walks from the oldest end down to index max_store. For example, with max_store 5
                // and 7 files it deletes indices 6 and 5 and keeps the five newest. Each backup's
                // log is found by replacing the extension text with txt in its name, and the log
                // is deleted first.
                for (int i = autobackup_files.length-1; i >= max_store; i--){
                    File txt_file = new File(
                            autobackup_files[i].getParentFile(),
                            autobackup_files[i].getName().replace(context.getString(R.string.backup_file_extension), "txt")
                    );
                    if (txt_file.exists()){
                        success = txt_file.delete();
                        Log.d(TAG, txt_file.getAbsolutePath() + " deleted = "+success);
                    } else {
                        Log.w(TAG, txt_file.getAbsolutePath() + " not found.");
                    }
                    success = autobackup_files[i].delete();
                    Log.d(TAG, autobackup_files[i].getAbsolutePath() + " deleted = "+success);
                }
            }
        } catch (IOException e) {
            // An I/O failure during file creation, the log writes or the query stops further work.
            // A cancel note goes to the log if it is open, and the writer is closed below.
            StringWriter error_str = new StringWriter();
            PrintWriter pw = new PrintWriter(error_str);
            e.printStackTrace(pw);
            Log.e(TAG, "ERROR: error by create backup log (3):" + error_str);

            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.write(ts + " create autobackup file " + save_file_name + " was not succeeded -> cancel backup.");

                } catch (IOException ex) {
                    ex.printStackTrace(pw);
                    Log.e(TAG, "ERROR: error by create backup log (4):" + error_str);
                }
            }
        }

        // Closes the log writer on every path that did not return early, including after the
        // IOException handler.
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                StringWriter error_str = new StringWriter();
                PrintWriter pw = new PrintWriter(error_str);
                e.printStackTrace(pw);
                Log.e(TAG, "ERROR: error by create backup log (5):" + error_str);
            }
        }

        // Also reached after the IOException handler, so that path returns the File as well, not
        // null.
        return save_file;
    }
}
