/*
 * Lets an operator view and edit the e-mail address of one user's phablet medium, create that
 * medium when none exists, and share two kinds of attachment for it. onCreate loads the user and
 * phablet rows from the content provider, or restores them from the saved bundle, and
 * onViewCreated shows them and wires the buttons. Each send button first saves through
 * onEditPhabletOkClick or onNewPhabletOkClick and sends only if that succeeds.
 * send_mandant_access_permission writes a Base64 message file, while send_e_mail exports the
 * user's data, encrypts it with make_file_to_send and attaches the result. The two activity-result
 * launchers then delete the shared file and record the send time in the phablet row and on screen.
 */
package com.zenlelio.app.a1.users;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Email_Data;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements OnEditorActionListener only for the e-mail editor, so that pressing the IME action
 * key hides the soft keyboard.
 */
public class EditPhabletFragment extends Fragment implements TextView.OnEditorActionListener
{
    private static final String TAG = "EditPhabletFragment";

    /**
     * Written as the 4 bytes at offset 20 of every file make_file_to_send builds, right after the
     * 20-byte digest and before the mandant uid.
     */
    private static final int FILE_TO_SEND_VERSION = 1;

    //######################### zum speichern und wiederherstellen des Zustands ######################
    private static final String ARG_TITLE = "title";
    /**
     * These keys, together with ARG_TITLE above, pair one-to-one with the fields below;
     * onSaveInstanceState writes all thirteen and onCreate reads them back only when the bundle is
     * non-empty.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_IS_NEW = "is_new";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_MEDIUM_ID = "medium_id";
    private static final String ARG_MEDIUM_TYPE = "medium_type";
    private static final String ARG_E_MAIL = "e_mail";
    private static final String ARG_OLD_E_MAIL = "old_e_mail";
    private static final String ARG_MANDANT_PERMISSION_SENDED_ON = "mandant_permission_sended_on";
    private static final String ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON = "mandant_permission_response_recived_on";
    private static final String ARG_AR_SENDED_ON = "ar_sended_on";
    private static final String ARG_NEED_UPDATE = "need_update";
    //#################################################################################################

    private String title;
    /**
     * mandant_id and user_id select every content-provider row this fragment reads or writes;
     * newInstance sets them directly, and only the saved bundle carries them across a recreation.
     */
    private long mandant_id;
    private long user_id;
    /**
     * Cleared by insert_phablet once a row exists; together with medium_id != 0 and medium_type ==
     * 3 it decides whether OK and the send buttons update the address or insert a new phablet row.
     */
    private boolean is_new;
    private String username;
    /**
     * Zero means no phablet row id is known; insert_phablet replaces it with the id taken from the
     * last segment of the inserted row's URI.
     */
    private long medium_id = 0;
    private int medium_type;
    /**
     * e_mail holds the editor text captured on each OK or send click; old_e_mail is the last value
     * stored in the phablet row and is the baseline onEditPhabletOkClick compares against.
     */
    private String e_mail;
    private String old_e_mail;
    /**
     * The three *_on strings hold a date formatted with pattern_data_time_sec, or the literal "0"
     * when the column was null or zero, or after a reset; onViewCreated shows "0" as the
     * R.string.no text.
     */
    private String mandant_permission_sended_on;
    private String mandant_permission_response_recived_on;
    private String ar_sended_on;
    /**
     * Read from the phablet row, or forced true when the user has no type-3 medium, and only used
     * to set the checkbox; nothing here writes the checkbox state back.
     */
    private boolean need_update;

    private EditText e_mail_editor;
    private TextView mandant_permission_sended_on_view;
    private TextView mandant_permission_response_recived_on_view;
    private TextView ar_sended_on_view;

    private Timer timer;

    /**
     * Runs when the share activity for the encrypted data returns. The attachment is looked for in
     * the data_to_send folder under both internal and external app files, because send_e_mail
     * writes to external storage when it exists and falls back to internal; both are deleted
     * whatever the result code.
     */
    ActivityResultLauncher<Intent> send_email_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    Log.d(TAG, "send_email_launcher.onActivityResult() result = " + result);

                    File filesDir = requireContext().getFilesDir();
                    list_files(filesDir, 0);
                    String file_name = getString(R.string.encrypted_data_file_name) + "." +
                            getString(R.string.data_file_extension);
                    File data_to_send_dir = new File(filesDir + File.separator + getString(R.string.data_to_send_path));
                    File data_file = new File(data_to_send_dir, file_name);
                    Log.d(TAG, data_file + " exists: " + data_file.exists());

                    // The internal copy is deleted only when it exists, while the external one is
                    // deleted unconditionally; File.delete simply returns false for a missing
                    // file, and that is only logged.
                    if (data_file.exists())
                    {
                        Log.d(TAG, data_file + " deleted: " + data_file.delete());
                    }
                    File external_files_dir = requireContext().getExternalFilesDir(null);
                    if (external_files_dir != null)
                    {
                        list_files(external_files_dir, 0);
                        String ext_file_name = getString(R.string.encrypted_data_file_name) + "." +
                                getString(R.string.data_file_extension);
                        File ext_data_to_send_dir = new File(external_files_dir + File.separator + getString(R.string.data_to_send_path));
                        File ext_data_file = new File(ext_data_to_send_dir, ext_file_name);
                        Log.d(TAG, ext_data_file + " deleted: " + ext_data_file.delete());
                    }

                    // Only a RESULT_OK return records the send: the database gets UTC milliseconds
                    // from ByteUtils, while the field and the view get the locally formatted text
                    // of the current time.
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        ContentValues values = new ContentValues();

