/*
 * Locks the app behind a password after a period away and logs details of the launching intent.
 * Each pause of a subclass stores a "last seen" time in default SharedPreferences, and each resume
 * compares the seconds since then with the configured timeout. When the limit is passed and a
 * password value is stored, the activity opens AppPasswordActivity and finishes itself. The static
 * ask_app_password flag is shared by every subclass, so one activity tripping the lock stops the
 * following pause from refreshing the timestamp.
 */
package com.zenlelio.app.a1;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlelio.app.a1.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public abstract class PasswordProtectedActivity extends AppCompatActivity {

    /**
     * Shared by all subclasses; true at class load and after a lock fires, false once a resume
     * passed the timeout check, and only the false state lets onPause store a new last-seen time.
     */
    private static boolean ask_app_password = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getTag(), "PasswordProtectedActivity.onCreate()");
        view_intent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(getTag(), "PasswordProtectedActivity.onPause()");

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PasswordProtectedActivity.this);

        // Skipped while a lock is pending, so the pause that follows finish() in onResume keeps
        // the old timestamp instead of restarting the timeout.
        if (!ask_app_password) {
            long now = Calendar.getInstance().getTimeInMillis();

            SharedPreferences.Editor edit = sp.edit();
            edit.putLong(getString(R.string.sp_app_last_seen_on), now);
            edit.apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(getTag(), "PasswordProtectedActivity.onResume()");

        long now = Calendar.getInstance().getTimeInMillis();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PasswordProtectedActivity.this);

        // A missing timestamp reads as 0, which makes the elapsed time the whole span since the
        // epoch, so a first resume with a stored password normally counts as timed out.
        long last_seen_on = sp.getLong(getString(R.string.sp_app_last_seen_on), 0);

        // The timeout is kept as a string of seconds; parseInt throws on non-numeric text and
        // requireNonNull throws if the lookup yields null.
        int timeout = Integer.parseInt(
                Objects.requireNonNull(sp.getString(getString(R.string.pref_app_password_timeout_key),
                        getString(R.string.pref_app_password_timeout_default))));

        // Milliseconds become whole seconds, truncated: last seen at 10:00:00.000 and now
        // 10:01:30.900 gives 90, so with a timeout of 90 the lock fires only from 91 onward.
        int time_elapsed = (int) ((now - last_seen_on) / 1000);

        // A stored 0 means no app password is set, and then the lock never fires whatever the
        // elapsed time.
        long app_pswd_mifare = sp.getLong(getString(R.string.sp_app_pswd), 0);

        view_intent();

        if ((time_elapsed > timeout) && (app_pswd_mifare != 0)) {

            ask_app_password = true;

            Intent intent = new Intent(getApplicationContext(), AppPasswordActivity.class);
            startActivity(intent);

            Log.d(getTag(), "PasswordProtectedActivity.finish()");
            // Finishing means this activity is not left underneath the password screen.
            finish();
        } else {
            ask_app_password = false;
        }
    }

    /**
     * Logs the intent's action, data, type and extras, and for an ACTION_VIEW with a content URI
     * also the display name and the whole stream as hex; nothing is returned or kept.
     */
    private void view_intent() {

        Intent intent = getIntent();
        if (intent != null) {
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Intent = " + intent);
            String action = intent.getAction();
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Action = " + action);
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Data = " + intent.getData());
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Type = " + intent.getType());
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Extras = " + intent.getExtras());

            if (Intent.ACTION_VIEW.equals(action)) {
                String scheme = intent.getScheme();
                Log.d(getTag(), "PasswordProtectedActivity.view_intent() Scheme = " + scheme);
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    Uri uri = intent.getData();

                    {
                        String uri_string = null;
                        if (uri != null) {
                            uri_string = uri.toString();
                        }
                        Log.d(getTag(), "Uri = " + uri_string);
                    }

                    if (uri == null) {
                        Log.d(getTag(), "uri is null -> exit view_intent()");
                        return;
                    }

                    ContentResolver resolver = getContentResolver();

                    String name = getContentName(resolver, uri);
                    Log.d(getTag(), "PasswordProtectedActivity.view_intent() Name = " + name);

                    InputStream stream;
                    byte[] buffer = new byte[4096];
                    int byte_count;
                    int i;
                    StringBuilder out = new StringBuilder("PasswordProtectedActivity.view_intent() Data:");
                    try {
                        stream = resolver.openInputStream(uri);
                        if (stream != null) {
                            while ((byte_count = stream.read(buffer)) != -1) {
                                for (i = 0; i < byte_count; i++) {
                                    // Byte 10 appears as " 0x0a" and byte -1 as " 0xff", because
                                    // Java formats a negative Byte in hex as its unsigned value;
                                    // the whole content goes into one log line.
                                    out.append(String.format(" %#04x", buffer[i]));
                                }
                            }
                            stream.close();
                            Log.d(getTag(), out.toString());
                        }
                    } catch (IOException | SecurityException e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.e(getTag(), sw.toString());
                    }
                }
            }

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();

                if (keys != null) {
                    // Each extra is logged as key and value between marker lines; an empty key set
                    // gets a single message instead.
                    if (keys.isEmpty()) {
                        Log.d(getTag(), "PasswordProtectedActivity.view_intent() intent Extras keys is empty");
                    } else {
                        Iterator<String> iter = keys.iterator();
                        Log.d(getTag(), "PasswordProtectedActivity.view_intent() ------------------------ intent Extras ------------------------");
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Object value = bundle.get(key);
                            Log.d(getTag(), "PasswordProtectedActivity.view_intent() key=" + key + " value=" + value);
                        }
                        Log.d(getTag(), "PasswordProtectedActivity.view_intent() ----------------------- intent Extras End ---------------------");
                    }
                } else {
                    Log.d(getTag(), "PasswordProtectedActivity.view_intent() intent Extras keys == null");
                }
            }
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() intent Extras == null");
        } else {
            Log.d(getTag(), "PasswordProtectedActivity.view_intent() Intent == null");
        }
    }

    /**
     * Returns null when the query throws or gives no cursor, "<empty>" for zero rows, "???"
     * without a display-name column, else the first row's display name, falling back to the
     * "title" column when that is null or empty.
     */
    public String getContentName(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            // Null projection and selection request every column; any exception is logged and
            // handled like a null cursor.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(getTag(), sw.toString());
        }

        if (cursor == null) {
            return null;
        }

        Log.d(getTag(), "------- Column names: -------");
        int columns = cursor.getColumnCount();
        for (int i = 0; i < columns; i++) {
            Log.d(getTag(), cursor.getColumnName(i));
        }
        Log.d(getTag(), "------- End Column names: -------");

        int count = cursor.getCount();

        // Check if we have any data
        if (count == 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return "<empty>";
        }

        // Parse string from cursor
        cursor.moveToFirst();

        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int titleIndex = cursor.getColumnIndex("title");

        String name = null;
        if (nameIndex >= 0) {
            name = cursor.getString(nameIndex);
            // With an empty display name and no title column, the empty or null name is returned
            // rather than "???".
            if ((name == null) || name.isEmpty()) {
                Log.d(getTag(), "display_name is \"" + name + "\" -> use title.");
                if (titleIndex >= 0) {
                    name = cursor.getString(titleIndex);
                }
            }
            Log.d(getTag(), "********************************** name = " + name);
        } else {
            name = "???";
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    /**
     * Tag used for every log line here, supplied by the concrete activity.
     */
    protected abstract String getTag();
}
