/*
 * Creates a new mandant or edits an existing one through a dialog, writing to mandant rows and
 * per-mandant key/value data rows via the ContentResolver. newInstance sets the fields,
 * onCreateDialog builds the view (restoring from the saved bundle when one exists), and the OK
 * button or the name field's editor action routes to the new-mandant path when mandant_id is 0 and
 * to the edit path otherwise. Both paths validate with name_ok first. Most validation failures
 * show an alert whose OK opens a fresh instance of this dialog with the entered values, which
 * needs a non-null listener. Creation inserts the row, generates certificate keys, and stores a
 * SHA-256 digest of the factory reset key plus the auto-reset flag. Editing renames the mandant
 * and changes the flag only after the entered key's digest matches the stored one.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Implementing OnEditorActionListener lets the keyboard action on the name field submit the dialog
 * the same way the OK button does.
 */
public class EditMandantNameDialog extends DialogFragment implements TextView.OnEditorActionListener {
    private final static String TAG = "EditMandantNameDialog";

    /**
     * Keys under which onSaveInstanceState stores the fields and onCreateDialog reads them back;
     * ARG_LISTENER_TAG holds the listener fragment's tag because the listener object itself cannot
     * go into a Bundle.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_NAME = "name";
    private static final String ARG_OLD_NAME = "old_name";
    private static final String ARG_MANDANT_UID_HASH = "mandant_uid_hash";
    private static final String ARG_FRK = "frk";
    private static final String ARG_FRC_CONFIRM = "frk_confirm";
    private static final String ARG_LISTENER_TAG = "listener_tag";
    private static final String ARG_AUTO_FACTORY_RESET_KEY = "auto_factory_reset_key";
    private static final String ARG_OLD_AUTO_FCT_RESET_KEY = "old_auto_fct_reset_key";

    /**
     * 0 selects the create path in the OK handlers and the title; a value above 0 hides the key
     * fields and shows the uid hash.
     */
    private long mandant_id = 0;
    private String name; // name from GUI
    private String old_name; // previous name
    private String mandant_uid_hash;
    /**
     * Both key strings keep the values given to newInstance; the key editors are read directly
     * only when OK or the editor action fires.
     */
    private String frk; // factory_reset_key from GUI
    private String frk_confirm; // factory_reset_key_confirm from GUI
    private boolean auto_fct_reset_key; // value from GUI
    /**
     * Compared with the switch state in the edit path, and a key prompt is shown only when the two
     * differ.
     */
    private boolean old_auto_fct_reset_key; // previous value

    /**
     * Bound in onCreateDialog and read later by the click handlers and onSaveInstanceState, so
     * those must not run before onCreateDialog.
     */
    private EditText name_editor;
    private EditText frk_editor;
    private EditText frk_confirm_editor;
    private SwitchCompat auto_fct_reset_key_editor;

    /**
     * Cached in onCreateDialog for the ContentResolver, string lookups and the fragment manager
     * used in later click callbacks.
     */
    private FragmentActivity activity;

    /**
     * Set by newInstance or, after recreation, found again by its saved tag; it is notified after
     * a change and passed on to each reopened dialog instance.
     */
    private MandantNameListener listener;

    /**
     * getTag must return the tag under which the listener fragment is registered with the parent
     * fragment manager, because onCreateDialog uses it to find the listener after recreation.
     */
    public interface MandantNameListener {
        void onMandantNameChanged(long mandant_id, String new_mandant_name);
        void onNewMandantCreated(long mandant_id, String mandant_name);
        String getTag();
    }

    /**
     * When the framework recreates the fragment through this constructor, the fields start at
     * their defaults and are filled from the saved Bundle in onCreateDialog.
     */
    public EditMandantNameDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditMandantNameDialog.
     */
    public static EditMandantNameDialog newInstance(long mandant_id, String name, String old_name, String mandant_uid_hash,
                                                    String factory_reset_key, String factory_reset_key_confirm,
                                                    boolean auto_factory_reset_key, boolean old_auto_factory_reset_key,
                                                    MandantNameListener listener) {
        // Fields are set directly instead of via fragment arguments, so they survive recreation
        // only through onSaveInstanceState.
        EditMandantNameDialog fragment = new EditMandantNameDialog();

        fragment.mandant_id = mandant_id;
        // Null strings become "" and all strings are trimmed, so later length(), contains() and
        // equals() calls get no null from here.
        fragment.name = (name != null) ? name.trim() : "";
        fragment.old_name = (old_name != null) ? old_name.trim() : "";
        fragment.mandant_uid_hash = (mandant_uid_hash != null) ? mandant_uid_hash.trim() : "";
        fragment.frk = (factory_reset_key != null) ? factory_reset_key.trim() : "";
        fragment.frk_confirm = (factory_reset_key_confirm != null) ? factory_reset_key_confirm.trim() : "";
        fragment.auto_fct_reset_key = auto_factory_reset_key;
        fragment.old_auto_fct_reset_key = old_auto_factory_reset_key;

        fragment.listener = listener;


        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG,"onSaveInstanceState()");

