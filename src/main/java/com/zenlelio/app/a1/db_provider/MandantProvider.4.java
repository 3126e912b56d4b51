package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.preference.PreferenceManager;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MandantProvider extends ContentProvider {

    private final static String TAG;

    private MandantDbHelper database;

    // Classes that may appear in a serialized preferences map
    private static final Set<String> PREFERENCES_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.TreeMap",
            "java.util.HashSet", "java.util.LinkedHashSet", "java.util.TreeSet",
            "java.lang.Boolean", "java.lang.Float", "java.lang.Integer", "java.lang.Long",
            "java.lang.Number", "java.lang.String"));

    // Restores the database and the preferences from a backup zip. Each failure point adds a row
    // with its own code (column_id + 0..7) to the cursor and returns 1; success returns 0.
    private int unzip_files(final Context context, final byte[] buffer, final File backup_file, int column_id, MatrixCursor cursor) {
        FileInputStream file_input_stream = null;

        try {
            file_input_stream = new FileInputStream(backup_file);
        } catch (FileNotFoundException e) {
            StringWriter error_write = new StringWriter();
            PrintWriter error_print_writer = new PrintWriter(error_write);
            e.printStackTrace(error_print_writer);

            Log.e(TAG, error_write.toString());
            cursor.addRow(new Object[]{column_id, context.getString(R.string.error_on_load_backup_text), error_write.toString(), null, null});
            return 1;
        }

        ZipInputStream zip_input_stream = new ZipInputStream(file_input_stream);

        {
            StringWriter extract_error_write = null;
            PrintWriter extract_error_print_writer;
            StringWriter close_error_write = null;
            PrintWriter close_error_print_writer;
            ZipEntry entry = null;

            do {

                StringWriter entry_close_error_write = null;

                try {
                    entry = zip_input_stream.getNextEntry();
                } catch (IOException e) {
                    extract_error_write = new StringWriter();
                    extract_error_print_writer = new PrintWriter(extract_error_write);
                    e.printStackTrace(extract_error_print_writer);
                    e.printStackTrace();

                    try {
                        zip_input_stream.close();
                    } catch (IOException e2) {
                        close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }
                }

                // Every error path sets extract_error_write and returns, so at the top of each
                // iteration it is always null. Reaching this check with it set means getNextEntry
                // failed.
                if (extract_error_write != null) {
                    cursor.addRow(new Object[]{column_id + 1, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : null, null});
                    return 1;
                }

                // A null entry marks the end of the archive. This is the loop's only normal exit.
                if (entry == null)
                    break;

                Log.d(TAG, "entry = " + entry);

                // Entries are matched by exact name. Entries with any other name are skipped by
                // the closeEntry call at the bottom of the loop.
                if ("mandant_data".equals(entry.getName())) {
                    // The open database is closed before its file is overwritten, so no open
                    // handle keeps writing to the old file while the backup copy replaces it. From
                    // here on, any use of the helper has to reopen the database.
                    database.close();

                    FileOutputStream file_output_stream = null;
                    File mandant_data_backup_file = context.getDatabasePath("mandant_data");
                    int bytes_read;

                    try {
                        file_output_stream = new FileOutputStream(mandant_data_backup_file);

                        if (mandant_data_backup_file.exists())
                            file_output_stream.getChannel().truncate(0);

                        // read() on a ZipInputStream stops at the end of the current entry, not at
                        // the end of the archive. A zero-length buffer makes read() return 0,
                        // which ends the loop at once and leaves an empty file.
                        while ((bytes_read = zip_input_stream.read(buffer)) > 0)
                            file_output_stream.write(buffer, 0, bytes_read);

                        file_output_stream.close();
                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (file_output_stream != null) {
                            try {
                                file_output_stream.close();
                            } catch (Exception e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        try {
                            zip_input_stream.close();
                        } catch (Exception e2) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e2.printStackTrace(close_error_print_writer);
                            e2.printStackTrace();
                        }
                    }

                    if (extract_error_write != null) {
                        // Error rows hold {code, title, main trace, close trace, entry close
                        // trace}. The fourth column takes the output-stream close trace if there
                        // is one, otherwise the zip close trace. The fifth column holds the zip
                        // close trace only when it did not already go into the fourth.
                        cursor.addRow(new Object[]{column_id + 2, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }
                } else if (context.getString(R.string.preferences_backup_file_name).equals(entry.getName())) {
                    FileOutputStream file_output_stream = null;
                    // The preferences entry is written under its own name in the no-backup files
                    // directory, then read back as a serialized Map.
                    File prefs_file = new File(context.getNoBackupFilesDir() + File.separator + entry.getName());
                    int bytes_read;

                    try {
                        file_output_stream = new FileOutputStream(prefs_file);

                        if (prefs_file.exists())
                            file_output_stream.getChannel().truncate(0);

                        while ((bytes_read = zip_input_stream.read(buffer)) > 0)
                            file_output_stream.write(buffer, 0, bytes_read);

                        file_output_stream.close();
                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (file_output_stream != null) {
                            try {
                                file_output_stream.close();
                            } catch (Exception e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        try {
                            zip_input_stream.close();
                        } catch (Exception e2) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e2.printStackTrace(close_error_print_writer);
                            e2.printStackTrace();
                        }
                    }

                    if (extract_error_write != null) {
                        cursor.addRow(new Object[]{column_id + 3, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }

                    ObjectInputStream preferences_object_input_stream = null;

                    try {
                        // Deserialisation is limited to the names in PREFERENCES_CLASSES. Any
                        // other class in the stream throws InvalidClassException before it is
                        // loaded, and the catch below turns that into a row with code column_id +
                        // 4.
                        preferences_object_input_stream = new ObjectInputStream(new FileInputStream(prefs_file)) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!PREFERENCES_CLASSES.contains(desc.getName()))
                                    throw new InvalidClassException(desc.getName(), "class is not supported in preferences file");
                                return super.resolveClass(desc);
                            }

                            // Proxy classes are refused outright, because the allow-list holds
                            // only concrete class names.
                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("proxy classes are not supported in preferences file");
                            }
                        };

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        final SharedPreferences.Editor local_edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

                        // Local values that must survive the restore of the backed up preferences
                        final Long local_app_password = preferences.contains(context.getString(R.string.sp_app_pswd)) ? preferences.getLong(context.getString(R.string.sp_app_pswd), 0) : null;
                        // Absent locally means null, not this default. The default is only passed
                        // to the getter.
                        final boolean hide_pswd_proposition_def = false;
                        final Boolean local_hide_pswd_proposition = preferences.contains(context.getString(R.string.sp_hide_pswd_proposition)) ? preferences.getBoolean(context.getString(R.string.sp_hide_pswd_proposition), hide_pswd_proposition_def) : null;
                        final String app_password_timeout_def = context.getString(R.string.pref_app_password_timeout_default);
                        final String local_app_password_timeout = preferences.contains(context.getString(R.string.pref_app_password_timeout_key)) ? preferences.getString(context.getString(R.string.pref_app_password_timeout_key), app_password_timeout_def) : null;
                        final String max_amount_entrys_def = context.getString(R.string.pref_max_amount_entrys_in_log_default);
                        final String local_max_amount_entrys_in_log = preferences.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key)) ? preferences.getString(context.getString(R.string.pref_max_amount_entrys_in_log_key), max_amount_entrys_def) : null;
                        final String pref_dev_type_sub_def = context.getString(R.string.pref_dev_type_sub_default);
                        final String local_dev_type_sub = preferences.contains(context.getString(R.string.pref_dev_type_sub_key)) ? preferences.getString(context.getString(R.string.pref_dev_type_sub_key), pref_dev_type_sub_def) : null;
                        final Long local_app_last_seen_on = preferences.contains(context.getString(R.string.sp_app_last_seen_on)) ? preferences.getLong(context.getString(R.string.sp_app_last_seen_on), 0) : null;
                        final String local_auto_backup_password = preferences.contains(context.getString(R.string.sp_auto_backup_password)) ? preferences.getString(context.getString(R.string.sp_auto_backup_password), null) : null;

                        // clear() on an editor only takes effect at commit(). If anything below
                        // throws before commit(), the current preferences stay unchanged.
                        local_edit.clear();

                        // The backup must hold exactly one object, a Map of preference keys to
                        // values.
                        Object preferences_object = preferences_object_input_stream.readObject();

                        if (preferences_object instanceof Map<?, ?>) {
                            Map<?, ?> loaded_preferences = (Map<?, ?>) preferences_object;

                            for (Map.Entry<?, ?> entry2 : loaded_preferences.entrySet()) {
                                final Object v = entry2.getValue();
                                String key;

                                // Every key must be a String. A single other key aborts the whole
                                // restore, with nothing committed.
                                if (entry2.getKey() instanceof String)
                                    key = (String) entry2.getKey();
                                else
                                    throw new IllegalArgumentException("read preferences from file: entry key class " + entry2.getKey() + " is not a String");

                                // Only the value types SharedPreferences can store are accepted.
                                // Any other type aborts the restore, with nothing committed.
                                if (v instanceof Boolean)
                                    local_edit.putBoolean(key, (Boolean) v);
                                else if (v instanceof Float)
                                    local_edit.putFloat(key, (Float) v);
                                else if (v instanceof Integer)
                                    local_edit.putInt(key, (Integer) v);
                                else if (v instanceof Long)
                                    local_edit.putLong(key, (Long) v);
                                else if (v instanceof String)
                                    local_edit.putString(key, ((String) v));
                                else if (v instanceof Set<?>) {
                                    // A set is copied into a new HashSet<String>. A single
                                    // non-String element aborts the restore, so a partly filled
                                    // set is never stored.
                                    Set<String> string_set_value = new HashSet<>();

                                    for (Object o : (Set<?>) v) {
                                        if (o instanceof String)
                                            string_set_value.add((String) o);
                                        else
                                            throw new IllegalArgumentException("read preferences from file: value class Set<" + v.getClass() + "> is not supported.");
                                    }

                                    local_edit.putStringSet(key, string_set_value);
                                } else throw new IllegalArgumentException("read preferences from file: class " + v.getClass() + " is not supported.");
                            }

                            // Each preserved key follows the same rule. If the key exists locally,
                            // the backup's value is dropped and the local value is put back. If
                            // the key is absent locally, no remove is made, so the value from the
                            // backup stays. Within one editor the later call for a key wins, so
                            // the remove has to come before the put.
                            if (preferences.contains(context.getString(R.string.sp_app_pswd)))
                                local_edit.remove(context.getString(R.string.sp_app_pswd));
                            if (local_app_password != null)
                                local_edit.putLong(context.getString(R.string.sp_app_pswd), local_app_password);
                            if (preferences.contains(context.getString(R.string.sp_hide_pswd_proposition)))
                                local_edit.remove(context.getString(R.string.sp_hide_pswd_proposition));
                            if (local_hide_pswd_proposition != null)
                                local_edit.putBoolean(context.getString(R.string.sp_hide_pswd_proposition), local_hide_pswd_proposition);
                            if (preferences.contains(context.getString(R.string.pref_app_password_timeout_key)))
                                local_edit.remove(context.getString(R.string.pref_app_password_timeout_key));
                            if (local_app_password_timeout != null)
                                local_edit.putString(context.getString(R.string.pref_app_password_timeout_key), local_app_password_timeout);
                            if (preferences.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key)))
                                local_edit.remove(context.getString(R.string.pref_max_amount_entrys_in_log_key));
                            if (local_max_amount_entrys_in_log != null)
                                local_edit.putString(context.getString(R.string.pref_max_amount_entrys_in_log_key), local_max_amount_entrys_in_log);
                            if (preferences.contains(context.getString(R.string.pref_dev_type_sub_key)))
                                local_edit.remove(context.getString(R.string.pref_dev_type_sub_key));
                            if (local_dev_type_sub != null)
                                local_edit.putString(context.getString(R.string.pref_dev_type_sub_key), local_dev_type_sub);
                            if (preferences.contains(context.getString(R.string.sp_app_last_seen_on)))
                                local_edit.remove(context.getString(R.string.sp_app_last_seen_on));
                            if (local_app_last_seen_on != null)
                                local_edit.putLong(context.getString(R.string.sp_app_last_seen_on), local_app_last_seen_on);
                            if (preferences.contains(context.getString(R.string.sp_auto_backup_password)))
                                local_edit.remove(context.getString(R.string.sp_auto_backup_password));
                            if (local_auto_backup_password != null)
                                local_edit.putString(context.getString(R.string.sp_auto_backup_password), local_auto_backup_password);
                            // commit() writes synchronously, so the restored preferences are in
                            // place before the next zip entry is read.
                            local_edit.commit();
                        } else
                            throw new IllegalArgumentException("read preferences from file: class " + preferences_object.getClass() + " is not a Map<?,?>");

                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (preferences_object_input_stream != null) {
                            try {
                                preferences_object_input_stream.close();
                            } catch (IOException e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        try {
                            // The entry is closed before the streams, so the secondary trace shows
                            // which of these steps failed.
                            zip_input_stream.closeEntry();
                        } catch (IOException e21) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e21.printStackTrace(close_error_print_writer);
                            e21.printStackTrace();
                        }

                        try {
                            zip_input_stream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            file_input_stream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    // The extracted preferences file is deleted whether parsing succeeded or
                    // failed. It is not deleted when the copy step above already returned with
                    // code column_id + 3.
                    boolean file_deleted = prefs_file.delete();

                    if (!file_deleted) Log.w(TAG, "prefs_file can NOT be deleted.");

                    if (extract_error_write != null) {
                        cursor.addRow(new Object[]{column_id + 4, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }
                }

                // Reached for every entry, handled or not. It moves the stream past any unread
                // data of the entry.
                try {
                    zip_input_stream.closeEntry();
                } catch (Exception e) {
                    extract_error_write = new StringWriter();
                    extract_error_print_writer = new PrintWriter(extract_error_write);
                    e.printStackTrace(extract_error_print_writer);
                    e.printStackTrace();

                    try {
                        zip_input_stream.close();
                    } catch (IOException e2) {
                        close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }

                    try {
                        file_input_stream.close();
                    } catch (IOException e2) {
                        entry_close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(entry_close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }
                }

                if (extract_error_write != null) {
                    cursor.addRow(new Object[]{column_id + 5, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                    return 1;
                }
            } while (true);

            // Closing the ZipInputStream also closes file_input_stream beneath it. The separate
            // close below is then a second close of the same stream.
            try {
                zip_input_stream.close();
            } catch (Exception e) {
                extract_error_write = new StringWriter();
                extract_error_print_writer = new PrintWriter(extract_error_write);
                e.printStackTrace(extract_error_print_writer);
                e.printStackTrace();

                try {
                    file_input_stream.close();
                } catch (IOException e2) {
                    close_error_write = new StringWriter();
                    close_error_print_writer = new PrintWriter(close_error_write);
                    e2.printStackTrace(close_error_print_writer);
                    e2.printStackTrace();
                }
            }

            if (extract_error_write != null) {
                cursor.addRow(new Object[]{column_id + 6, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : null, null});
                return 1;
            }

            try {
                file_input_stream.close();
            } catch (IOException e) {
                StringWriter error_write = new StringWriter();
                PrintWriter error_print_writer = new PrintWriter(error_write);
                e.printStackTrace(error_print_writer);

                Log.e(TAG, error_write.toString());
                cursor.addRow(new Object[]{column_id + 7, context.getString(R.string.error_on_load_backup_text), error_write.toString(), null, null});
                return 1;
            }
        }

        return 0;
    }

    /**
     * Marks the given mandant as changed by bumping data_state_id by one and storing the current
     * time as UTC milliseconds in data_last_modified.
     */
    private void update_mandant_state(SQLiteDatabase db, long mandant_id) {
        db.execSQL("UPDATE mandant SET data_last_modified=" + ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()) + ", data_state_id=data_state_id+1 WHERE _id=" + mandant_id);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("mandant");
        // The row is read back only for the log line. Nothing is returned.
        Cursor c = qb.query(db, new String[]{"created_on", "data_state_id"}, "_id=" + "?", new String[]{String.valueOf(mandant_id)}, null, null, null);
        String created_on = null, last_modified;
        // The value stays -1 in the log when no row has this _id.
        long data_state_id = -1;

        // Throws NullPointerException when the provider has no context yet. The pattern comes from
        // a string resource.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Objects.requireNonNull(getContext()).getString(R.string.pattern_data_time_ms), Locale.getDefault());

        if (c != null && !c.isClosed()) {
            if (c.moveToFirst()) {
                // created_on is stored as UTC milliseconds and converted to local time only for
                // display.
                created_on = simpleDateFormat.format(ByteUtils.utc_ms_to_local_date(c.getLong(c.getColumnIndexOrThrow("created_on"))));
                data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
            }
            c.close();
        }

        if (created_on == null)
            Log.e(TAG, "created on is NULL.");

        // last_modified is formatted from the local clock, while the stored value was converted to
        // UTC. The two can therefore differ by the zone offset and by the time between the calls.
        last_modified = simpleDateFormat.format(Calendar.getInstance().getTime());

        Log.d(TAG, "update_mandant_state()" + " mandant_id=" + mandant_id + " created_on=" + created_on + " last_modified=" + last_modified + " data_state_id=" + data_state_id);
    }
}