                        String s = getString(R.string.pattern_data_time_sec);
                        SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.getDefault());
                        String send_on_string = sdf.format(Calendar.getInstance().getTime());

                        values.put("ar_sended_on", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));
                        Uri uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
                        int rows_updated = requireContext().getContentResolver().update(uri, values, null, null);
                        Log.d(TAG, "e-mail sent rows_updated=" + rows_updated);
                        ar_sended_on = send_on_string;
                        ar_sended_on_view.setText(send_on_string);
                        Toast.makeText(getContext(), R.string.email_sended_text, Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Counterpart of send_email_launcher for the access-permission file written by
     * send_mandant_access_permission, with the same two-folder cleanup.
     */
    ActivityResultLauncher<Intent> send_mandant_access_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    Log.d(TAG, "send_mandant_access_launcher.onActivityResult() result = " + result);

                    File filesDir = requireContext().getFilesDir();
                    list_files(filesDir, 0);
                    String file_name = getString(R.string.mandant_access_permission_file_name) + "." +
                            getString(R.string.mandant_access_permission_file_extension);
                    File data_to_send_dir = new File(filesDir + File.separator + getString(R.string.data_to_send_path));
                    File permission_file = new File(data_to_send_dir, file_name);
                    Log.d(TAG, permission_file + " exists: " + permission_file.exists());

                    if (permission_file.exists())
                    {
                        Log.d(TAG, permission_file + " deleted: " + permission_file.delete());
                    }
                    File external_files_dir = requireContext().getExternalFilesDir(null);
                    if (external_files_dir != null)
                    {
                        list_files(external_files_dir, 0);
                        String ext_file_name = getString(R.string.mandant_access_permission_file_name) + "." +
                                getString(R.string.mandant_access_permission_file_extension);
                        File ext_data_to_send_dir = new File(external_files_dir + File.separator + getString(R.string.data_to_send_path));
                        File ext_permission_file = new File(ext_data_to_send_dir, ext_file_name);
                        Log.d(TAG, ext_permission_file + " deleted: " + ext_permission_file.delete());
                    }

                    // There is no result-code check here, so mandant_ar_sended_on is stamped for
                    // every result code, RESULT_CANCELED included.
                    ContentValues values = new ContentValues();

                    String s = getString(R.string.pattern_data_time_sec);
                    SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.getDefault());
                    String send_on_string = sdf.format(Calendar.getInstance().getTime());

                    // Stored as UTC milliseconds, the form onCreate converts back with
                    // utc_ms_to_local_date when it reloads the row.
                    values.put("mandant_ar_sended_on", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));
                    Uri uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
                    int rows_updated = requireContext().getContentResolver().update(uri, values, null, null);
                    Log.d(TAG, "mandant access rights sent rows_updated=" + rows_updated);
                    mandant_permission_sended_on = send_on_string;
                    mandant_permission_sended_on_view.setText(send_on_string);
                    Toast.makeText(getContext(), R.string.mar_sended_text, Toast.LENGTH_SHORT).show();
                }
            });

    public EditPhabletFragment()
    {
        // Required empty public constructor
    }

    /**
     * Stores the arguments in fields rather than through setArguments; they reach a recreated
     * instance only through onSaveInstanceState, and the row data itself is loaded later in
     * onCreate.
     */
    public static EditPhabletFragment newInstance(String title, long mandant_id, long user_id, boolean is_new)
    {
        EditPhabletFragment fragment = new EditPhabletFragment();

        fragment.title = title;
        fragment.mandant_id = mandant_id;
        fragment.user_id = user_id;
        fragment.is_new = is_new;

        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        Log.d(TAG, "onSaveInstanceState()");

        bundle.putString(ARG_TITLE, title);
        bundle.putLong(ARG_MANDANT_ID, mandant_id);
        bundle.putLong(ARG_USER_ID, user_id);
        bundle.putBoolean(ARG_IS_NEW, is_new);
        bundle.putString(ARG_USERNAME, username);
        bundle.putLong(ARG_MEDIUM_ID, medium_id);
        bundle.putInt(ARG_MEDIUM_TYPE, medium_type);
        // The editor text is saved rather than the e_mail field, so an unconfirmed edit survives
        // recreation; this needs e_mail_editor, which is set only in onViewCreated.
        bundle.putString(ARG_E_MAIL, e_mail_editor.getText().toString());
        bundle.putString(ARG_OLD_E_MAIL, old_e_mail);
        bundle.putString(ARG_MANDANT_PERMISSION_SENDED_ON, mandant_permission_sended_on);
        bundle.putString(ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON, mandant_permission_response_recived_on);
        bundle.putString(ARG_AR_SENDED_ON, ar_sended_on);
        bundle.putBoolean(ARG_NEED_UPDATE, need_update);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate()");

        // A null or empty bundle means a fresh start, so everything is loaded from the provider;
        // otherwise all state comes from the bundle and no query runs.
        if ((bundle == null) || bundle.isEmpty())
        {
            String[] projection = {
                    "forename",
                    "name",
                    "medium_id",
                    "medium_type"
            };

            Uri uri = UriCon.getUsersUri(mandant_id, user_id);

            // The user row supplies the display name as "forename name" plus the medium id and
            // type; if no row matches, username stays null and medium_type keeps its default 0,
            // which takes the else branch below.
            try (Cursor cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null))
            {
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        username = cursor.getString(cursor.getColumnIndexOrThrow("forename")) + " " +
                                cursor.getString(cursor.getColumnIndexOrThrow("name"));

                        medium_id = cursor.getLong(cursor.getColumnIndexOrThrow("medium_id"));
                        medium_type = cursor.getInt(cursor.getColumnIndexOrThrow("medium_type"));
                    }
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
            }

            // Phablet details are read only when the user's medium has type 3, the same type
            // insert_phablet assigns after inserting a row under the users-phablet URI.
            if (medium_type == 3)
            {
                String[] projection_phablet = {
                        "e_mail",
                        "mandant_ar_sended_on",
                        "mandant_ar_response_recived_on",
                        "wait_on_android_id",
                        "ar_sended_on",
                        "need_update"
                };

                uri = UriCon.getUsersPhabletUri(mandant_id, user_id);

                try (Cursor cursor = requireContext().getContentResolver().query(uri, projection_phablet,
                        null, null, null))
                {
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            old_e_mail = cursor.getString(cursor.getColumnIndexOrThrow("e_mail"));
                            // On a fresh start e_mail has not been set yet, so it takes the stored
                            // address; the check keeps a value that is already present.
                            if ((e_mail == null) || e_mail.isEmpty())
                            {
                                e_mail = old_e_mail;
                            }
                            String s = getString(R.string.pattern_data_time_sec);
                            SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.getDefault());
                            // Each of the three timestamp columns is handled alike: null or 0
                            // becomes "0", any other value is read as UTC milliseconds, converted
                            // to a local Date and formatted with the pattern above.
                            if (cursor.isNull(cursor.getColumnIndexOrThrow("mandant_ar_sended_on")))
                            {
                                mandant_permission_sended_on = "0";
                            } else
                            {
                                long sended_on = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_ar_sended_on"));
                                if (sended_on == 0)
                                {
                                    mandant_permission_sended_on = "0";
                                } else
                                {
                                    mandant_permission_sended_on = sdf.format(ByteUtils.utc_ms_to_local_date(sended_on));
                                }
                            }
                            if (cursor.isNull(cursor.getColumnIndexOrThrow("mandant_ar_response_recived_on")))
                            {
                                mandant_permission_response_recived_on = "0";
                            } else
                            {
                                long recived_on = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_ar_response_recived_on"));
                                if (recived_on == 0)
                                {
                                    mandant_permission_response_recived_on = "0";
                                } else
                                {
                                    mandant_permission_response_recived_on = sdf.format(ByteUtils.utc_ms_to_local_date(recived_on));
                                }
                            }
                            if (cursor.isNull(cursor.getColumnIndexOrThrow("ar_sended_on")))
                            {
                                ar_sended_on = "0";
                            } else
                            {
                                long an_sended_on = cursor.getLong(cursor.getColumnIndexOrThrow("ar_sended_on"));
                                if (an_sended_on == 0)
                                {
                                    ar_sended_on = "0";
                                } else
                                {
                                    ar_sended_on = sdf.format(ByteUtils.utc_ms_to_local_date(an_sended_on));
                                }
                            }
                            // Any non-zero integer in the column counts as true.
                            need_update = (cursor.getInt(cursor.getColumnIndexOrThrow("need_update")) != 0);
                        }
                        if (!cursor.isClosed())
                        {
                            cursor.close();
                        }
                    }
                }
            }
            else
            {
                // Without a type-3 medium nothing has been sent yet, so all three dates are "0"
                // and need_update is forced true.
                mandant_permission_sended_on = "0";
                mandant_permission_response_recived_on = "0";
                ar_sended_on = "0";
                need_update = true;
            }

            Log.d(TAG, "mandant_id=" + mandant_id + " user_id=" + user_id + " is_new=" + is_new + " user_name=\"" +
                    username + "\" medium: id=" + medium_id + " type=\"" + KeyType.to_String(getContext(), medium_type) +
                    "\" e-mail=\"" + e_mail + "\" old e-mail=\"" + old_e_mail + "\" mandant_permission_sended_on=\"" + mandant_permission_sended_on +
                    "\" mandant_permission_response_recived_on=\"" + mandant_permission_response_recived_on + "\" ar_last sended on=\"" + ar_sended_on +
                    "\" need update=" + need_update);
        }
        else
        {
            // Restores exactly the keys onSaveInstanceState wrote; e_mail here is the editor text
            // saved at that time, and onViewCreated puts it back into the editor.
            title = bundle.getString(ARG_TITLE);
            mandant_id = bundle.getLong(ARG_MANDANT_ID);
            user_id = bundle.getLong(ARG_USER_ID);
            is_new = bundle.getBoolean(ARG_IS_NEW);
            username = bundle.getString(ARG_USERNAME);
            medium_id = bundle.getLong(ARG_MEDIUM_ID);
            medium_type = bundle.getInt(ARG_MEDIUM_TYPE);
            e_mail = bundle.getString(ARG_E_MAIL);
            old_e_mail = bundle.getString(ARG_OLD_E_MAIL);
            mandant_permission_sended_on = bundle.getString(ARG_MANDANT_PERMISSION_SENDED_ON);
            mandant_permission_response_recived_on = bundle.getString(ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON);
            ar_sended_on = bundle.getString(ARG_AR_SENDED_ON);
            need_update = bundle.getBoolean(ARG_NEED_UPDATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching; onViewCreated then looks up the widgets through the activity
        // rather than through the returned view.
        Log.d(TAG, "onCreateView()");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_phablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        requireActivity().setTitle(title);

        TextView username_view = requireActivity().findViewById(R.id.edit_phablet_username);

        // Widgets are found with requireActivity().findViewById, so the inflated layout must
        // already be in the activity's view hierarchy and its ids must be unique there.
        e_mail_editor = requireActivity().findViewById(R.id.e_mail_editor);
        mandant_permission_sended_on_view = requireActivity().findViewById(R.id.mandant_permission_sended_on_view);
        mandant_permission_response_recived_on_view = requireActivity().findViewById(R.id.mandant_permission_response_recived_on_view);
        ar_sended_on_view = requireActivity().findViewById(R.id.ar_sended_on_tview);

        CheckBox ar_need_update_cbox = requireActivity().findViewById(R.id.ar_need_update_cbox);

        Button ok_btn = requireActivity().findViewById(R.id.edit_phablet_ok_button);
        Button cancel_btn = requireActivity().findViewById(R.id.edit_phablet_cancel_button);

        Button send_mandant_permission_btn = requireActivity().findViewById(R.id.send_mandant_access_permission_button);
        Button send_ar_button = requireActivity().findViewById(R.id.send_access_rights_button);

        username_view.setText(String.format(getText(R.string.phablet_for).toString(), username));
        e_mail_editor.setText(e_mail);
        e_mail_editor.setOnEditorActionListener(this);

        // "0" is the sentinel for an unsent or unanswered step and shows as the R.string.no text;
        // any other string is shown exactly as loaded.
        mandant_permission_sended_on_view.setText("0".equals(mandant_permission_sended_on) ?
                getString(R.string.no) : mandant_permission_sended_on);

        mandant_permission_response_recived_on_view.setText("0".equals(mandant_permission_response_recived_on) ?
                getString(R.string.no) : mandant_permission_response_recived_on);

        ar_sended_on_view.setText("0".equals(ar_sended_on) ?
                getString(R.string.no) : ar_sended_on);

        ar_need_update_cbox.setChecked(need_update);

        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The edit path needs a known row id, type 3 and is_new false; anything else,
                // including an existing user whose medium has another type, goes to
                // onNewPhabletOkClick, which deletes the old medium and inserts a phablet row.
                // Example: medium_id 12 with type 2 takes the insert path.
                if ((medium_id != 0) && (medium_type == 3) && (! is_new))
                {
                    if (onEditPhabletOkClick())
                    {
                        try
                        {
                            // The keyboard is hidden before the back stack is popped; popBackStack
                            // or requireActivity can throw IllegalStateException, for instance
                            // after the state has been saved, and that is only logged.
                            View focused_view = requireActivity().getCurrentFocus();
                            if (focused_view != null)
                            {
                                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                {
                                    imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
                                }
                            }
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }
                        catch (IllegalStateException e)
                        {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Log.e(TAG, sw.toString());
                        }
                    }
                }
                else if (onNewPhabletOkClick())
                {
                    try
                    {
                        View focused_view = requireActivity().getCurrentFocus();
                        if (focused_view != null)
                        {
                            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                            {
                                imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
                            }
                        }
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                    catch (IllegalStateException e)
                    {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.e(TAG, sw.toString());
                    }
                }
            }
        });

        // Leaves without saving; whatever is in the editor is dropped.
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
                catch (IllegalStateException e)
                {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                }
            }
        });

        // Saves first and sends only if saving succeeded, so the message is built from a stored
        // phablet row; after a first insert the flags change, so a later click takes the edit
        // path.
        send_mandant_permission_btn.setOnClickListener(v ->
        {
            if ((medium_id != 0) && (medium_type == 3) && (! is_new))
            {
                if (onEditPhabletOkClick())
                {
                    send_mandant_access_permission();
                }
            }
            else if (onNewPhabletOkClick())
            {
                send_mandant_access_permission();
            }
        });

        // Same save-then-send order; send_e_mail needs the stored row for the installation id, the
        // encryption password and the recipient address.
        send_ar_button.setOnClickListener(v ->
        {
            if ((medium_id != 0) && (medium_type == 3) && (! is_new))
            {
                if (onEditPhabletOkClick())
                {
                    check_write_storage_permission_and_send_e_mail();
                }
            }
            else if (onNewPhabletOkClick())
            {
                check_write_storage_permission_and_send_e_mail();
            }
        });

        // Cancels the notification posted with this user's id as tag and id 3, so opening the
        // editor dismisses it.
        NotificationManager notification_manager = (NotificationManager) requireContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        if (notification_manager != null)
        {
            notification_manager.cancel(String.valueOf(user_id), 3);
        }

        // Auswertung SharedPreferences
        // MAR_Response received
        SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference holds a set of user ids as strings. The set returned by getStringSet must
        // not be modified, so a copy is edited and written back, and an emptied set removes the
        // key. Example: {"7","9"} for user 7 becomes {"9"}.
        Set<String> mar_response_recived_set = shared_pref.getStringSet(getString(R.string.sp_mar_sms_response_recived), null);
        if ((mar_response_recived_set != null) && mar_response_recived_set.contains(String.valueOf(user_id)))
        {
            // Alert Dialog schreiben
            Set<String> new_mar_response_recived_set = new HashSet<>(mar_response_recived_set);
            new_mar_response_recived_set.remove(String.valueOf(user_id));
            SharedPreferences.Editor shared_pref_editor = shared_pref.edit();
            if (new_mar_response_recived_set.isEmpty())
            {
                shared_pref_editor.remove(getString(R.string.sp_mar_sms_response_recived));
            }
            else
            {
                shared_pref_editor.putStringSet(getString(R.string.sp_mar_sms_response_recived), new_mar_response_recived_set);
            }
            shared_pref_editor.apply();

            // The date shown is the field as loaded in onCreate, so it is the raw "0" sentinel
            // text when the response column was empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.mar_sms_response_recived_message),
                    username, mandant_permission_response_recived_on)).setTitle(R.string.info_title);

            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Builds the encrypted attachment from source_file and returns it, or null after a toast whose
     * number (1 to 29) tells which step failed. Layout: 20-byte SHA-1 over everything after it,
     * 4-byte version, 8-byte mandant_uid, 32-byte salt, 16-byte IV, then AES/CBC/PKCS5 ciphertext
     * of the 20-byte SHA-1 of the zip followed by the zip itself. The output sits beside
     * source_file under encrypted_data_file_name, where send_email_launcher looks for it.
     */
    private File make_file_to_send(File source_file)
    {
        long mandant_uid;

        String[] projection_mandant = {
                "mandant_uid"
        };

        Uri uri = UriCon.getMandantsUri(mandant_id);

        // mandant_uid comes from the mandant row; a missing row or a null cursor stops with code 1
        // or 2 before anything is written.
        try (Cursor cursor =  requireContext().getContentResolver().query(uri, projection_mandant,
                null, null, null))
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    mandant_uid = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
                }
                else
                {
                    if (! cursor.isClosed())
                    {
                        cursor.close();
                    }
                    Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                                    1), Toast.LENGTH_LONG).show();
                    return null;
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
            else
            {
                Log.e(TAG, "cursor == null");
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        2), Toast.LENGTH_LONG).show();
                return null;
            }
        }

        String pswd;

        String[] projection_phablet = {
                "encryption_pswd"
        };

        uri = UriCon.getUsersPhabletUri(mandant_id, user_id);

        // encryption_pswd is the password insert_phablet generated and stored; it is the PBKDF2
        // input further down.
        try (Cursor cursor =  requireContext().getContentResolver().query(uri, projection_phablet,
                null, null, null))
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    pswd = cursor.getString(cursor.getColumnIndexOrThrow("encryption_pswd"));
                }
                else
                {
                    if (! cursor.isClosed())
                    {
                        cursor.close();
                    }
                    Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                            3), Toast.LENGTH_LONG).show();
                    return null;
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
            else
            {
                Log.e(TAG, "(2) cursor == null");
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        4), Toast.LENGTH_LONG).show();
                return null;
            }
        }

        Log.d(TAG, "make_file_to_send(): mandant_uid =" + mandant_uid + "=" + Long.toHexString(mandant_uid));

        int buffer_size = 4096;
        File temp_zipped_file;
        try
        {
            File outputDir = requireContext().getNoBackupFilesDir();
            // The zip goes to a temporary file in the no-backup folder first, because its SHA-1
            // must be known before encryption starts; the temp file is deleted once its bytes have
            // been copied into the cipher stream.
            temp_zipped_file = File.createTempFile("dat", null, outputDir);
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    5), Toast.LENGTH_LONG).show();
            return null;
        }

        FileOutputStream temp_zipped_fos;
        try
        {
            temp_zipped_fos = new FileOutputStream(temp_zipped_file);
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    6), Toast.LENGTH_LONG).show();
            return null;
        }

        DigestOutputStream zipped_dos;
        try
        {
            // This DigestOutputStream sits under the ZipOutputStream, so the SHA-1 covers the
            // exact compressed bytes written to the temp file, zip headers and central directory
            // included.
            zipped_dos = new DigestOutputStream(temp_zipped_fos, MessageDigest.getInstance("SHA-1"));
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    7), Toast.LENGTH_LONG).show();
            return null;
        }

        ZipOutputStream zip_output_stream = new ZipOutputStream(zipped_dos);

        byte[] buffer = new byte[buffer_size];
        byte[] zipped_data_digest;

        try
        {
            // The single entry is named after source_file and filled in 4096-byte chunks until
            // read reports the end.
            FileInputStream input_stream = new FileInputStream(source_file);
            ZipEntry zip_entry_ex = new ZipEntry(source_file.getName());
            zip_output_stream.putNextEntry(zip_entry_ex);

            int count;
            while ((count = input_stream.read(buffer)) > 0)
            {
                zip_output_stream.write(buffer, 0, count);
            }

            zip_output_stream.closeEntry();
            zip_output_stream.flush();
            // close() finishes the archive, writing its central directory, before digest() is
            // read, so the hash covers the complete zip; taking it earlier would leave out those
            // trailing bytes.
            zip_output_stream.close();

            input_stream.close();

            zipped_data_digest = zipped_dos.getMessageDigest().digest();
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    8), Toast.LENGTH_LONG).show();
            return null;
        }

        String data_as_zipped_file_name = getString(R.string.encrypted_data_file_name) + "." +
                getString(R.string.data_file_extension);
        Log.d(TAG, "++++++++++++++++++++++++++ data_file.getParent() = \"" + source_file.getParent() + "\"");
        Log.d(TAG, "++++++++++++++++++++++++++ File.separator = \"" + File.separator + "\"");
        Log.d(TAG, "++++++++++++++++++++++++++ file_to_send_name = \"" + data_as_zipped_file_name + "\"");
        // The name is the same one both launcher callbacks delete, and the folder is that of
        // source_file, which is send_e_mail's data_to_send folder.
        File file = new File(source_file.getParent() + File.separator + data_as_zipped_file_name);
        FileOutputStream fout;
        try
        {
            fout = new FileOutputStream(file);
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    9), Toast.LENGTH_LONG).show();
            return null;
        }

        try
        {
            fout.getChannel().truncate(0);
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    10), Toast.LENGTH_LONG).show();
            return null;
        }

        DigestOutputStream dos;
        try
        {
            // This second digest wraps the final file stream; only bytes written through dos are
            // hashed, which is why the placeholder below goes to fout directly.
            dos = new DigestOutputStream(fout, MessageDigest.getInstance("SHA-1"));
        }
        catch (NoSuchAlgorithmException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                fout.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        11), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    12), Toast.LENGTH_LONG).show();
            return null;
        }

        // Platz fuer den spaeter eingetragenen SHA-1 Digest (20 Bytes) am Dateianfang
        int number_of_header_bytes = 4 + 8;
        try
        {
            // 32 minus the 4 version bytes and 8 uid bytes gives 20 zeros, exactly one SHA-1
            // length, so version and uid land at offsets 20 and 24 and the salt starts at 32.
            // Writing them before anything goes through dos keeps them out of the file hash.
            for (int i = 0; i < (32 - number_of_header_bytes); i++)
            {
                fout.write(0);
            }
            fout.flush();
        }
        catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    13), Toast.LENGTH_LONG).show();
            return null;
        }

        // Version then uid go through dos, so the final digest covers them; their byte order is
        // the one ByteUtils uses.
        byte[] version = ByteUtils.intToBytes(FILE_TO_SEND_VERSION, new byte[4], 0);
        try
        {
            dos.write(version);
        }
        catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    14), Toast.LENGTH_LONG).show();
            return null;
        }

        byte[] mandant_uid_ar = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);
        try
        {
            dos.write(mandant_uid_ar);
        }
        catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    15), Toast.LENGTH_LONG).show();
            return null;
        }

        // PBKDF2 with HMAC-SHA1, 9892 rounds and a 256-bit length yields a 32-byte key, so the
        // cipher below runs AES-256. A fresh 32-byte salt per file means the same password derives
        // a different key each time; the salt is stored in the header so the key can be derived
        // again.
        int iterationCount = 9892;
        int keyLength = 256;
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[32];
        random.nextBytes(salt);
        KeySpec keySpec = new PBEKeySpec(pswd.toCharArray(), salt, iterationCount, keyLength);
        Log.d(TAG, "########################## salt : " + ByteUtils.byteArrayToHexString(salt, " ", false));
        SecretKeyFactory keyFactory;
        try
        {
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        }
        catch (NoSuchAlgorithmException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        16), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    17), Toast.LENGTH_LONG).show();
            return null;
        }
        byte[] key;
        try
        {
            key = keyFactory.generateSecret(keySpec).getEncoded();
        }
        catch (InvalidKeySpecException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        18), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    19), Toast.LENGTH_LONG).show();
            return null;
        }
        SecretKeySpec keySpecification = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try
        {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
        catch (NoSuchAlgorithmException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        20), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    21), Toast.LENGTH_LONG).show();
            return null;
        }
        catch (NoSuchPaddingException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        22), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    23), Toast.LENGTH_LONG).show();
            return null;
        }

        // The IV length follows the cipher's block size, 16 bytes for AES, and it comes from the
        // same SecureRandom as the salt.
        byte[] iv = new byte[cipher.getBlockSize()]; //16 bytes IV
        random.nextBytes(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Log.d(TAG, "########################## iv : " + ByteUtils.byteArrayToHexString(iv, " ", false));
        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, keySpecification, ivParameterSpec);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        24), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    25), Toast.LENGTH_LONG).show();
            return null;
        }
        catch (InvalidKeyException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                StringWriter sw1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw1));
                Log.e(TAG, sw1.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                        26), Toast.LENGTH_LONG).show();
                return null;
            }
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    27), Toast.LENGTH_LONG).show();
            return null;
        }
        
        // Salt and IV are written unencrypted through dos after the uid, at offsets 32 and 64,
        // before any ciphertext; rebuilding key and cipher needs both of them plus the password.
        try
        {
            dos.write(salt);
            dos.write(iv);
            dos.flush();
        }
        catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    28), Toast.LENGTH_LONG).show();
            return null;
        }

        try
        {
            // Everything written to oc is encrypted and then hashed by dos on its way to the file,
            // and the plaintext starts with the 20-byte zip digest. Example: a 1000-byte zip gives
            // 1020 plaintext bytes, PKCS5 pads them to 1024, so the file is 80 + 1024 = 1104
            // bytes.
            CipherOutputStream oc = new CipherOutputStream(dos, cipher);
            Log.d(TAG, "########################## zipped_data_digest : " + ByteUtils.byteArrayToHexString(zipped_data_digest, " ", false));
            oc.write(zipped_data_digest);

            int num_read = 0;
            FileInputStream fin = new FileInputStream(temp_zipped_file);
            while ((num_read = fin.read(buffer)) > 0)
            {
                oc.write(buffer, 0, num_read);
            }
            fin.close();
            if (! temp_zipped_file.delete())
            {
                Log.w(TAG, "temp_zipped_file could NOT be deleted.");
            }

            oc.flush();
            // close() emits the final padded block; the file digest is taken only after it,
            // otherwise the last block would be missing from the hash.
            oc.close();

            byte[] file_data_digest = dos.getMessageDigest().digest();
            Log.d(TAG, "(1) file to send path \"" +
                    file.getAbsolutePath() + "\" Size = " + file.length());
            // RandomAccessFile in "rw" mode opens without truncating, so seeking to 0 and writing
            // 20 bytes overwrites just the zero placeholder and leaves the file length unchanged.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            Log.d(TAG, "(2) file to send path \"" +
                    file.getAbsolutePath() + "\" Size = " + file.length());
            raf.seek(0);
            Log.d(TAG, "(3) file to send path \"" +
                    file.getAbsolutePath() + "\" Size = " + file.length());
            raf.write(file_data_digest);
            Log.d(TAG, "(4) file to send path \"" +
                    file.getAbsolutePath() + "\" Size = " + file.length());
            Log.d(TAG, "(5) file to send path \"" +
                    file.getAbsolutePath() + "\" Size = " + file.length());
            raf.close();

            Log.d(TAG, "########################## file_data_digest : " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false));

            Log.d(TAG, "file to send path \"" + file.getAbsolutePath() + "\" created. Size = " +
                    file.length());
            return file;
        }
        catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights),
                    29), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Resets the mandant send, delivery and response times, builds a message through I_Sms from
     * the mandant uid in hex, the mandant name, the phablet password and its random id, stores it
     * Base64-encoded as the access-permission file in data_to_send, and shares that file through
     * send_mandant_access_launcher. Message and file failures show a dialog with a numbered code;
     * a null provider cursor only logs and returns.
     */
    private void send_mandant_access_permission()
    {
        long mandant_uid;
        String mandant_name;

        String[] projection_mandant = {
                "name",
                "mandant_uid"
        };

        Uri uri = UriCon.getMandantsUri(mandant_id);

        try (Cursor cursor =  requireContext().getContentResolver().query(uri, projection_mandant,
                null, null, null))
        {
            if (cursor != null)
            {
                cursor.moveToFirst();
                mandant_uid = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
                mandant_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                cursor.close();
            }
            else
            {
                Log.e(TAG, "cursor == null");
                return;
            }
        }

        Log.d(getTag(), "send_text_sms: Mandant: uid=" + mandant_uid + "=" + Long.toHexString(mandant_uid) +
                " name=\"" + mandant_name + "\"");

        int phablet_random_id;
        String pswd;

        String[] projection_phablet = {
                "medium_id",
                "encryption_pswd"
        };

        uri = UriCon.getUsersPhabletUri(mandant_id, user_id);

        try (Cursor cursor =  requireContext().getContentResolver().query(uri, projection_phablet,
                null, null, null))
        {
            if (cursor != null)
            {
                cursor.moveToFirst();
                // The medium_id column holds the random id insert_phablet stored, read here as an
                // int; it differs from the row id kept in the medium_id field.
                phablet_random_id = cursor.getInt(cursor.getColumnIndexOrThrow("medium_id"));
                pswd = cursor.getString(cursor.getColumnIndexOrThrow("encryption_pswd"));

                cursor.close();
            }
            else
            {
                Log.e(TAG, "(2) cursor == null");
                return;
            }
        }

        // Zeroing the three mandant columns starts a new request cycle in the row; the fields and
        // views are reset to "no" to match before the message is built.
        ContentValues values = new ContentValues();
        values.put("mandant_ar_sended_on", 0);
        values.put("mandant_ar_delivered_on", 0);
        values.put("mandant_ar_response_recived_on", 0);

        Uri usersPhabletUri = UriCon.getUsersPhabletUri(mandant_id, user_id);

        int rows_updated = requireContext().getContentResolver().update(usersPhabletUri, values, null, null);
        Log.d(TAG, "send_text_sms() rows_updated=" + rows_updated);

        mandant_permission_sended_on = "0";
        mandant_permission_response_recived_on = "0";
        ar_sended_on = "0";
        mandant_permission_sended_on_view.setText(R.string.no);
        mandant_permission_response_recived_on_view.setText(R.string.no);
        ar_sended_on_view.setText(R.string.no);

        String message;

        I_Sms sms = new Sms();

        // Long.toHexString gives lower-case hex without leading zeros, e.g. 255 becomes "ff".
        sms.setMandant_uid(Long.toHexString(mandant_uid));
        sms.setMandant_name(mandant_name);
        sms.setPasswd(pswd);
        sms.set_random_id(phablet_random_id);

        // Each exception type shows the same internal-error text with its own number (1, 2 or 3)
        // and the stack trace appended, then returns before any file is written; the reset above
        // has already been stored by then.
        try
        {
            message = sms.create("1");
        }
        catch (NoSuchAlgorithmException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw,
                    1)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        catch (IllegalArgumentException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw,
                    2)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw,
                    3)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Log.d(TAG, "message length = " + message.length());

        // NO_PADDING drops the trailing '=' characters; NO_WRAP is not set, so Android still
        // inserts a line break after every 76 output characters. Example: a 10-byte message
        // encodes to 14 characters instead of 16.
        String encoded = android.util.Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING);
        Log.d(TAG, "encoded length = " + encoded.length());
        // The decode round-trip is a check that only logs; a mismatch does not stop the send.
        String decoded = new String(android.util.Base64.decode(encoded,
                Base64.NO_PADDING), StandardCharsets.UTF_8);
        Log.d(TAG, "decoded length = " + decoded.length());
        if (message.equals(decoded))
        {
            Log.d(TAG, "message equals decoded.");
        }
        else
        {
            Log.e(TAG, "message NOT equals decoded.");
        }

        // External app files are preferred and internal files are the fallback; send_e_mail makes
        // the same choice, which is why both launcher callbacks clean up in both places.
        File sms_dir;
        try
        {
            sms_dir = requireContext().getExternalFilesDir(null);
            if (sms_dir == null)
            {
                sms_dir = requireContext().getFilesDir();
            }
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                    1)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Log.d(TAG, " ***** WorkDir: " + sms_dir + " *****");

        if (sms_dir == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                    2)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Log.d(TAG, "Total space: " + sms_dir.getTotalSpace());
        Log.d(TAG, "Free space: " + sms_dir.getFreeSpace());
        Log.d(TAG, "Usable space: " + sms_dir.getUsableSpace());
        // getAllocatableBytes exists from API 26 on; its value is only logged, but an IOException
        // from it aborts with code 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            StorageManager storage_man = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);
            if (storage_man != null)
            {
                try
                {
                    Log.d(TAG, "Allocatable bytes: " + storage_man.getAllocatableBytes(storage_man.getUuidForPath(sms_dir)));
                }
                catch (IOException e)
                {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                            3)).setTitle(R.string.info_title);
                    builder.setIconAttribute(android.R.attr.dialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
            }
        }

        list_files(sms_dir, 0);

        // mkdir creates a single level, so the parent folder returned above must already exist; a
        // failure aborts with code 4.
        File sms_file_path = new File(sms_dir + File.separator + getString(R.string.data_to_send_path));
        if (! sms_file_path.exists())
        {
            if (! sms_file_path.mkdir())
            {
                Log.e(TAG, "data_path not exist and can't be created.");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                        4)).setTitle(R.string.info_title);
                builder.setIconAttribute(android.R.attr.dialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);

                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
        }

        String mandant_permission_file_name = getString(R.string.mandant_access_permission_file_name) + "." +
                getString(R.string.mandant_access_permission_file_extension);
        try
        {
            // The file is truncated and rewritten on each send, so a file left from an earlier
            // send is replaced.
            FileOutputStream fout =  new FileOutputStream(sms_file_path + File.separator + mandant_permission_file_name);
            fout.getChannel().truncate(0);
            fout.write(encoded.getBytes(StandardCharsets.UTF_8));
            fout.flush();
            fout.close();
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                    5)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        File mandant_permission_file = new File(sms_file_path, mandant_permission_file_name);
        // The shared URI comes from SLFileProvider; the MIME type is asked from the resolver and
        // falls back to multipart/mixed when it returns none.
        Uri attachment = SLFileProvider.getUriForFile(requireContext(), mandant_permission_file);
        String mime;
        try
        {
            mime = requireContext().getContentResolver().getType(attachment);
        }
        catch (IllegalStateException ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                    6)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        if (mime == null)
        {
            mime = "multipart/mixed";
        }
        Log.d(TAG, " ################# MIME: " + mime);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        // setFlags replaces all intent flags with the read grant, which lets the receiving app
        // open the attachment URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            // The launcher was registered in a field initialiser, before onCreate, as
            // registerForActivityResult requires; an IllegalStateException on launch shows code 7.
            send_mandant_access_launcher.launch(intent);
        }
        catch (IllegalStateException ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text),
                    7)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Forwards straight to send_e_mail; nothing in this method asks for or checks any permission.
     */
    private void check_write_storage_permission_and_send_e_mail()
    {
        send_e_mail();
    }


    /**
     * Exports this user's data with Email_Data, writes it unencrypted into data_to_send, turns it
     * into the encrypted file with make_file_to_send, deletes the unencrypted file, and shares the
     * result with the phablet's address prefilled through send_email_launcher. It refuses to start
     * while the phablet row has no installation_id, and failures show error_on_send_ar_text with a
     * code from 1 to 8.
     */
    private void send_e_mail()
    {
        String[] projection_phablet = {
                "installation_id"
        };

        String installation_id = null;

        Uri uri_phablet = UriCon.getUsersPhabletUri(mandant_id, user_id);

        try (Cursor cursor =  requireContext().getContentResolver().query(uri_phablet,
                projection_phablet, null, null, null))
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    installation_id = cursor.getString(cursor.getColumnIndexOrThrow("installation_id"));
                }

                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }

        // A null or empty installation_id stops here with an info dialog, before any file is
        // written.
        if ((installation_id == null) || "".equals(installation_id))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.send_ar_impossible_becose_of_no_response_on_mandant_rights_text).
                    setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        File file_dir;
        try
        {
            // This block mostly logs databases, files and storage folders; the only value it sets
            // is file_dir. Any exception inside it, including one from the logging, aborts with
            // code 1.
            String[] databases = requireContext().databaseList();
            Log.d(TAG, "............. databases.length = " + (databases == null ? "null" : databases.length));
            for (int i = 0;  (databases != null) && (i < databases.length); i++)
            {
                Log.d(TAG, "............. database[" + i + "]=\"" + databases[i] + "\"");
                Log.d(TAG, "............. requireContext().getDatabasePath(database[" + i + "])=" + requireContext().getDatabasePath(databases[i]));
            }
            String[] files = requireContext().fileList();
            Log.d(TAG, "$$$$$$$$$$$$ files.length = " + (files == null ? "null" : files.length));
            for (int i = 0;  (files != null) && (i < files.length); i++)
            {
                Log.d(TAG, "$$$$$$$$$$$$ file[" + i + "]=\"" + requireContext().getFileStreamPath(files[i]) + "\"");
            }

            Log.d(TAG, "Environment.getRootDirectory()=" + Environment.getRootDirectory());
            Log.d(TAG, "Environment.getDataDirectory()=" + Environment.getDataDirectory());
            Log.d(TAG, "Environment.getDownloadCacheDirectory()=" + Environment.getDownloadCacheDirectory());
            Log.d(TAG, "requireContext().getCacheDir()=" + requireContext().getCacheDir());
            Log.d(TAG, "requireContext().getNoBackupFilesDir()=" + requireContext().getNoBackupFilesDir());
            Log.d(TAG, "requireContext().getCodeCacheDir()=" + requireContext().getCodeCacheDir());
            Log.d(TAG, "requireContext().getExternalCacheDir()=" + requireContext().getExternalCacheDir());

            File[] external_dirs = requireContext().getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
            Log.d(TAG, "§§§§§§§§§§ external_dirs.length = " + (external_dirs != null ? external_dirs.length :  "null"));
            for (int i = 0;  (external_dirs != null) && (i < external_dirs.length); i++)
            {
                Log.d(TAG, "§§§§§§§§§§ dir[" + i + "]=\"" + external_dirs[i] + "\"");

                if (external_dirs[i] != null)
                {

                    Log.d(TAG, "§§§§§§§§§§ isExternalStorageEmulated=" + Environment.isExternalStorageEmulated(external_dirs[i]));
                    Log.d(TAG, "§§§§§§§§§§ isExternalStorageRemovable=" + Environment.isExternalStorageRemovable(external_dirs[i]));
                }
            }
            // Same external-then-internal choice as in send_mandant_access_permission.
            file_dir = requireContext().getExternalFilesDir(null);
            if (file_dir == null)
            {
                file_dir = requireContext().getFilesDir();
            }
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    1)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Log.d(TAG, " ***** WorkDir: " + file_dir + " *****");

        if (file_dir == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    2)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Log.d(TAG, "Total space: " + file_dir.getTotalSpace());
        Log.d(TAG, "Free space: " + file_dir.getFreeSpace());
        Log.d(TAG, "Usable space: " + file_dir.getUsableSpace());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            StorageManager storage_man = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);
            if (storage_man != null)
            {
                try
                {
                    Log.d(TAG, "Allocatable bytes: " + storage_man.getAllocatableBytes(storage_man.getUuidForPath(file_dir)));
                }
                catch (IOException e)
                {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                            3)).setTitle(R.string.info_title);
                    builder.setIconAttribute(android.R.attr.dialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
            }
        }

        list_files(file_dir, 0);

        // The folder sits directly under file_dir, so mkdir's single level is enough; a failure
        // aborts with code 4.
        File data_path = new File(file_dir + File.separator + getString(R.string.data_to_send_path));
        if (! data_path.exists())
        {
            if (! data_path.mkdir())
            {
                Log.e(TAG, "data_path not exist and can't be created.");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                        4)).setTitle(R.string.info_title);
                builder.setIconAttribute(android.R.attr.dialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);

                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
        }

        String decrypted_data_file_name = getString(R.string.decrypted_data_file_name) + "." +
                getString(R.string.data_file_extension);
        try
        {
            byte[] data;

            // A null result returns silently, with no dialog shown here.
            data = Email_Data.get_email_data_to_send2(requireContext(), mandant_id, user_id);
            if (data == null)
            {
                return;
            }
            // The unencrypted export is truncated and rewritten each time under
            // decrypted_data_file_name in data_path.
            FileOutputStream fout = new FileOutputStream(data_path + File.separator + decrypted_data_file_name);
            fout.getChannel().truncate(0);
            fout.write(data);
            fout.flush();
            fout.close();
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    5)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        File decrypted_data_file = new File(data_path, decrypted_data_file_name);
        // make_file_to_send puts its output beside the unencrypted file, in data_path, which is
        // where send_email_launcher looks for it. The unencrypted file is deleted whether or not
        // encryption worked.
        File send_ar_file = make_file_to_send(decrypted_data_file);
        if (! decrypted_data_file.delete())
        {
            Log.w(TAG, "delete of temporer data file is NOT successfull.");
        }

        if (send_ar_file == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    6)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        Uri attachment = SLFileProvider.getUriForFile(requireContext(), send_ar_file);
        Log.d(TAG, "Attachment:" + attachment.toString());
        String mime;
        try
        {
            mime = requireContext().getContentResolver().getType(attachment);
        }
        catch (IllegalStateException ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    7)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        if (mime == null)
        {
            mime = "multipart/mixed";
        }

        Log.d(TAG, " ################# MIME: " + mime);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        // EXTRA_EMAIL takes an array; the current e_mail, which may be empty, is prefilled as the
        // recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{e_mail});
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            send_email_launcher.launch(intent);
        }
        catch (IllegalStateException ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),
                    8)).setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
    }


    /**
     * Logs the entries of parent_dir recursively with one extra four-space indent per level, e.g.
     * indent_count 2 gives eight spaces. listFiles returns null for a non-directory or on an I/O
     * error, which is logged as 0 files.
     */
    private void list_files(File parent_dir, int indent_count)
    {
        File[] file_list = parent_dir.listFiles();

        StringBuilder indent_sb = new StringBuilder();
        for (int i = indent_count; i > 0; i--)
        {
            indent_sb.append("    ");
        }
        Log.d(TAG, indent_sb + "***** " + (file_list == null ? 0 : file_list.length) + " files found: ******");
        if (file_list != null)
        {
            for (File file : file_list)
            {
                Log.d(TAG, indent_sb + "" + file.getName() +
                        " IsDir:" + file.isDirectory() +
                        " IsHiden:" + file.isHidden() +
                        " Size:" + file.length() +
                        " last modified:" + new Date(file.lastModified())
                );
                if (file.isDirectory())
                {
                    list_files(file, indent_count + 1);
                }
            }
        }
        Log.d(TAG, indent_sb + "***** files end *****");
    }


    /**
     * Blendet die Soft-Tastatur aus, sobald der Nutzer im Editor eine Aktion ausloest.
     *
     * @param v: Das {@link TextView}, mit dessen Editor der Nutzer gerade interagiert
     * @param actionId: Die ausgeloeste Editor-Aktion.
     * @param event: Das {@link KeyEvent} des letzten Tastendrucks. Kann {@code null} sein.
     * @return {@code true}, wenn die Aktion behandelt wurde, sonst {@code false}.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        try
        {
            View focused_view = requireActivity().getCurrentFocus();
            if (focused_view != null)
            {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
                }
            }
            // Returning true consumes every editor action, so the default IME handling does not
            // run after the keyboard has been hidden.
            return true;
        }
        catch (IllegalStateException e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            return false;
        }
    }

    /**
     * Reads the editor, validates the address with p_id 0, which matches no row id the duplicate
     * check could skip, and then inserts through insert_phablet.
     */
    private boolean onNewPhabletOkClick()
    {
        final long p_id = 0;

        e_mail = e_mail_editor.getText() == null ? "" : e_mail_editor.getText().toString();

        if (! e_mail_ok(p_id))
        {
            return false;
        }

        return insert_phablet();
    }

    /**
     * An empty address passes with no further check. Otherwise it must have at most 128
     * characters, match Patterns.EMAIL_ADDRESS and not be used by another user's phablet of this
     * mandant; each rejection shows a dialog and returns false.
     */
    private boolean e_mail_ok(long p_id)
    {
        if ((e_mail == null) || e_mail.isEmpty())
        {
            return true;
        }
        if (e_mail.length() > 128)
        {
            onWrongEmailOrPhoneNrInput(String.format(getText(R.string.email_is_to_long_message).toString(), 128));
            return false;
        }
        if (! Patterns.EMAIL_ADDRESS.matcher(e_mail).matches())
        {
            onWrongEmailOrPhoneNrInput(getString(R.string.email_has_wrong_format));
            return false;
        }
        return e_mail_or_phone_nr_ok("e_mail",
                e_mail, p_id, getText(R.string.phablet_with_same_e_mail_already_exists_message).toString());
    }

    /**
     * Looks up this mandant's phablets whose column_str equals value, passed as a selection
     * argument. Only the first match is examined, and it conflicts only when its row id differs
     * from p_id and its user differs from user_id. Example: editing row 42 of user 7, a match
     * (42,7) or (55,7) passes, while (55,9) fails and names user 9 in the dialog.
     */
    private boolean e_mail_or_phone_nr_ok(String column_str, String value,
                                          long p_id, String invalid_message)
    {
        String[] projection = {"_id",
                "user_id"};

        Uri uri = UriCon.getPhabletsUri(mandant_id);

        try (Cursor cursor = requireActivity().getContentResolver().query(uri, projection,
                column_str + "=?", new String[]{value}, null))
        {
            if (cursor != null)
            {
                boolean tmp_p_id_ok = true;
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    long phablet_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    long phablet_user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }

                    // Both conditions must hold for a conflict, so a second phablet row of the
                    // same user with the same address is accepted.
                    if ((phablet_id != p_id) && (phablet_user_id != user_id))
                    {
                        String[] projection_user = {"forename",
                                "name"};

                        Uri uri_user = UriCon.getUsersUri(mandant_id, phablet_user_id);

                        Cursor cursor_user = requireContext().getContentResolver().query(uri_user, projection_user, null, null, null);
                        if (cursor_user != null)
                        {
                            if (cursor_user.getCount() > 0)
                            {
                                cursor_user.moveToFirst();
                                String forename = cursor_user.getString(cursor_user.getColumnIndexOrThrow("forename"));
                                String name = cursor_user.getString(cursor_user.getColumnIndexOrThrow("name"));
                                if (!cursor_user.isClosed())
                                {
                                    cursor_user.close();
                                }
                                onWrongEmailOrPhoneNrInput(String.format(invalid_message, forename, name));
                            }
                            else
                            {
                                if (!cursor_user.isClosed())
                                {
                                    cursor_user.close();
                                }
                                Log.e(TAG, "cursor.getCount() must be 1, is 0.");
                            }
                            // Set even when the user row is missing, so a phablet row whose user
                            // cannot be found still blocks the address, with only a log entry and
                            // no dialog.
                            tmp_p_id_ok = false;
                        }
                        else
                        {
                            Log.e(TAG, "cursor is null.");
                            tmp_p_id_ok = false;
                        }
                    }
                }
                else
                {
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }

                return tmp_p_id_ok;
            }
            else
            {
                Log.e(TAG, "cursor is null.");
                return false;
            }
        }
    }

    /**
     * The OK handler does nothing; the dialog just closes and the editor keeps the rejected text
     * for correction.
     */
    private void onWrongEmailOrPhoneNrInput(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(message).setTitle(R.string.wrong_input_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, (dialog, id) ->
        {
            // User clicked OK button
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes whatever medium the user currently has, then inserts a phablet row with a new random
     * medium id, a generated password, the current e_mail and all send times 0, with
     * wait_on_android_id and need_update set true. Returns true when the provider gave back a URI.
     */
    private boolean insert_phablet()
    {
        // onDeleteKey uses the medium_type loaded in onCreate, so an existing code, smartcode,
        // Mifare or phablet row of this user is removed first; type 1 and unknown types delete
        // nothing.
        onDeleteKey();

        int medium_random_id = Medium.get_new_phablet_random_id(mandant_id, requireContext(), TAG);

        char[] pswd = new char[32];

        // The alphabet has 80 symbols (52 letters, 10 digits, 18 others including space); 32
        // uniform picks from SecureRandom give about 32 × 6.32 ≈ 202 bits.
        char    []chars = new char[]
                {
                        'A', 'B', 'C', 'D', 'E', 'F', 'G',
                        'H', 'I', 'J', 'K', 'L', 'M', 'N',
                        'O', 'P', 'Q', 'R', 'S', 'T', 'U',
                        'V', 'W', 'X', 'Y', 'Z',
                        'a', 'b', 'c', 'd', 'e', 'f', 'g',
                        'h', 'i', 'j', 'k', 'l', 'm', 'n',
                        'o', 'p', 'q', 'r', 's', 't', 'u',
                        'v', 'w', 'x', 'y', 'z',
                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        '!', '$', '%', '/', '(', ')', '?',
                        '@', '+', '*', '#', ',', '.', '-', ';', ':', '_', ' ',
                };

        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 32; i++)
        {
            pswd[i] = chars[random.nextInt(chars.length)];
        }

        String password = new String(pswd);

        Log.d(TAG, "password length=" + password.length());

        ContentValues values = new ContentValues();

        // The medium_id column gets the random id, while the row id used as the medium_id field
        // comes back in the insert URI.
        values.put("medium_id", medium_random_id);
        values.put("wait_on_android_id", true);
        values.put("user_id", user_id);
        values.put("e_mail", e_mail);
        values.put("phone_nr", "");
        values.put("need_update", true);
        values.put("ar_sended_on", 0);
        values.put("encryption_pswd", password);
        values.put("mandant_ar_sended_on", 0);
        values.put("mandant_ar_delivered_on", 0);
        values.put("mandant_ar_response_recived_on", 0);

        Uri usersPhabletUriUri = UriCon.getUsersPhabletUri(mandant_id, user_id);

        Uri uri = requireContext().getContentResolver().insert(usersPhabletUriUri, values);
        Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));

        if ((uri != null) && (uri.getLastPathSegment() != null))
        {
            // The new row id is taken from the last URI segment. Setting type 3 and clearing is_new
            // makes the next OK take the edit path instead of inserting again.
            medium_id = Long.parseLong(uri.getLastPathSegment());
            medium_type = 3;
            is_new = false;
            Log.d(TAG, "medium_id=" + medium_id);
        }

        return uri != null;
    }

    /**
     * Reads the editor and writes the address only when it changed and passed e_mail_ok with this
     * row's id, so the row's own address never counts as a duplicate. Returns true when nothing
     * changed or at least one row was updated.
     */
    private boolean onEditPhabletOkClick()
    {
        e_mail = e_mail_editor.getText() == null ? "" : e_mail_editor.getText().toString();

        // Keine Aenderung der E-Mail-Adresse => nichts zu speichern
        boolean unchanged = ((old_e_mail != null) && !old_e_mail.isEmpty()) ?
                old_e_mail.equals(e_mail) : e_mail.isEmpty();
        if (unchanged)
        {
            return true;
        }

        if (! e_mail_ok(medium_id))
        {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("e_mail", e_mail);

        Uri usersPhabletUri = UriCon.getUsersPhabletUri(mandant_id, user_id);

        int rows_updated = requireActivity().getContentResolver().update(usersPhabletUri, values, null, null);
        Log.d(TAG, "onDialogEditPhabletOkClick() rows_updated=" + rows_updated + " phablet_id=" + medium_id +
                " e_mail= \"" + old_e_mail + "\" is modified.");

        // Updating the baseline makes a repeated OK with the same text a no-op that returns true.
        old_e_mail = e_mail;

        return rows_updated > 0;
    }

    /**
     * Deletes the user's current medium row, choosing the provider URI by medium_type; types 3 and
     * 6 both use the phablet URI. It does not reset medium_type or medium_id itself;
     * insert_phablet overwrites them after its insert.
     */
    private void onDeleteKey()
    {
        int deleted_items = 0;

        switch (medium_type)
        {
            case 1:
                Log.w(TAG, "Try to delete medium by no medium assigned !");
                break;

            case 4:
                deleted_items = requireActivity().getContentResolver().delete(
                        UriCon.getUsersCodeUri(mandant_id, user_id),
                        null,
                        null);
                break;

            case 5:
                deleted_items = requireActivity().getContentResolver().delete(
                        UriCon.getUsersSmartcodeUri(mandant_id, user_id),
                        null,
                        null);
                break;

            case 3:
                deleted_items = requireActivity().getContentResolver().delete(
                        UriCon.getUsersPhabletUri(mandant_id, user_id),
                        null,
                        null);
                break;

            case 6:
                deleted_items = requireActivity().getContentResolver().delete(
                        UriCon.getUsersPhabletUri(mandant_id, user_id),
                        null,
                        null);
                break;

            case 2:
                deleted_items = requireActivity().getContentResolver().delete(
                        UriCon.getUsersMifareUri(mandant_id, user_id),
                        null,
                        null);
                break;

            default:
                Log.w(TAG, "Try to delete unknown medium type !");
        }

        Log.d(TAG, "deleted items=" + deleted_items);
    }
}