        // The name and switch state come from the views so that edits in progress survive
        // recreation; the other values are the fields as given to newInstance.
        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putString(ARG_NAME, name_editor.getText().toString());
        outState.putString(ARG_OLD_NAME, old_name);
        outState.putString(ARG_MANDANT_UID_HASH, mandant_uid_hash);
        outState.putString(ARG_FRK, frk);
        outState.putString(ARG_FRC_CONFIRM, frk_confirm);
        outState.putBoolean(ARG_AUTO_FACTORY_RESET_KEY, auto_fct_reset_key_editor.isChecked());
        outState.putBoolean(ARG_OLD_AUTO_FCT_RESET_KEY, old_auto_fct_reset_key);

        // Only the tag is stored; onCreateDialog looks the listener up again by this tag in the
        // parent fragment manager.
        String listener_tag = listener.getTag();
        if(listener_tag != null)
            outState.putString(ARG_LISTENER_TAG, listener_tag);
        else
            Log.e(TAG, "onSaveInstanceState(): listener.getTag() is null.");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG,"onCreateDialog()");

        // Kept in a field because the OK handlers and nested alert callbacks use it after this
        // method has returned.
        activity = requireActivity();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.edit_mandant_name, null);
        name_editor = v.findViewById(R.id.name_editor);
        TextView frk_lable = v.findViewById(R.id.frk_lable);
        TextView frk_note = v.findViewById(R.id.frk_note);
        TextView mnd_uid_hash_lable = v.findViewById(R.id.mnd_uid_hash_lable);
        TextView mnd_uid_hash_view = v.findViewById(R.id.mnd_uid_hash_view);
        frk_editor = v.findViewById(R.id.frk_editor);
        frk_confirm_editor = v.findViewById(R.id.frk_confirm_editor);
        auto_fct_reset_key_editor = v.findViewById(R.id.auto_factory_reset_key);


        // The saved state overrides the newInstance fields only when a non-empty Bundle is
        // present; on the first creation the fields from newInstance are used unchanged.
        if((savedInstanceState != null) && (! savedInstanceState.isEmpty())) {
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            name = savedInstanceState.getString(ARG_NAME);
            old_name = savedInstanceState.getString(ARG_OLD_NAME);
            mandant_uid_hash = savedInstanceState.getString(ARG_MANDANT_UID_HASH);
            frk = savedInstanceState.getString(ARG_FRK);
            frk_confirm = savedInstanceState.getString(ARG_FRC_CONFIRM);
            auto_fct_reset_key = savedInstanceState.getBoolean(ARG_AUTO_FACTORY_RESET_KEY);
            old_auto_fct_reset_key = savedInstanceState.getBoolean(ARG_OLD_AUTO_FCT_RESET_KEY);

            // get MandantNameListener from savedInstanceState
            listener = (MandantNameListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));
        }

        // Set after any restore so that a recreated dialog shows the saved switch state rather
        // than the initial one.
        auto_fct_reset_key_editor.setChecked(auto_fct_reset_key);

        // Only logged here; later notifications and error reopen paths check for null again
        // themselves.
        if(listener == null)
            Log.e(TAG, "onCreateDialog(): mListener is null.");

        name_editor.setText(name);
        name_editor.setOnEditorActionListener(this);

        // An existing mandant cannot enter a factory reset key in this dialog, so those fields are
        // hidden and its uid hash is shown instead.
        if(mandant_id > 0) {
            frk_lable.setVisibility(View.GONE);
            frk_note.setVisibility(View.GONE);
            frk_editor.setVisibility(View.GONE);
            frk_confirm_editor.setVisibility(View.GONE);
            mnd_uid_hash_view.setText(mandant_uid_hash);
        } else {
            // For a new mandant the key fields are prefilled, so a dialog reopened after a
            // validation error keeps what the user typed.
            frk_editor.setText(frk);
            frk_confirm_editor.setText(frk_confirm);
            mnd_uid_hash_lable.setVisibility(View.GONE);
            mnd_uid_hash_view.setVisibility(View.GONE);
        }

        // Set the layout for the dialog
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    // Null editor text is turned into "" before dispatch; the AlertDialog closes
                    // itself after this positive button, whichever path runs.
                    public void onClick(DialogInterface dialog, int id) {
                        if(mandant_id == 0) {
                            onDialogNewMandantOkClick(name_editor.getText() == null ? "" : name_editor.getText().toString(),
                                    frk_editor.getText() == null ? "" : frk_editor.getText().toString(),
                                    frk_confirm_editor.getText() == null ? "" : frk_confirm_editor.getText().toString(),
                                    auto_fct_reset_key_editor.isChecked()
                            );
                        }
                        else {
                            onDialogEditMandantNameOkClick(mandant_id,
                                    name_editor.getText() == null ? "" : name_editor.getText().toString(),
                                    old_name,
                                    auto_fct_reset_key_editor.isChecked(), old_auto_fct_reset_key);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, null)
                .setTitle(mandant_id == 0 ? R.string.new_title : R.string.edit_title);

        // The AlertDialog is created here so its window can be set up before it is returned.
        AlertDialog dialog = builder.create();

        // Keeps the soft keyboard visible when the dialog opens; getWindow can be null, hence the
        // check.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Create the AlertDialog object and return it
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action id triggers submission, with the same dispatch on mandant_id as the OK
        // button.
        if(mandant_id == 0) {
            onDialogNewMandantOkClick(name_editor.getText() == null ? "" : name_editor.getText().toString(),
                    frk_editor.getText() == null ? "" : frk_editor.getText().toString(),
                    frk_confirm_editor.getText() == null ? "" : frk_confirm_editor.getText().toString(),
                    auto_fct_reset_key_editor.isChecked()
            );
        } else {
            onDialogEditMandantNameOkClick(mandant_id, name_editor.getText().toString(),
                    old_name,
                    auto_fct_reset_key_editor.isChecked(), old_auto_fct_reset_key);
        }
        // No button click closes the dialog on this path, so it is dismissed here explicitly.
        dismiss();

        // Returning true consumes the action so the default IME handling does not also run.
        return true;
    }


    /**
     * Runs two separate steps: a rename when name_ok passes, and then, whether or not the rename
     * ran, a key prompt when the switch differs from its previous value.
     */
    private void onDialogEditMandantNameOkClick(long mandant_id, String name, String old_name,
                                                boolean auto_factory_reset_key, boolean old_auto_fct_reset_key) {
        Log.d(getTag(), "EditMandantNameDialog.onDialogEditMandantNameOkClick " +
                "mandant_id=" + mandant_id +
                " name=\"" + name + "\"" +
                " old_name=\"" + old_name + "\"" +
                " auto_factory_reset_key=" + auto_factory_reset_key +
                " old_auto_factory_reset_key=" + old_auto_fct_reset_key
        );

        // The trimmed name is both checked and stored, so leading or trailing spaces never reach
        // the database.
        String trimmed_name = name.trim();
        // name validation
        if(name_ok(mandant_id, trimmed_name, old_name, "","", auto_factory_reset_key, old_auto_fct_reset_key)) {

            // The row is addressed by the mandant URI alone, so no selection is passed; the
            // returned row count is only logged.
            Uri update_uri = UriCon.getMandantsUri(mandant_id);
            ContentValues values = new ContentValues();
            values.put("name", trimmed_name);

            int returned_rows = activity.getContentResolver().update(
                    update_uri,
                    values,
                    null, // selection
                    null); // selectionArgs

            // Notify the listener
            if(listener != null)
                listener.onMandantNameChanged(mandant_id, trimmed_name);
            else
                Log.e(TAG, "EditMandantNameDialog.onDialogEditMandantNameOkClick(): listener is null.");
            Log.d(getTag(), "EditMandantNameDialog.onDialogEditMandantNameOkClick() Uri=" + update_uri + " updated rows=" + returned_rows);
        }

        // Opens a second dialog asking for the factory reset key; its input is capped at the max
        // length read from a string resource, which Integer.parseInt must be able to parse.
        if(auto_factory_reset_key != old_auto_fct_reset_key) {
            // This switch changed

            // Set an EditText view to get user input
            EditText fct_rst_key_et = new EditText(requireContext());
            // Get factory_reset max length
            int maxLength = Integer.parseInt(getString(R.string.factory_reset_key_max_length));
            // Set maxLength input filter
            fct_rst_key_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            // The message depends on whether the user is turning the auto reset flag on or off.
            String dialog_msg;
            if(auto_factory_reset_key)
                dialog_msg = getString(R.string.auto_factory_reset_key_enable_text);
            else
                dialog_msg = getString(R.string.auto_factory_reset_key_disable_text);

            // The flag is written only from this prompt's OK handler, after the key check passes;
            // Cancel leaves the stored flag unchanged.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.factory_reset_key_title)
                    .setMessage(dialog_msg)
                    .setView(fct_rst_key_et)
                    .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // evaluate the result via sha256(frk)
                            String factory_reset_key = fct_rst_key_et.getText().toString().trim();

                            // The digest is built from the frk_forespan resource text followed by
                            // the trimmed entered key, UTF-8 encoded, and is compared with the
                            // stored digest below.
                            byte[] digest = null;
                            try {
                                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                                digester.update((activity.getString(R.string.frk_forespan) + factory_reset_key).getBytes(StandardCharsets.UTF_8));
                                digest = digester.digest();
                                Log.d(TAG, "onDialogEditMandantNameOkClick() reset device ++++++++++ factory_reset_key.length = " +
                                        digest.length + " factory_reset_key = " +
                                        ByteUtils.byteArrayToHexString(digest, " ", false));

                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                // If SHA-256 is unavailable, nothing is written and the user sees
                                // no message.
                                return;
                            }

                            // get factory reset key for mandant mandant_id
                            byte[] factory_reset_key_ftk = null;
                            String[] projection = {
                                    "_value"
                            };

                            // Reads the stored digest from the mandant's data row with key
                            // factory_reset_key, held in the _value column.
                            Uri frs_key_uri = UriCon.getMandantDataUri(mandant_id, "factory_reset_key");

                            Cursor cursor = activity.getContentResolver().query(
                                    frs_key_uri,
                                    projection,
                                    null,
                                    null,
                                    null
                            );
                            // A null cursor or an empty result leaves factory_reset_key_ftk null,
                            // which ends the handler below.
                            if(cursor != null) {
                                if(cursor.moveToFirst()) {
                                    // data found
                                    int ndx = cursor.getColumnIndexOrThrow("_value");
                                    String hexstring = cursor.getString(ndx);
                                    Log.d(TAG, "factory_reset_key: " + hexstring);
                                    // create byte[] from hex string
                                    StringTokenizer st = new StringTokenizer(hexstring, " ");
                                    // The stored value is parsed as 32 space-separated hex tokens;
                                    // each token goes through Short.parseShort and is then cast to
                                    // byte, so "ff" gives 255 and then (byte) -1, matching the
                                    // signed bytes of the computed digest. Fewer than 32 tokens
                                    // makes nextToken throw.
                                    factory_reset_key_ftk = new byte[32];
                                    for(int i = 0; i < 32; i++)
                                        factory_reset_key_ftk[i] = (byte) Short.parseShort(st.nextToken(), 16);
                                    Log.d(TAG, "factory_reset_key: " + ByteUtils.byteArrayToHexString(factory_reset_key_ftk, " ", false));
                                }

                                if(! cursor.isClosed())
                                    cursor.close();
                            } else { // cursor == null
                                Log.e(TAG, "ERROR: cursor == null !!!");
                            }

                            // With no stored digest the handler stops after logging, and the flag
                            // is not changed.
                            if(factory_reset_key_ftk == null) {
                                Log.e(TAG, "factory reset key not found !!!");
                                return;
                            }

                            // Compares byte by byte over the digest's 32 bytes and stops at the
                            // first difference.
                            boolean factory_reset_key_is_ok = true;
                            for(int i = 0; i < digest.length; i++) {
                                if(digest[i] != factory_reset_key_ftk[i]) {
                                    factory_reset_key_is_ok = false;
                                    break;
                                }
                            }

                            // On a mismatch an error alert is shown; its OK reopens the edit
                            // dialog with the same values and switch state so the user can try
                            // again.
                            if (!factory_reset_key_is_ok) {
                                // ERROR: factory reset key is wrong
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(R.string.factory_reset_key_is_wrong_text)
                                        .setTitle(R.string.wrong_input_title);
                                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                                builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(listener != null) {
                                            // name here is this method's parameter, the untrimmed
                                            // editor text, and the flags are the chosen and
                                            // previous switch states.
                                            EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, frk, frk_confirm,
                                                    auto_factory_reset_key, old_auto_fct_reset_key, listener);
                                            dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                                        } else {
                                            Log.e(TAG, "listener is null.");
                                        }
                                    }
                                });
                                builder.create().show();
                                return;
                            }

                            // update mandant data table directly
                            ContentValues values = new ContentValues();
                            // The flag is stored as the string "1" or "0" in the data row's _value
                            // column.
                            values.put("_value", auto_factory_reset_key ? "1" : "0");
                            Log.d(TAG, "auto_factory_reset_key is " + auto_factory_reset_key);

                            // update auto_factory_reset_key
                            Uri uri = UriCon.getMandantDataUri(mandant_id, "auto_factory_reset_key");
                            // Updates the existing auto_factory_reset_key row first; the insert
                            // below runs only when no row was updated.
                            int updated = activity.getContentResolver().update(
                                    uri,
                                    values,
                                    null, // selection
                                    null); // selectionArgs

                            Log.d(getTag(), "EditMandantNameDialog.onDialogEditMandantNameOkClick() Uri=" + uri + " updated rows=" + updated);
                            // Zero updated rows means the mandant has no flag row yet, so one is
                            // inserted with _id and _key set and the base data URI (null key).
                            if(updated == 0) {
                                Log.d(TAG, "updated 0 -> insert");
                                // insert auto_factory_reset_key
                                values.put("_id", mandant_id);
                                values.put("_key", "auto_factory_reset_key");
                                uri = UriCon.getMandantDataUri(mandant_id, null);

                                // The insert result is only logged; a null URI leaves the flag
                                // unwritten, with no message to the user.
                                uri = activity.getContentResolver().insert(
                                        uri,
                                        values);

                                Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Closing the prompt here leaves the stored flag as it was, even
                            // though the switch was changed.
                            dialog.cancel();
                        }
                    })
                    .show();
        } // auto_factory_reset_key != old_auto_fct_reset_key
    }

    /**
     * Checks run in a fixed order: name_ok, then an empty key, a key shorter than the minimum, and
     * a confirmation mismatch. Only after all pass does it insert the mandant, generate its
     * certificate, store the key digest and the flag, and notify the listener.
     */
    private void onDialogNewMandantOkClick(String name, String factory_reset_key, String factory_reset_key_confirm,
                                           boolean auto_factory_reset_key) {

        // The name is trimmed below; the key arguments are used exactly as read from the editors.
        Log.d(getTag(), "EditMandantNameDialog.onDialogNewMandantNameOkClick name=\"" + name + "\"");

        String trimmed_name = name.trim();
        // name validation
        if(name_ok(mandant_id, trimmed_name, "", factory_reset_key, factory_reset_key_confirm,
                auto_factory_reset_key, auto_factory_reset_key)) {

            // An empty key gets its own message instead of the too-short message; this check runs
            // first, and its OK reopens the create dialog with the values entered.
            if(factory_reset_key.length() == 0) {
                // no factory_reset_key was set
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.no_factory_reset_key_text)
                        .setTitle(R.string.wrong_input_title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener != null) {
                                    EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(0, name, name,
                                            mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                            auto_factory_reset_key, auto_factory_reset_key, listener);
                                    dialog1.show(activity.getSupportFragmentManager(), "new_mandant");
                                }
                                else
                                    Log.e(TAG, "listener is null.");
                            }
                        })
                        .create().show();
                return;
            }

            // The minimum length comes from a string resource parsed with Integer.parseInt; for
            // example, with a minimum of 8, a 7-character key is rejected here.
            if(factory_reset_key.length() < Integer.parseInt(getString(R.string.factory_reset_key_min_length))) {
                // ERROR: factory reset key is too short
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.factory_reset_key_to_short)
                        .setTitle(R.string.wrong_input_title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener != null) {
                                    EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(0, name, name,
                                            mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                            auto_factory_reset_key, auto_factory_reset_key, listener);
                                    dialog1.show(activity.getSupportFragmentManager(), "new_mandant");
                                }
                                else
                                    Log.e(TAG, "listener is null.");
                            }
                        })
                        .create().show();
                return;
            }

            // The comparison is exact and case-sensitive, so "Abc" and "abc" count as different.
            if(! factory_reset_key.equals(factory_reset_key_confirm)) {
                // ERROR: factory reset key is not equal to confirm
                new AlertDialog.Builder(activity)
                    .setMessage(R.string.factory_reset_key_not_equals_to_confirm)
                    .setTitle(R.string.wrong_input_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(listener != null) {
                                EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(0, name, name,
                                        mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                        auto_factory_reset_key, auto_factory_reset_key, listener);
                                dialog1.show(activity.getSupportFragmentManager(), "new_mandant");
                            }
                            else
                                Log.e(TAG, "listener is null.");
                        }
                    })
                    .create().show();
                return;
            }

            // ----- insert mandant
            Uri mandants_uri = UriCon.getMandantsUri(mandant_id);

            // Only the name is supplied; the provider assigns the id, which is read back from the
            // URI returned by insert.
            ContentValues values = new ContentValues();
            values.put("name", trimmed_name);

            // mandants_uri is built from the field mandant_id, which is 0 on this path.
            Uri uri = activity.getContentResolver().insert(mandants_uri, values);

            // This local shadows the field, which stays 0; from here on mandant_id means the newly
            // inserted row.
            long mandant_id = 0;
            // get preference
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // A stored value below 1 means no last admin mandant is set yet; 0 is returned when
            // the preference is missing.
            long last_admin_mandant_id = sharedPreferences.getLong(requireContext().getString(R.string.sp_last_admin_mandant_id), 0);


            // If insert returns null or a URI without a last segment, nothing further is created
            // and the listener is not notified.
            if(uri != null) {
                if(uri.getLastPathSegment() != null) {
                    // Long.parseLong throws NumberFormatException if the last path segment is not
                    // numeric.
                    mandant_id = Long.parseLong(uri.getLastPathSegment());
                    // check if sp_last_admin_mandant_id is set
                    if(last_admin_mandant_id < 1) {
                        // save mandant id in shared preference as last-admin-mandant-id
                        SharedPreferences.Editor prefs_editor = sharedPreferences.edit();
                        // The first mandant created while no last admin id is stored becomes that
                        // id; for example, with no preference and a returned URI ending in 7, the
                        // value 7 is stored.
                        prefs_editor.putLong(requireContext().getString(R.string.sp_last_admin_mandant_id), mandant_id);
                        prefs_editor.apply();
                    }

                    // generate_certificate must succeed before any key data is stored; a non-zero
                    // result rolls the creation back.
                    int ret = generate_certificate(mandant_id);
                    if(ret != 0) {
                        Log.e(TAG, "error on generate certificate. generate_certificate() returns " + ret);
                        // delete just the new mandant's row
                        activity.getContentResolver().delete(UriCon.getMandantsUri(mandant_id), null, null);
                        // The preference is removed only when this call set it, that is, when no
                        // last admin id was stored beforehand.
                        if(last_admin_mandant_id < 1)
                            sharedPreferences.edit().remove(requireContext().getString(R.string.sp_last_admin_mandant_id)).apply();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The message is formatted with stage 1 and the return code from
                        // generate_certificate; the hashing failure below uses stage 2 and code 0.
                        builder.setMessage(String.format(Locale.getDefault(), getString(R.string.error_on_mandant_creation), 1,  ret))
                                .setTitle(R.string.error_title)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(listener != null) {
                                            EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(0, name, name,
                                                    mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                                    auto_factory_reset_key, auto_factory_reset_key, listener);
                                            dialog1.show(activity.getSupportFragmentManager(), "new_mandant");
                                        }
                                        else
                                            Log.e(TAG, "listener is null.");
                                    }
                                })
                                .create().show();
                        return;
                    }

                    try {
                        MessageDigest digester = MessageDigest.getInstance("SHA-256");

                        // The digest covers the frk_forespan resource text followed by the key as
                        // entered, UTF-8 encoded.
                        digester.update((getString(R.string.frk_forespan) + factory_reset_key).getBytes(StandardCharsets.UTF_8));
                        byte[] digest = digester.digest();
                        // Stored as space-separated hex, the form that the edit path splits on
                        // spaces and parses back into 32 bytes.
                        String hex_factory_reset_key = ByteUtils.byteArrayToHexString(digest, " ", false);
                        Log.d(TAG, "onDialogNewMandantOkClick() ++++++++++ digest.length = " +
                                digest.length + " digest = " + hex_factory_reset_key);

                        // The ContentValues object is reused, so it is cleared first to keep the
                        // name column out of the data row.
                        values.clear();
                        values.put("_id", mandant_id);
                        values.put("_key", "factory_reset_key");
                        values.put("_value", hex_factory_reset_key);
                        Log.d(TAG, "factory_reset_key: " + hex_factory_reset_key);
                        // From this point mandants_uri refers to the base data URI of the new
                        // mandant rather than the mandant table URI.
                        mandants_uri = UriCon.getMandantDataUri(mandant_id, null);

                        // The insert result is only logged; a null URI does not stop the creation.
                        Uri data_uri = activity.getContentResolver().insert(
                                mandants_uri,
                                values);

                        Log.d(TAG, "Uri=" + (data_uri == null ? "null" : data_uri.toString()));

                    } catch (Exception e) {
                        Log.e(TAG, "error on generate certificate. generate_certificate() returns " + e);
                        activity.getContentResolver().delete(mandants_uri, null, null);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(String.format(Locale.getDefault(), getString(R.string.error_on_mandant_creation), 2,  0))
                                .setTitle(R.string.error_title)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(listener != null) {
                                            EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(0, name, name,
                                                    mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                                    auto_factory_reset_key, auto_factory_reset_key, listener);
                                            dialog1.show(activity.getSupportFragmentManager(), "new_mandant");
                                        } else
                                            Log.e(TAG, "listener is null.");
                                    }
                                })
                                .create().show();
                        return;
                    }

                    // set auto factory reset
                    values.clear();
                    // A new mandant has no flag row yet, so the flag is inserted directly instead
                    // of using the update-then-insert used by the edit path.
                    values.put("_id", mandant_id);
                    values.put("_key", "auto_factory_reset_key");
                    values.put("_value", auto_factory_reset_key ? "1" : "0");
                    Log.d(TAG, "auto_factory_reset_key is " + auto_factory_reset_key);

                    // A null key gives the mandant's base data URI, which is used for inserts.
                    Uri data_uri = UriCon.getMandantDataUri(mandant_id, null);

                    // As with the key row, the result of this insert is only logged.
                    Uri inserted_uri = activity.getContentResolver().insert(
                            data_uri,
                            values);

                    Log.d(TAG, "Uri=" + (inserted_uri == null ? "null" : inserted_uri.toString()));

                    // Notify the listener that a new mandant was inserted
                    if(listener != null)
                        listener.onNewMandantCreated(mandant_id, trimmed_name);
                }
            }
            // Logged whether or not a mandant was created.
            Log.d(getTag(), "EditMandantNameDialog.onDialogNewMandantNameOkClick() Uri=" + (uri == null ? null : uri.toString()));
        }
    }

    /**
     * Returns 0 on success, -1 if the mandant row is missing, -2 for a null cursor, -3 or -4 if
     * setting up the StpCwrapper or init_stp fails, -5 if key generation fails, and otherwise the
     * result of generate_admin_certificate. The steps are: read mandant_uid, fill random bytes,
     * create the wrapper, get the init data, generate the keys, store them as hex, and build the
     * admin certificate.
     */
    private int generate_certificate(long mandant_id) {
        int ret = 0;

        byte[] random;
        byte[] secrete_key;
        byte[] public_key;
        SecureRandom rnd;
        StpCwrapper stp_wrapper;
        byte[] init_stp;

        rnd = new SecureRandom();
        // The random bytes are passed to the StpCwrapper constructor.
        random = new byte[32];

        // Passed to idrw_root_generate as output buffers and read afterwards.
        secrete_key = new byte[32];
        public_key = new byte[32];

        // get mandant uid from database
        String[] projection = {
                "mandant_uid"
        };

        // Read from the new row below; the method returns -1 before using it if the row is not
        // found.
        long mandant_uid = 0;
        Uri uri = UriCon.getMandantsUri(mandant_id);

        // The mandant's own URI with the single-column projection returns that mandant's row only.
        Cursor cursor = activity.getContentResolver().query(
                uri,
                projection,
                null,
                null,
                null
        );

        // The cursor is closed on both the found and the not-found paths before continuing.
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int ndx = cursor.getColumnIndexOrThrow("mandant_uid");
                mandant_uid = cursor.getLong(ndx);
                if(! cursor.isClosed())
                    cursor.close();
            }
            else {
                // Returns -1 without touching the wrapper, so the caller deletes the row and shows
                // stage 1 with code -1.
                Log.e(TAG, "mandant uid for mandant id = " + mandant_id + " not found.");
                if(! cursor.isClosed())
                    cursor.close();
                return -1;
            }
        }
        else {
            // A null cursor gives -2.
            Log.e(TAG, "generate_certificate(): cursor is null.");
            return -2;
        }

        // get random data
        rnd.nextBytes(random);

        // create stp wrapper with the random data
        try {
            // Any exception from the constructor is turned into -3.
            stp_wrapper = new StpCwrapper(random);
        } catch (Exception e) {
            Log.e(getTag(), "create stp_c_wrapper returns: " + e);
            return -3;
        }

        // init stp
        try {
            // The cast sits inside the try, so a ClassCastException for an activity that is not an
            // AbstractMainActivity also gives -4.
            init_stp = ((AbstractMainActivity) activity).init_stp();
        } catch (Exception e) {
            Log.e(getTag(), "init stp_c_wrapper returns: " + e);
            return -4;
        }

        // generate secret and public key for mandant
        ret = stp_wrapper.idrw_root_generate(1, secrete_key, public_key);
        // Any non-zero result from key generation is reported as -5; the actual code is only
        // logged.
        if(ret != 0) {
            Log.e(TAG,"Error by generate certificates secret und public keys; idrw_root_generate() returns " + ret);
            return -5;
        }
        // write public key
        String hex_public_key = ByteUtils.byteArrayToHexString(public_key, " ", false);
        // Only the public key is logged.
        Log.d(TAG, "certificate public key = " + hex_public_key);
        // write secret key
        String hex_secret_key = ByteUtils.byteArrayToHexString(secrete_key, " ", false);

        // Both keys are written to the mandant row as space-separated hex; the row count is only
        // logged, and a zero count does not stop the method.
        ContentValues values = new ContentValues();
        values.put("cert_public_key", hex_public_key);
        values.put("cert_secret_key", hex_secret_key);

        // update mandant data
        uri = UriCon.getMandantsUri(mandant_id);

        // Updates the mandant row, which the mandant URI alone selects.
        int returned_rows = activity.getContentResolver().update(
                uri,
                values,
                null,
                null);

        Log.d(getTag(), "generate_certificate() create certificate keys, Uri=" + uri + " updated rows=" + returned_rows);

        // generate the admin certificate from these keys
        ret = ((AbstractMainActivity) activity).generate_admin_certificate(stp_wrapper, mandant_id, mandant_uid, secrete_key, public_key, init_stp);
        // Both outcomes are logged at debug level; the caller decides what a non-zero result
        // means.
        if (ret == 0)
            Log.d(getTag(), "generate_admin_certificate() ok.");
        else
            Log.d(getTag(), "generate_admin_certificate() returns " + ret);

        // The wrapper is freed after the admin certificate step, and ret is then returned as the
        // method's result.
        stp_wrapper.free();
        return ret;
    }

    /**
     * Checks in order: empty name, more than 32 characters, name containing the export separator,
     * key containing the export separator, and a duplicate name on another mandant. The first
     * failure shows an alert whose OK reopens the dialog under tag "edit_mandant_name" with the
     * same arguments and returns false; true is returned only when every check passes.
     */
    private boolean name_ok(long mandant_id, final String name, String old_name,
                            String factory_reset_key, String factory_reset_key_confirm,
                            boolean auto_factory_reset_key, boolean old_auto_factory_reset_key) {

        // The caller passes an already trimmed name, so a name of only spaces arrives here empty.
        if(name.length() == 0) {
            // mandant name must not be empty
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.mandantname_cant_be_empty)
                    .setTitle(R.string.wrong_input_title);

            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(listener != null) {
                        EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                auto_factory_reset_key, old_auto_factory_reset_key, listener);
                        dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                    } else {
                        Log.e(TAG, "listener is null.");
                    }
                }
            });
            builder.create().show();
        } else if(name.length() > 32) { // TODO write 32 as const
            // mandant name must have a maximum length of 32
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The limit counts UTF-16 chars: a 33-character name is rejected here and a
            // 32-character one passes.
            builder.setMessage(String.format(getString(R.string.mandantname_is_to_long), 32))
                    .setTitle(R.string.wrong_input_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(listener != null) {
                        EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                auto_factory_reset_key, old_auto_factory_reset_key, listener);
                        dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                    } else {
                        Log.e(TAG, "listener is null.");
                    }
                }
            });
            builder.create().show();
        } else if(name.contains(getString(R.string.export_separator))) {
            // mandant name must not contain the export separator
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The separator resource is forbidden in names, and the message includes the separator
            // so the user can see which character to remove.
            builder.setMessage(String.format(getString(R.string.name_contains_vorbidden_sign), getString(R.string.export_separator)))
                    .setTitle(R.string.wrong_input_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(listener != null) {
                        EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                auto_factory_reset_key, old_auto_factory_reset_key, listener);
                        dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                    } else {
                        Log.e(TAG, "listener is null.");
                    }
                }
            });
            builder.create().show();
        } else if(factory_reset_key.contains(getString(R.string.export_separator))) {
            // factory reset key must not contain the export separator
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // In the edit path the key arguments are empty strings, so this check is only
            // meaningful for a new mandant.
            builder.setMessage(String.format(getString(R.string.frk_contains_vorbidden_sign), getString(R.string.export_separator)))
                    .setTitle(R.string.wrong_input_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(listener != null) {
                        EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                auto_factory_reset_key, old_auto_factory_reset_key, listener);
                        dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                    } else {
                        Log.e(TAG, "listener is null.");
                    }
                }
            });
            builder.create().show();
        } else {
            // check, that no mandant with the same name exists
            String[] projection = {
                    "_id"
            };
            // Excluding the mandant's own id means renaming a mandant to its current name is not a
            // duplicate; for a new mandant the id passed is 0.
            String selection = "name=? AND _id!=?";
            // The name is trimmed again here, so the lookup uses the same form that is later
            // stored.
            String[] selectionArgs = {name.trim(), String.valueOf(mandant_id)};
            Cursor cursor = activity.getContentResolver().query(
                    UriCon.getMandantsUri(0),
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // A null cursor is treated as no duplicate, and validation passes.
            if (cursor != null) {
                // Any matching row on another mandant is a duplicate; the cursor is closed before
                // the alert is shown.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    // mandant with this name exists already
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.mandant_with_same_name_exists_already)
                            .setTitle(R.string.wrong_input_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(listener != null) {
                                EditMandantNameDialog dialog1 = EditMandantNameDialog.newInstance(mandant_id, name, old_name, mandant_uid_hash, factory_reset_key, factory_reset_key_confirm,
                                        auto_factory_reset_key, old_auto_factory_reset_key, listener);
                                dialog1.show(activity.getSupportFragmentManager(), "edit_mandant_name");
                            } else {
                                Log.e(TAG, "listener is null.");
                            }
                        }
                    });
                    builder.create().show();
                    return false;
                }
                cursor.close();
            }
            // Reached when no duplicate row was found or the query returned a null cursor.
            return true;
        }
        // Reached only after one of the four alert branches above has been shown.
        return false;

    }
}
