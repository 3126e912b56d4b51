/*
 * Gates entry to the app behind an optional password, then forwards the launching intent to one of
 * two main screens. Each onResume re-reads the intent and preferences. It then decides whether to
 * skip the prompt (recent use within the timeout, or no password with the prompt hidden), and
 * otherwise builds either a set-new-password form or an enter-password form. The password is kept
 * only as an Adler32 checksum under sp_app_pswd, where 0 means none is set. view_main() is the
 * single way out: it stamps sp_app_last_seen_on, which the next onResume compares with the
 * timeout, then finishes and starts the chosen screen.
 */
package com.zenlelio.app.a1;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Objects;
import java.util.zip.Adler32;

/**
 * Dies Activity dient lediglich dem Erfragen des App-Passworts bzw. Neueingabe
 */

public class AppPasswordActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    private static final String TAG = AppPasswordActivity.class.getSimpleName();
    /**
     * Set from getIntent() on every onResume and read by view_main(); it is null only before the
     * first onResume.
     */
    private Intent intent;
    /**
     * Holds the last error dialog shown by new_password() or check_password(), so onResume can
     * dismiss it before the form is rebuilt.
     */
    private AlertDialog alert_dialog;
    /**
     * Static, so it outlives any single instance; onResume compares it with the resume time to
     * detect a back press that just led back into this screen.
     */
    private static long last_back_pressed_timestamp = 0;

    /* Preferences: */
    private SharedPreferences sharedPref;

    /**
     * Sets no content here; the layout is inflated and wired in onResume, so every return to this
     * screen rebuilds the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"AppPasswordActivity.onCreate()");

    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.d(TAG,"AppPasswordActivity.onStart()");
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        Log.d(TAG,"AppPasswordActivity.onRestart()");
    }

    /**
     * Needs sharedPref, which onResume assigns before any path can reach this method.
     */
    private void view_main(){
        String action, type, filename;
        boolean slxx_file = false;
        // When no mode was recorded, the default equals app_modus_key, so the smartkey screen is
        // chosen below.
        String last_app_modus = sharedPref.getString(this.getString(R.string.sp_last_app_modus), this.getString(R.string.app_modus_key));

        if (intent != null) {
            action = intent.getAction();
            type = intent.getType();
            Uri uri = intent.getData();
            if (uri != null) {
                // Can be null when the provider query fails; the endsWith checks further down
                // guard against that.
                filename = getContentName(getContentResolver(), uri);
            }
            else
                filename = "";
        }else{
            action = "";
            type = "";
            filename = "";
        }
        Log.d(TAG, "view_main() action = \"" + action + "\" type = \"" + type + "\" filename = \"" + filename + "\"");

        // Only VIEW intents are stamped with an id and tested for a data-file type; any other
        // action goes straight to the target choice with slxx_file false.
        if ("android.intent.action.VIEW".equals(action)) {
            long intent_id;

            // A VIEW intent must carry a nonzero slxx_file_intent_id before it is forwarded. If
            // the id is missing, the current time in milliseconds is stored as the id, this
            // instance finishes and the same intent is started again. On that second pass the id
            // is nonzero and the code falls through. The return keeps this pass from also starting
            // a main screen.
            if (intent.getExtras() == null) {
                Log.d(TAG,"---------------------------- slxx_file_intent_id not found becose of intent.getExtras() is null.");
                Bundle bundle = new Bundle();
                bundle.putLong(this.getString(R.string.slxx_file_intent_id_key),
                        java.util.Calendar.getInstance().getTimeInMillis());
                intent.replaceExtras(bundle);
                this.finish();
                this.startActivity(intent);
                return;
            }
            else {
                intent_id = intent.getLongExtra(this.getString(R.string.slxx_file_intent_id_key), 0);
                // getLongExtra yields 0 both when the key is absent and when it holds 0, so both
                // cases are restamped in the same way.
                if (intent_id == 0){
                    Log.d(TAG,"----------------------------- slxx_file_intent_id not found.");
                    Bundle bundle = intent.getExtras();
                    bundle.putLong(this.getString(R.string.slxx_file_intent_id_key),
                            java.util.Calendar.getInstance().getTimeInMillis());
                    intent.replaceExtras(bundle);
                    this.finish();
                    this.startActivity(intent);
                    return;
                }
                else{
                    Log.d(TAG, "----------------------------- slxx_file_intent_id = " + intent_id);
                }
            }


            if ("application/vnd.zenlelio.slxxa".equals(intent.getType())
                    || "application/vnd.zenlelio.slxxd".equals(intent.getType())
                    || (("application/octet-stream".equals(intent.getType())
                        || "application/*".equals(intent.getType())
                        || "*/*".equals(intent.getType()))
                        && (filename != null && (filename.endsWith("." + this.getString(R.string.mandant_access_permission_file_extension))
                        || filename.endsWith("." + this.getString(R.string.data_file_extension)))))) {
                slxx_file = true;
            }
            else
                slxx_file = false;
        }


        Intent main;
        // A data file always opens the smartkey screen, whatever mode was used last.
        if (this.getString(R.string.app_modus_key).equals(last_app_modus) || slxx_file){
            main = new Intent(this.getApplicationContext(), SmartkeyMainActivity2.class);
        }
        else {
            main = new Intent(this.getApplicationContext(), AdminMainActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK clears the current task, so pressing back on the main
        // screen does not return here.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.d(TAG, "AppPasswordActivity.view_main() intent=" + intent);
        if (intent != null) {
            Log.d(TAG, "intent.getAction() = " + intent.getAction());
            Log.d(TAG, "intent.getData() = " + intent.getData());
            Log.d(TAG, "intent.getType() = " + intent.getType());
            Log.d(TAG, "intent.getExtras() = " + intent.getExtras());
        }
        // Action, data, type and extras are copied so the main screen receives what was opened,
        // including the id stamped above.
        if (this.intent != null) {
            main.setAction(intent.getAction());
            main.setDataAndType(intent.getData(), intent.getType());
            if (intent.getExtras() != null)
                main.putExtras(intent.getExtras());
        }
        Log.d(TAG, "AppPasswordActivity.view_main() new intent=" + main);
        // Records this moment as the last unlock; onResume skips the prompt while fewer seconds
        // than the timeout have passed since it.
        long app_last_seen_on = java.util.Calendar.getInstance().getTimeInMillis();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sp_ed = sp.edit();
        sp_ed.putLong(this.getString(R.string.sp_app_last_seen_on), app_last_seen_on);
        sp_ed.apply();

        finish();
        this.startActivity(main);
    }

    /**
    * Den Dateinamen des übergebenen über den ContentResolver übergebenen Uri herausfinden.
    */
    protected String getContentName(ContentResolver resolver, Uri uri){
        // Returns null when the query throws or gives no cursor, and "<empty>" when it has no
        // rows. Otherwise it returns the display name of the first row, or its "title" column when
        // the display name is null or empty, and that title may itself be null.
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
        }
        if (cursor == null) {
            return null;
        }
        else {
            Log.d(TAG, "------- Column names: -------");
            int num_colls = cursor.getColumnCount();
            for (int i = 0; i < num_colls; i++) {
                Log.d(TAG, cursor.getColumnName(i));
            }
            Log.d(TAG, "------- End Column names: -------");

            // Every return path below closes the cursor before returning.
            if (cursor.getCount() == 0) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return "<empty>";
            }

            cursor.moveToFirst();
            int pos = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
            // The title column is optional; getColumnIndex gives -1 when it is absent, and then an
            // empty or null display name is returned as it is.
            int pos_title = cursor.getColumnIndex("title");
            if (pos >= 0) {
                String name = cursor.getString(pos);
                if (name == null || name.isEmpty()) {
                    Log.d(TAG, "display_name is \"" + name + "\" -> use title.");
                    if (pos_title >= 0) {
                        name = cursor.getString(pos_title);
                    }
                }
                Log.d(TAG, "********************************** name = " + name);
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return name;

            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return "???";
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"AppPasswordActivity.onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"AppPasswordActivity.onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"AppPasswordActivity.onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only logged; without setIntent, getIntent() in onResume keeps
        // returning the intent that started this activity.
        super.onNewIntent(intent);
        Log.d(TAG,"AbstractMainActivity.onNewIntent() intent = " + intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG,"onBackPressed()");
        // The timestamp is stored before super.onBackPressed() finishes this screen, so a resume
        // that follows right away can compare against it.
        last_back_pressed_timestamp = Calendar.getInstance().getTimeInMillis();

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"AppPasswordActivity.onResume()");
        // Removes a leftover error dialog before the form is set up again.
        if (alert_dialog != null)
            alert_dialog.dismiss();


        // Non-null only when this activity was started for a result; the caller's class is loaded
        // so it can be tested against PasswordProtectedActivity.
        ComponentName componentName = this.getCallingActivity();
        Class<?> caller = null;
        intent = this.getIntent();

        if (componentName != null) {
            try {
                caller = Class.forName(componentName.getClassName());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
        Log.d(TAG, "Caller = " + (caller != null ? caller.getName() : null));

        // When it was started for a result by itself, nothing is built or forwarded on this
        // resume.
        if (caller == AppPasswordActivity.class){
            Log.d(TAG, "-------------------- Technical Selfcall -> Return");
            return;
        }else if (caller != null){
            Log.d(TAG,"PasswordProtectedActivity.class.isAssignableFrom(caller) is " + PasswordProtectedActivity.class.isAssignableFrom(caller));
            long timediff = Calendar.getInstance().getTimeInMillis() - last_back_pressed_timestamp;
            Log.d(TAG, "onResume(): last_back_pressed = " + last_back_pressed_timestamp + " time_diff = " + timediff);
            // Example: back pressed at t=10000 ms and resumed at t=10120 ms gives 120 < 250, so
            // this instance finishes without prompting.
            if (timediff < 250) {
                Log.d(TAG, "back pressed for " + timediff + "ms -> is < 250 ms -> finish()");
                finish();
                return;
            }
        }

        // Assigned before view_main(), onEditorAction() or the button handlers can run, all of
        // which read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean show_main = false;

        // Callers that are PasswordProtectedActivity subclasses never get the timeout shortcut, so
        // they always reach the prompt or the no-password skip below.
        if (caller == null || !PasswordProtectedActivity.class.isAssignableFrom(caller)) {
            long now = java.util.Calendar.getInstance().getTimeInMillis();

            long app_last_seen_on = this.sharedPref.getLong(this.getString(R.string.sp_app_last_seen_on), 0);
            // The timeout is stored as a string of seconds; Integer.parseInt throws
            // NumberFormatException if it is not a decimal integer.
            int timeout = Integer.parseInt(Objects.requireNonNull(sharedPref.getString(this.getString(R.string.pref_app_password_timeout_key),
                    this.getString(R.string.pref_app_password_timeout_default))));

            // Example: last seen at 1000000 ms and now 1090000 ms gives 90 s; with a timeout of
            // 300 that skips the prompt. With no recorded value the difference is all the seconds
            // since the epoch, so any ordinary timeout shows the prompt.
            int diff_seconds = (int) ((now - app_last_seen_on) / 1000);

            if (diff_seconds < timeout) {
                show_main = true;
            }
        }


        if (show_main){
            view_main();
        }
        else {
            // Ist ein Passwort eingestellt oder wird eines erwartet?
            long pswd = sharedPref.getLong(this.getString(R.string.sp_app_pswd), 0);
            // Wurde beim Dialog zur Passworteingabe das (Eingabefeld) ausgeblendet?
            boolean hide_pswd = sharedPref.getBoolean(this.getString(R.string.sp_hide_pswd_proposition), false);
            // No password is stored and the user chose to hide the proposal, so the main screen
            // opens without any form.
            if (pswd == 0 && hide_pswd) {
                // Kein Passwort aber ausgewählt, dass das Passwortfeld aus der Startup-Seite gelöscht wird.
                // Dann dies auch gleich hier mit verwenden:
                view_main();
            }
            else {
                // Einiges vor dem Anzeigen des Dialogs aufräumen:
                setContentView(R.layout.activity_app_password);
                TextView comment = this.findViewById(R.id.comment);
                Button btn_ok = this.findViewById(R.id.button_ok);
                Button btn_cancel = this.findViewById(R.id.button_cancel);

                EditText tf_new_password = this.findViewById(R.id.act_app_pswd_new_password);
                EditText tf_confirm_password = this.findViewById(R.id.act_app_pswd_confirm_password);

                EditText tf_password = this.findViewById(R.id.act_app_pswd_password);

                // All fields are cleared on each resume so text typed before leaving is not kept.
                tf_new_password.setText("");
                tf_confirm_password.setText("");
                tf_password.setText("");


                // Wenn pswd==0 ist, muss das "Neue Passwort" eingegeben werden:
                if (pswd == 0) {
                    /* Wenn kein Passwort erwartet wird, werden die unnötigen Werte entfernt: */
                    comment.setText(R.string.get_new_password_text);
                    // Set-new mode shows only the new and confirm fields and the hide checkbox.
                    this.findViewById(R.id.act_app_pswd_password).setVisibility(View.GONE);
                    CheckBox checkBox = this.findViewById(R.id.hide_pswd_proposition_cb);
                    // The choice is saved as soon as the box is toggled, whether OK or cancel
                    // follows. It takes effect on a later resume if no password has been stored by
                    // then.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton r_button, boolean isChecked) {
                            SharedPreferences.Editor shared_pref_editor = sharedPref.edit();
                            shared_pref_editor.putBoolean(AppPasswordActivity.this.getString(R.string.sp_hide_pswd_proposition), isChecked);
                            shared_pref_editor.apply();
                        }
                    });
                    /* Bei Abbruch ohne neues Passwort weiter: */
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves sp_app_pswd unset and goes on to the main screen.
                            view_main();
                        }
                    });
                    /* Bei OK-Klick -> neues Passwort übernehmen */
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new_password();
                        }
                    });
                } else {
                    /* Wenn ein App-Passwort erwartet wird: */
                    comment.setText(R.string.get_password_text);
                    
                    // Check mode shows only the single password field.
                    tf_new_password.setVisibility(View.GONE);
                    tf_confirm_password.setVisibility(View.GONE);

                    this.findViewById(R.id.hide_pswd_proposition_cb).setVisibility(View.GONE);
                    /* beim Editbox fertig also bei Enter-Druck-> Pruefe */
                    tf_password.setOnEditorActionListener(this);
                    /* Bei Abbruch -> zurück */
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel acts like the back key, which also records the back-press
                            // timestamp.
                            AppPasswordActivity.this.onBackPressed();
                        }
                    });
                    /* Bei OK-Klick -> pruefe */
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            check_password();
                        }
                    });
                }
            }
        }
    }

    /**
     * TextView.OnEditorActionListener
     * Wird ausgeführt, wenn wärend der Eingabe des App-Passworts ENTER gedrückt wird.
     */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The handler is chosen from the stored checksum rather than from which fields are
        // visible.
        long pswd = sharedPref.getLong(this.getString(R.string.sp_app_pswd), 0);

        if (pswd == 0){
            new_password();
        }
        else {
            check_password();
        }
        // Returning false lets the editor's default action run as well.
        return false;
    }

    /**
     * Reads both new-password fields; on a mismatch it shows an error and stays on the form. When
     * they match and are non-empty, the Adler32 checksum of the UTF-8 bytes is stored. Two empty
     * fields store nothing and just continue, so no password is set.
     */
    private void new_password(){
        EditText tf = this.findViewById(R.id.act_app_pswd_new_password);
        String first = null, second = null;

        Editable ed = tf.getText();
        if (ed != null)
            first = ed.toString();

        tf = this.findViewById(R.id.act_app_pswd_confirm_password);
        ed = tf.getText();
        if (ed != null)
            second = ed.toString();
        if (first == null && second != null || (first != null && !first.equals(second))){
            AlertDialog.Builder builder = new AlertDialog.Builder(AppPasswordActivity.this);
            builder.setMessage(R.string.passwordentrys_not_identical_message);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            alert_dialog = builder.create();
            alert_dialog.show();
        }
        else {
            if (first != null && first.length() > 0) {
                Adler32 adl = new Adler32();
                // Example: "abc" gives a = 1+97+98+99 = 295 and b = 98+196+295 = 589, so the
                // stored value is 589*65536+295 = 38600999.
                adl.update(first.getBytes(StandardCharsets.UTF_8));
                SharedPreferences.Editor shared_pref_editor = sharedPref.edit();
                shared_pref_editor.putLong(AppPasswordActivity.this.getString(R.string.sp_app_pswd), adl.getValue());
                shared_pref_editor.apply();
            }

            view_main();
        }
    }


    /**
     * An empty entry always counts as wrong; otherwise its Adler32 checksum must equal the stored
     * value. A match forwards through view_main(); anything else shows the wrong-password dialog
     * and leaves the form open.
     */
    private void check_password(){

        long pswd_value = sharedPref.getLong(this.getString(R.string.sp_app_pswd), 0);
        String password = null;

        EditText tf = this.findViewById(R.id.act_app_pswd_password);
        Editable ed = tf.getText();
        if (ed != null)
            password = ed.toString();

        if (password != null && password.length() > 0) {
            Adler32 adl = new Adler32();
            adl.update(password.getBytes(StandardCharsets.UTF_8));
            if (pswd_value == adl.getValue()) {
                // Das Passwort ist in Ordnung:
                view_main();
                return;
            }
        }
        // Das Passwort ist falsch:
        AlertDialog.Builder builder = new AlertDialog.Builder(AppPasswordActivity.this);
        builder.setMessage(R.string.wrong_password);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, null);
        alert_dialog = builder.create();
        alert_dialog.show();
    }


}
