/*
 * Screen for one user's phablet medium. It loads the user's name and current medium from a content
 * provider, shows whether a mandant permission response was received, and offers two exports
 * shared through ACTION_SEND. When no phablet row is stored yet, the OK and both export buttons
 * first call insert_phablet, which replaces the current medium with a phablet row holding a random
 * password and updates medium_id, medium_type and is_new. send_mandant_access_permission writes a
 * Base64 text built by Sms, and send_e_mail encrypts Email_Data output through make_file_to_send
 * under a key derived from that password. The two result launchers delete the exported file once
 * the share activity returns.
 */
package com.zenlelio.app.a1.users;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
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
 * Holds one user's medium state while the screen is open: onCreate or the saved bundle fills the
 * fields, insert_phablet rewrites medium_id, medium_type and is_new, and the click handlers read
 * them to decide whether an insert is needed.
 */
public class EditPhabletFragment2 extends Fragment implements TextView.OnEditorActionListener {

    private static final String TAG = EditPhabletFragment2.class.getSimpleName();

    /**
     * Bundle keys, one per field that onSaveInstanceState stores and onCreate reads back.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_IS_NEW = "is_new";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_MEDIUM_ID = "medium_id";
    private static final String ARG_MEDIUM_TYPE = "medium_type";
    private static final String ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON = "mandant_permission_response_recived_on";

    /**
     * Format version, written as 4 bytes directly after the 20-byte digest at the start of the
     * file make_file_to_send builds.
     */
    private static final int FILE_TO_SEND_VERSION = 1;

    private String title;
    private long mandant_id;
    private long user_id;
    private boolean is_new;
    private String username;
    private long medium_id;
    /**
     * The value 3 marks a phablet: insert_phablet sets it, onCreate looks up the phablet table
     * only for it, and onDeleteKey deletes the phablet row for it.
     */
    private int medium_type;
    /**
     * Holds either the sentinel "0", meaning no response is recorded, or the response time
     * formatted with R.string.pattern_data_time_sec; the view shows R.string.no for "0".
     */
    private String mandant_permission_response_recived_on;
    /**
     * Kept as a field so send_mandant_access_permission can set the shown text back to R.string.no
     * after it clears the stored timestamps.
     */
    private TextView mandant_permission_response_recived_on_view;

    public EditPhabletFragment2() {
        // Required empty public constructor
    }

    /**
     * Sets the fields directly rather than through fragment arguments. After recreation they come
     * back only from the bundle written by onSaveInstanceState, so onCreate needs either these
     * values or a non-empty saved bundle.
     */
    public static EditPhabletFragment2 newInstance(String title, long mandant_id, long user_id, boolean is_new) {

        EditPhabletFragment2 fragment = new EditPhabletFragment2();

        fragment.title = title;
        fragment.mandant_id = mandant_id;
        fragment.user_id = user_id;
        fragment.is_new = is_new;

        return fragment;
    }

    /**
     * Stores every field that onCreate restores, including the values loaded from the provider, so
     * a recreated fragment skips the provider queries.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        Log.d(TAG,"onSaveInstanceState()");

        outState.putString(ARG_TITLE,title);
        outState.putLong(ARG_MANDANT_ID,mandant_id);
        outState.putLong(ARG_USER_ID,user_id);
        outState.putBoolean(ARG_IS_NEW,is_new);
        outState.putString(ARG_USERNAME,username);
        outState.putLong(ARG_MEDIUM_ID,medium_id);
        outState.putInt(ARG_MEDIUM_TYPE,medium_type);
        outState.putString(ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON,mandant_permission_response_recived_on);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG,"onCreate()");

        // A non-empty bundle means recreation, so all state is restored and nothing is queried. A
        // null or empty bundle falls through to loading from the provider with the mandant_id and
        // user_id set by newInstance.
        if ((savedInstanceState != null) && (!savedInstanceState.isEmpty())) {

            title = savedInstanceState.getString(ARG_TITLE);
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            is_new = savedInstanceState.getBoolean(ARG_IS_NEW);
            username = savedInstanceState.getString(ARG_USERNAME);
            medium_id = savedInstanceState.getLong(ARG_MEDIUM_ID);
            medium_type = savedInstanceState.getInt(ARG_MEDIUM_TYPE);
            mandant_permission_response_recived_on = savedInstanceState.getString(ARG_MANDANT_PERMISSION_RESPONSE_RECIVED_ON);

        } else {

            // Reads the user row. If the cursor has no row, medium_id and medium_type keep their
            // default 0, which the button handlers treat as no phablet stored.
            String[] proj = {"forename", "name", "medium_id", "medium_type"};
            Uri uri = UriCon.getUsersUri(mandant_id, user_id);
            Cursor cursor = requireActivity().getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // Forename and name are joined by one space, so forename "A" and name "B" give
                    // "A B".
                    username = cursor.getString(cursor.getColumnIndexOrThrow("forename")) +
                            " " +
                            cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    medium_id = cursor.getLong(cursor.getColumnIndexOrThrow("medium_id"));
                    medium_type = cursor.getInt(cursor.getColumnIndexOrThrow("medium_type"));
                }

                if (!cursor.isClosed()) cursor.close();
            }

            // Only a phablet has a permission-response timestamp. Any other medium type is shown
            // as not received.
            if (medium_type == 3) {

                String[] proj2 = {"mandant_ar_response_recived_on"};
                Uri uri2 = UriCon.getUsersPhabletUri(mandant_id, user_id);
                Cursor cursor2 = requireContext().getContentResolver().query(uri2, proj2, null, null, null);
                long recived;

                if (cursor2 != null) {

                    if (cursor2.moveToFirst()) {

                        String pattern = getString(R.string.pattern_data_time_sec);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

                        // A null column and a stored 0 both map to the "0" sentinel. Any other
                        // value goes through ByteUtils.utc_ms_to_local_date and is formatted with
                        // the pattern string in the default locale.
                        if (cursor2.isNull(cursor2.getColumnIndexOrThrow("mandant_ar_response_recived_on"))) {

                            mandant_permission_response_recived_on = "0";

                        } else {

                            recived = cursor2.getLong(cursor2.getColumnIndexOrThrow("mandant_ar_response_recived_on"));

                            if (recived == 0) {

                                mandant_permission_response_recived_on = "0";

                            } else mandant_permission_response_recived_on = simpleDateFormat.format(ByteUtils.utc_ms_to_local_date(recived));
                        }
                    }

                    if (!cursor2.isClosed()) cursor2.close();
                }

            } else {

                mandant_permission_response_recived_on = "0";
            }

            Log.d(TAG,"mandant_id=" + mandant_id + " user_id=" + user_id + " is_new=" + is_new +
                    " user_name=\"" + username + "\" medium: id=" + medium_id + " type=\"" +
                    KeyType.to_String(getContext(), medium_type) +
                    "\" mandant_permission_response_recived_on=\"" + mandant_permission_response_recived_on + "\" ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG,"onCreateView()");

        return inflater.inflate(R.layout.fragment_edit_phablet_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG,"onViewCreated()");

        // Views are found through the activity, not through the inflated view, so these ids must
        // be unique across the activity's whole view hierarchy.
        requireActivity().setTitle(title);

        TextView username_view = requireActivity().findViewById(R.id.edit_phablet_2_username);
        mandant_permission_response_recived_on_view = requireActivity().findViewById(R.id.edit_phablet_2_mandant_permission_response_recived_on_view);
        Button ok_button = requireActivity().findViewById(R.id.edit_phablet_2_ok_button);
        Button cancel_button = requireActivity().findViewById(R.id.edit_phablet_2_cancel_button);
        ImageButton send_mandant_access_permission_button = requireActivity().findViewById(R.id.edit_phablet_2_send_mandant_access_permission_button);
        ImageButton send_e_mail_button = requireActivity().findViewById(R.id.edit_phablet_2_send_access_rights_button);

        username_view.setText(String.format(getText(R.string.phablet_for).toString(), username));
        // The "0" sentinel is shown as the localized R.string.no. Any other value is already a
        // formatted date string.
        mandant_permission_response_recived_on_view.setText("0".equals(mandant_permission_response_recived_on) ? getString(R.string.no) : mandant_permission_response_recived_on);

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The && short-circuits, so insert_phablet runs only when no phablet is stored yet
                // (medium_id 0, type other than 3, or is_new). A failed insert keeps the screen
                // open. A successful insert sets type 3 and clears is_new, so this test is false
                // on later clicks.
                if (((medium_id == 0L) || (medium_type != 3) || (is_new)) && (!insert_phablet())) return;

                try {
                    // Hides the soft keyboard before popping back. requireActivity throws
                    // IllegalStateException when the fragment is detached; that case is logged
                    // instead of crashing.
                    View current_focus = requireActivity().getCurrentFocus();
                    if (current_focus != null) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(current_focus.getWindowToken(), 0);
                    }
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Leaves without inserting or changing anything. Any phablet row already
                    // created by an export button stays stored.
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                }
            }
        });

        send_mandant_access_permission_button.setOnClickListener(v -> {

            // Same precondition as OK: the phablet row and its encryption password must exist
            // before the permission text can be built from them.
            if ((medium_id == 0L) || (medium_type != 3) || (is_new)) {

                if (!insert_phablet()) return;
            }

            send_mandant_access_permission();
        });

        send_e_mail_button.setOnClickListener(v -> {

            // Inserting here is not enough on its own. send_e_mail also needs an installation_id
            // on the phablet row, and insert_phablet does not supply one, so the first export
            // after an insert stops at that check.
            if ((medium_id == 0L) || (medium_type != 3) || (is_new)) {

                if (!insert_phablet()) return;
            }

            send_e_mail();
        });

        // Opening the screen dismisses the notification posted with this user's id as its tag and
        // 3 as its id.
        NotificationManager notificationManager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(String.valueOf(user_id), 3);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The preference holds user ids as strings. When this user's id is present it is removed
        // and a dialog reports the name and receive time, so each entry produces the dialog once.
        Set<String> s = sp.getStringSet(getString(R.string.sp_mar_sms_response_recived), null);

        if (s != null) {

            if (s.contains(String.valueOf(user_id))) {

                // Copied first because the set returned by getStringSet must not be modified in
                // place. An emptied set removes the key instead of storing an empty set.
                HashSet<String> set = new HashSet<>(s);

                set.remove(String.valueOf(user_id));

                SharedPreferences.Editor editor = sp.edit();
                if (set.isEmpty()) editor.remove(getString(R.string.sp_mar_sms_response_recived));
                else editor.putStringSet(getString(R.string.sp_mar_sms_response_recived),set);
                editor.apply();

                AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                dlg_builder.setMessage(String.format(getString(R.string.mar_sms_response_recived_message),username,mandant_permission_response_recived_on))
                        .setTitle(R.string.info_title);
                dlg_builder.setPositiveButton(R.string.ok_button_text, null);
                dlg_builder.show();
            }
        }
    }

    /**
     * Builds the encrypted export of data_file in the same directory and returns it. It returns
     * null after a toast whose number, 1 to 29, tells which step failed. Layout: 20-byte SHA-1 of
     * everything after it, 4-byte version, 8-byte mandant_uid, 32-byte salt, 16-byte IV, then
     * AES-CBC ciphertext of the zip's 20-byte SHA-1 followed by the zip bytes. data_file itself is
     * left for the caller to delete.
     */
    private File make_file_to_send(File data_file) {

        Uri uri;
        Cursor cursor;
        String[] columns;

        // Both lookups must find a row. The mandant_uid goes into the clear header, and the
        // phablet's encryption_pswd, created by insert_phablet, is the password the key is derived
        // from.
        columns = new String[]{"mandant_uid"};
        uri = UriCon.getMandantsUri(mandant_id);
        cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);
        long mandant_uid;

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                mandant_uid = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
            } else {

                if (!cursor.isClosed()) cursor.close();
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 1), Toast.LENGTH_LONG).show();
                return null;
            }

        } else {

            Log.e(TAG, "cursor == null");
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 2), Toast.LENGTH_LONG).show();
            return null;
        }

        if (!cursor.isClosed()) cursor.close();

        String encryption_pswd;
        columns = new String[]{"encryption_pswd"};
        uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
        cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                encryption_pswd = cursor.getString(cursor.getColumnIndexOrThrow("encryption_pswd"));
            } else {

                if (!cursor.isClosed()) cursor.close();
                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 3), Toast.LENGTH_LONG).show();
                return null;
            }

        } else {

            Log.e(TAG, "(2) cursor == null");
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 4), Toast.LENGTH_LONG).show();
            return null;
        }

        if (!cursor.isClosed()) cursor.close();

        Log.d(TAG,"make_file_to_send(): mandant_uid =" + mandant_uid + "=" + Long.toHexString(mandant_uid));

        File temp_zipped_file;

        try {
            // The zip goes to a temp file in the no-backup directory first. Its SHA-1 must be
            // complete before the ciphertext is written, because the ciphertext begins with that
            // digest.
            temp_zipped_file = File.createTempFile("dat",null, requireContext().getNoBackupFilesDir());

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 5), Toast.LENGTH_LONG).show();
            return null;
        }

        FileOutputStream fos;

        try {

            fos = new FileOutputStream(temp_zipped_file);

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 6), Toast.LENGTH_LONG).show();
            return null;
        }

        DigestOutputStream dos;

        try {

            // This digest sees every byte the zip stream writes, so after the close below it
            // covers the finished zip file.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            dos = new DigestOutputStream(fos,messageDigest);

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 7), Toast.LENGTH_LONG).show();
            return null;
        }

        ZipOutputStream zipOutputStream = new ZipOutputStream(dos);
        FileInputStream fis;
        ZipEntry zipEntry;
        byte[] buffer = new byte[4096];
        int len;
        byte[] zipped_data_digest;

        try {

            fis = new FileInputStream(data_file);
            // A single zip entry named after data_file holds the whole plaintext.
            zipEntry = new ZipEntry(data_file.getName());
            zipOutputStream.putNextEntry(zipEntry);

            // read returns -1 at end of file and never 0 for a non-empty buffer, so the > 0 test
            // ends the copy exactly at end of file.
            while ((len = fis.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }

            zipOutputStream.closeEntry();
            zipOutputStream.flush();
            // Closing the zip stream writes the central directory and closes dos and fos as well.
            // The digest is taken afterwards so it includes those trailing bytes.
            zipOutputStream.close();
            fis.close();

            zipped_data_digest = dos.getMessageDigest().digest();

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 8), Toast.LENGTH_LONG).show();
            return null;
        }

        String file_to_send_name = getString(R.string.encrypted_data_file_name) + "." + getString(R.string.data_file_extension);
        Log.d(TAG,"++++++++++++++++++++++++++ data_file.getParent() = \"" + data_file.getParent() + "\"");
        Log.d(TAG,"++++++++++++++++++++++++++ File.separator = \"" + File.separator + "\"");
        Log.d(TAG,"++++++++++++++++++++++++++ file_to_send_name = \"" + file_to_send_name + "\"");

        // The result sits next to data_file, under the fixed name from
        // R.string.encrypted_data_file_name and R.string.data_file_extension. The
        // send_email_launcher callback deletes that same name.
        File file_to_send = new File(data_file.getParent() + File.separator + file_to_send_name);

        FileOutputStream new_fos;

        try {

            new_fos = new FileOutputStream(file_to_send);

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 9), Toast.LENGTH_LONG).show();
            return null;
        }

        try {

            // Makes the file start empty even if an earlier export of the same name exists.
            new_fos.getChannel().truncate(0L);

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 10), Toast.LENGTH_LONG).show();
            return null;
        }

        DigestOutputStream digestOutputStream;

        try {

            // This second digest wraps new_fos and sees only what is written through
            // digestOutputStream. The 20 placeholder bytes written straight to new_fos are
            // therefore excluded, and the digest starts at offset 20.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            digestOutputStream = new DigestOutputStream(new_fos,messageDigest);

        } catch (NoSuchAlgorithmException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                new_fos.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 11), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 12), Toast.LENGTH_LONG).show();
            return null;
        }

        try {

            // 20-byte placeholder for the SHA-1 digest of the rest of the file, written at the end
            for (int i = 0; i < 20; i++) {

                new_fos.write(0);
            }

            new_fos.flush();

        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 13), Toast.LENGTH_LONG).show();
            return null;
        }

        // The header starts at offset 20 with version 1 as the 4 bytes from ByteUtils.intToBytes.
        // It passes through the outer digest but not through the cipher.
        byte[] format_version_byte_array = ByteUtils.intToBytes(FILE_TO_SEND_VERSION, new byte[4], 0);

        try {

            digestOutputStream.write(format_version_byte_array);

        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 14), Toast.LENGTH_LONG).show();
            return null;
        }

        // mandant_uid follows as the 8 bytes from ByteUtils.longToBytes, bringing the clear header
        // to offset 32.
        byte[] id_byte_array = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);

        try {

            digestOutputStream.write(id_byte_array);

        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 15), Toast.LENGTH_LONG).show();
            return null;
        }

        // PBKDF2 with HMAC-SHA1, this iteration count and a fresh 32-byte random salt yields a
        // 256-bit key, so every export gets a different key even for the same password. Deriving
        // the key again needs the salt from the header, the same count and the same password.
        int number_of_iterations = 9892;
        int key_length_in_bits = 256;
        SecretKeyFactory secretKeyFactory;

        // One SecureRandom instance supplies both the salt here and the IV further down.
        SecureRandom secureRandom = new SecureRandom();
        byte[] salt = new byte[32];
        secureRandom.nextBytes(salt);
        PBEKeySpec keySpec = new PBEKeySpec(encryption_pswd.toCharArray(), salt, number_of_iterations, key_length_in_bits);

        Log.d(TAG, "########################## salt : " + ByteUtils.byteArrayToHexString(salt, " ", false));

        try {

            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        } catch (NoSuchAlgorithmException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 16), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 17), Toast.LENGTH_LONG).show();
            return null;
        }

        byte[] key;

        try {

            key = secretKeyFactory.generateSecret(keySpec).getEncoded();

        } catch (InvalidKeySpecException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 18), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 19), Toast.LENGTH_LONG).show();
            return null;
        }

        // The 32 derived bytes are used directly as an AES-256 key.
        SecretKeySpec secret_key_spec = new SecretKeySpec(key, "AES");
        Cipher cipher;

        try {

            // Each provider or parameter failure from here on first tries to close
            // digestOutputStream, then shows its own numbered toast. The close failure and the
            // original failure carry different numbers.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        } catch (NoSuchAlgorithmException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 20), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 21), Toast.LENGTH_LONG).show();
            return null;

        } catch (NoSuchPaddingException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 22), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 23), Toast.LENGTH_LONG).show();
            return null;
        }

        // AES has a 16-byte block, so the IV is 16 random bytes. PKCS5 padding always adds 1 to 16
        // bytes, rounding the plaintext up to the next multiple of 16.
        byte[] iv = new byte[cipher.getBlockSize()];
        secureRandom.nextBytes(iv);
        IvParameterSpec iv_parameter_spec = new IvParameterSpec(iv);

        Log.d(TAG, "########################## iv : " + ByteUtils.byteArrayToHexString(iv, " ", false));

        try {

            cipher.init(Cipher.ENCRYPT_MODE, secret_key_spec, iv_parameter_spec);

        } catch (InvalidAlgorithmParameterException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 24), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 25), Toast.LENGTH_LONG).show();
            return null;

        } catch (InvalidKeyException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            try {

                digestOutputStream.close();

            } catch (IOException e2) {

                StringWriter sw2 = new StringWriter();
                e2.printStackTrace(new PrintWriter(sw2));
                Log.e(TAG, sw2.toString());

                Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 26), Toast.LENGTH_LONG).show();
                return null;
            }

            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 27), Toast.LENGTH_LONG).show();
            return null;
        }

        try {

            // Salt then IV are written in the clear after the header, bringing it to offset 80.
            // Everything needed to decrypt except the password travels in the file.
            digestOutputStream.write(salt);
            digestOutputStream.write(iv);
            digestOutputStream.flush();

        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 28), Toast.LENGTH_LONG).show();
            return null;
        }

        CipherOutputStream cipherOutputStream;

        try {

            // CipherOutputStream writes its ciphertext into digestOutputStream, so the outer
            // digest covers the clear header and the ciphertext. Example: a 1000-byte zip gives 20
            // + 1000 = 1020 plaintext bytes, padded to 1024, for a file of 20 + 4 + 8 + 32 + 16 +
            // 1024 = 1104 bytes.
            cipherOutputStream = new CipherOutputStream(digestOutputStream,cipher);

            Log.d(TAG, "########################## zipped_data_digest : " + ByteUtils.byteArrayToHexString(zipped_data_digest, " ", false));

            // The zip's digest is encrypted first, ahead of the zip bytes, so a reader can check
            // the decrypted zip against it.
            cipherOutputStream.write(zipped_data_digest);
            fis = new FileInputStream(temp_zipped_file);

            while ((len = fis.read(buffer)) > 0) {

                cipherOutputStream.write(buffer,0,len);
            }

            fis.close();

            // The temp zip is no longer needed once it has been copied into the cipher stream. A
            // failed delete is only logged.
            if (!temp_zipped_file.delete()) {

                Log.w(TAG,"temp_zipped_file could NOT be deleted.");
            }

            cipherOutputStream.flush();
            // close runs the cipher's final step, which writes the last padded block, and closes
            // digestOutputStream and new_fos. Only after that does the outer digest cover the
            // whole tail of the file.
            cipherOutputStream.close();

            byte[] file_data_digest = digestOutputStream.getMessageDigest().digest();
            RandomAccessFile new_raf;

            Log.d(TAG,"(1) file to send path \"" + file_to_send.getAbsolutePath() + "\" Size = " + file_to_send.length());

            // Mode "rw" opens the existing file without truncating it. Seeking to 0 and writing 20
            // bytes therefore replaces only the placeholder, and the length stays unchanged.
            new_raf = new RandomAccessFile(file_to_send, "rw");

            Log.d(TAG,"(2) file to send path \"" + file_to_send.getAbsolutePath() + "\" Size = " + file_to_send.length());

            new_raf.seek(0L);

            Log.d(TAG,"(3) file to send path \"" + file_to_send.getAbsolutePath() + "\" Size = " + file_to_send.length());

            // overwrite the 20-byte placeholder at the start of the file with the digest
            new_raf.write(file_data_digest);

            Log.d(TAG,"(4) file to send path \"" + file_to_send.getAbsolutePath() + "\" Size = " + file_to_send.length());

            Log.d(TAG,"(5) file to send path \"" + file_to_send.getAbsolutePath() + "\" Size = " + file_to_send.length());

            new_raf.close();

            Log.d(TAG,"########################## file_data_digest : " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false));
            Log.d(TAG,"file to send path \"" + file_to_send.getAbsolutePath() + "\" created. Size = " + file_to_send.length());

            // Any IOException in this block, including reopening the file for the digest write,
            // returns null with toast 29. The partly written export then stays on disk.
            return file_to_send;

        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            Toast.makeText(getActivity(), String.format(getString(R.string.error_on_crypt_access_rights), 29), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Builds the mandant access-permission text from the mandant's name and uid and the phablet's
     * medium_id and password, writes it Base64-encoded to a file and offers it through
     * ACTION_SEND. Each failure after the queries shows a dialog numbered by step. A null cursor
     * is only logged.
     */
    private void send_mandant_access_permission() {

        Uri uri;
        Cursor cursor;
        String[] columns = new String[]{"name", "mandant_uid"};

        uri = UriCon.getMandantsUri(mandant_id);
        cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);

        if (cursor != null) {

            cursor.moveToFirst();
            
            long mandant_uid = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
            String mandant_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

            cursor.close();

            Log.d(getTag(), "send_text_sms: Mandant: uid=" + mandant_uid + "=" + Long.toHexString(mandant_uid) + " name=\"" + mandant_name + "\"");

            columns = new String[]{"medium_id", "encryption_pswd"};
            uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
            cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);

            if (cursor != null) {

                cursor.moveToFirst();

                // The phablet's medium_id is read as an int and passed to Sms as its random id.
                int random_id = cursor.getInt(cursor.getColumnIndexOrThrow("medium_id"));
                String encryption_pswd = cursor.getString(cursor.getColumnIndexOrThrow("encryption_pswd"));

                cursor.close();

                // Clearing all three mandant_ar_* timestamps makes onCreate treat this phablet as
                // having no response, until a new response time is stored.
                ContentValues contentValues = new ContentValues();
                contentValues.put("mandant_ar_sended_on", 0);
                contentValues.put("mandant_ar_delivered_on", 0);
                contentValues.put("mandant_ar_response_recived_on", 0);

                uri = UriCon.getUsersPhabletUri(mandant_id, user_id);

                int rows_updated = requireContext().getContentResolver().update(uri, contentValues, null, null);

                Log.d(TAG, "send_text_sms() rows_updated=" + rows_updated);

                // Field and view are reset together with the row, so the screen matches without
                // another query.
                mandant_permission_response_recived_on = "0";
                mandant_permission_response_recived_on_view.setText(R.string.no);

                I_Sms sms = new Sms();
                // The uid is passed as lowercase hex without leading zeros, as Long.toHexString
                // produces: 255 becomes "ff".
                sms.setMandant_uid(Long.toHexString(mandant_uid));
                sms.setMandant_name(mandant_name);
                sms.setPasswd(encryption_pswd);
                sms.set_random_id(random_id);

                String message;

                try {

                    // Failures of Sms.create are numbered in the dialog: 1 for
                    // NoSuchAlgorithmException, 2 for IllegalArgumentException, 3 for any other
                    // exception. Each dialog is followed by the stack trace.
                    message = sms.create("1");

                } catch (NoSuchAlgorithmException e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw, 1))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;

                } catch (IllegalArgumentException e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw, 2))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;

                } catch (Exception e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_internal_text) + "\n\n" + sw, 3))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }

                Log.d(TAG, "message length = " + message.length());

                // NO_PADDING drops the trailing '=' characters, so a 4-byte message encodes to 6
                // characters instead of 8. Without the NO_WRAP flag the output still contains line
                // breaks.
                String encoded = Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);

                Log.d(TAG, "encoded length = " + encoded.length());

                // Round-trip self-check whose result is only logged. The file is written whether
                // or not the decoded text matches.
                String decoded = new String(Base64.decode(encoded, Base64.NO_PADDING), StandardCharsets.UTF_8);

                Log.d(TAG, "decoded length = " + decoded.length());

                if (message.equals(decoded)) {

                    Log.d(TAG, "message equals decoded.");

                } else {

                    Log.e(TAG, "message NOT equals decoded.");
                }

                File file_workdir;

                try {

                    // App-specific external storage is preferred. getExternalFilesDir returns null
                    // when that storage is unavailable, and internal files storage is used then.
                    // This is why the result callback deletes from both locations.
                    file_workdir = requireContext().getExternalFilesDir(null);

                    if (file_workdir == null) { // if external storage (on board flash) not available

                        file_workdir = requireContext().getFilesDir();
                    }

                } catch (Exception e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 1))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }

                Log.d(TAG, " ***** WorkDir: " + file_workdir + " *****");

                if (file_workdir == null) {

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 2))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }

                Log.d(TAG, "Total space: " + file_workdir.getTotalSpace());
                Log.d(TAG, "Free space: " + file_workdir.getFreeSpace());
                Log.d(TAG, "Usable space: " + file_workdir.getUsableSpace());

                // getAllocatableBytes exists from API 26 on and is only logged, yet an IOException
                // from it still aborts the send with error 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    StorageManager storage_manager = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);

                    if (storage_manager != null) {

                        try {

                            Log.d(TAG, "Allocatable bytes: " + storage_manager.getAllocatableBytes(storage_manager.getUuidForPath(file_workdir)));

                        } catch (IOException e) {

                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Log.e(TAG, sw.toString());

                            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 3))
                                    .setTitle(R.string.info_title);
                            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                            dlg_builder.show();
                            return;
                        }
                    }
                }

                // Debug listing of the whole working directory tree before writing.
                list_files(file_workdir, 0);

                FileOutputStream file_output_stream;
                File data_path = new File(file_workdir + File.separator + getString(R.string.data_to_send_path));
                String file_name = getString(R.string.mandant_access_permission_file_name) + "." + getString(R.string.mandant_access_permission_file_extension);

                // mkdir creates only one level, so R.string.data_to_send_path must name a single
                // directory directly inside the working directory.
                if (!data_path.exists()) {

                    if (!data_path.mkdir()) {

                        Log.e(TAG, "data_path not exist and can't be created.");

                        AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                        dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 4))
                                .setTitle(R.string.info_title);
                        dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                        dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                        dlg_builder.show();
                        return;
                    }
                }

                try {

                    // The file is truncated and rewritten, replacing any earlier permission file
                    // of the same name.
                    file_output_stream = new FileOutputStream(data_path + File.separator + file_name);
                    file_output_stream.getChannel().truncate(0);
                    file_output_stream.write(encoded.getBytes(StandardCharsets.UTF_8));
                    file_output_stream.flush();
                    file_output_stream.close();

                } catch (Exception e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 5))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }

                File file_to_send = new File(data_path,file_name);
                String mime;
                // getUriForFile from SLFileProvider turns the path into the Uri handed to the
                // receiving app. The read-grant flag set below gives that app access to it.
                Uri attachment = SLFileProvider.getUriForFile(requireContext(), file_to_send);

                try {

                    mime = requireContext().getContentResolver().getType(attachment);

                } catch (IllegalStateException e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 6))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }

                // Falls back to multipart/mixed when the resolver reports no type for the Uri.
                if (mime == null) {

                    mime = "multipart/mixed";
                }

                Log.d(TAG, " ################# MIME: " + mime);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(mime);
                sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {

                    // The callback runs when the share activity returns, whatever its result, and
                    // deletes the permission file.
                    send_mandant_access_launcher.launch(sendIntent);

                } catch (IllegalStateException e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_prm_text), 7))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                }

            } else {

                Log.e(TAG, "(2) cursor == null");
            }

        } else {

            Log.e(TAG, "cursor == null");
        }
    }

    /**
     * Exports the user's data encrypted. It needs a non-empty installation_id on the phablet row,
     * writes the bytes from Email_Data.get_email_data_to_send2 to a plaintext file, encrypts it
     * with make_file_to_send, deletes the plaintext and shares the encrypted file. Failures show a
     * dialog numbered 1 to 8; a null data result returns silently.
     */
    private void send_e_mail() {

        String installation_id = null;
        Uri uri;
        Cursor cursor;
        String[] columns = new String[]{"installation_id"};

        uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
        cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                installation_id = cursor.getString(cursor.getColumnIndexOrThrow("installation_id"));
            }

            if (!cursor.isClosed()) cursor.close();
        }

        // A missing row, a null column and an empty string all stop the export with an explanatory
        // dialog before anything is written.
        if ((installation_id == null) || ("".equals(installation_id))) {

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.send_ar_impossible_becose_of_no_response_on_mandant_rights_text)
                    .setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text,null);
            builder.show();
            return;
        }

        File file_workdir;
        try {

            // Everything up to the directory choice only logs storage locations, but any exception
            // inside this try aborts the export with error 1.
            String[] databases = requireContext().databaseList();
            Log.d(TAG, "............. databases.length = " + (databases == null ? "null" : databases.length));

            if ((databases != null) && (databases.length > 0)) {

                for (int i = 0; i < databases.length; i++) {

                    Log.d(TAG, "............. database[" + i + "]=\"" + databases[i] + "\"");
                    Log.d(TAG, "............. requireContext().getDatabasePath(database[" + i + "])=" + requireContext().getDatabasePath(databases[i]));
                }
            }

            String[] files = requireContext().fileList();
            Log.d(TAG, "$$$$$$$$$$$$ files.length = " + (files == null ? "null" : files.length));

            if ((files != null) && (files.length > 0)) {

                for (int i = 0; i < files.length; i++) {

                    Log.d(TAG, "$$$$$$$$$$$$ file[" + i + "]=\"" + requireContext().getFileStreamPath(files[i]) + "\"");
                }
            }

            Log.d(TAG, "Environment.getRootDirectory()="+Environment.getRootDirectory());
            Log.d(TAG, "Environment.getDataDirectory()="+Environment.getDataDirectory());
            Log.d(TAG, "Environment.getDownloadCacheDirectory()="+Environment.getDownloadCacheDirectory());

            Log.d(TAG, "requireContext().getCacheDir()="+ requireContext().getCacheDir());
            Log.d(TAG, "requireContext().getNoBackupFilesDir()="+requireContext().getNoBackupFilesDir());
            Log.d(TAG, "requireContext().getCodeCacheDir()="+requireContext().getCodeCacheDir());
            Log.d(TAG, "requireContext().getExternalCacheDir()="+requireContext().getExternalCacheDir());

            File[] document_dirs = requireContext().getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
            Log.d(TAG, "§§§§§§§§§§ external_dirs.length = " + (document_dirs == null ? "null" : document_dirs.length));

            if ((document_dirs != null) && (document_dirs.length > 0)) {

                for (int i = 0; i < document_dirs.length; i++) {

                    Log.d(TAG, "§§§§§§§§§§ dir[" + i + "]=\"" + document_dirs[i] + "\"");

                    if (document_dirs[i] != null) {

                        Log.d(TAG, "§§§§§§§§§§ isExternalStorageEmulated=" + Environment.isExternalStorageEmulated(document_dirs[i]));
                        Log.d(TAG, "§§§§§§§§§§ isExternalStorageRemovable=" + Environment.isExternalStorageRemovable(document_dirs[i]));
                    }
                }
            }

            // Same choice as in send_mandant_access_permission: external app-specific storage
            // first, internal files storage when that returns null.
            file_workdir = requireContext().getExternalFilesDir(null);

            if (file_workdir == null) { // if external storage (on board flash) not available

                file_workdir = requireContext().getFilesDir();
            }

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 1))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
            return;
        }

        Log.d(TAG, " ***** WorkDir: " + file_workdir + " *****");

        if (file_workdir == null) {

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 2))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
            return;
        }

        Log.d(TAG, "Total space: " + file_workdir.getTotalSpace());
        Log.d(TAG, "Free space: " + file_workdir.getFreeSpace());
        Log.d(TAG, "Usable space: " + file_workdir.getUsableSpace());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            StorageManager storage_manager = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);

            if (storage_manager != null) {

                try {

                    Log.d(TAG, "Allocatable bytes: " + storage_manager.getAllocatableBytes(storage_manager.getUuidForPath(file_workdir)));

                } catch (IOException e) {

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());

                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                    dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 3))
                            .setTitle(R.string.info_title);
                    dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                    dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                    dlg_builder.show();
                    return;
                }
            }
        }

        list_files(file_workdir, 0);

        // Uses the same data_to_send_path directory as the permission export. Only the file names
        // differ.
        File data_path = new File(file_workdir + File.separator + getString(R.string.data_to_send_path));

        if (!data_path.exists()) {

            if (!data_path.mkdir()) {

                Log.e(TAG, "data_path not exist and can't be created.");

                AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
                dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 4))
                        .setTitle(R.string.info_title);
                dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
                dlg_builder.setPositiveButton(R.string.ok_button_text,null);
                dlg_builder.show();
                return;
            }
        }

        FileOutputStream file_output_stream;
        String file_name = getString(R.string.decrypted_data_file_name)+"."+getString(R.string.data_file_extension);

        try {

            // A null result returns without a dialog. Nothing has been written at that point.
            byte[] data_to_send = Email_Data.get_email_data_to_send2(requireContext(), mandant_id, user_id);

            if (data_to_send == null) return;

            // The plaintext goes under R.string.decrypted_data_file_name, and make_file_to_send
            // places the encrypted file beside it.
            file_output_stream = new FileOutputStream(data_path+File.separator+file_name);
            file_output_stream.getChannel().truncate(0);
            file_output_stream.write(data_to_send);
            file_output_stream.flush();
            file_output_stream.close();

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text),5))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
            return;
        }

        File data_file = new File(data_path,file_name);
        File file_to_send = make_file_to_send(data_file);

        // The plaintext is deleted right after make_file_to_send returns, whether or not
        // encryption succeeded. A failed delete is only logged.
        if (!data_file.delete()) {

            Log.w(TAG,"delete of temporer data file is NOT successfull.");
        }

        if (file_to_send == null) {

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 6))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
            return;
        }

        String mime;

        // Only the encrypted file is ever shared. Its Uri comes from SLFileProvider as in the
        // permission export.
        Uri attachment = SLFileProvider.getUriForFile(requireContext(), file_to_send);

        Log.d(TAG,"Attachment:"+attachment.toString());

        try {

            mime = requireContext().getContentResolver().getType(attachment);

        } catch (IllegalStateException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 7))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
            return;
        }

        if (mime == null) {

            mime = "multipart/mixed";
        }

        Log.d(TAG, " ################# MIME: " + mime);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(mime);
        sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {

            // On return, send_email_launcher deletes the encrypted file, whether or not the share
            // went through.
            send_email_launcher.launch(sendIntent);

        } catch (IllegalStateException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder dlg_builder = new AlertDialog.Builder(requireContext());
            dlg_builder.setMessage(String.format(getString(R.string.error_on_send_ar_text), 8))
                    .setTitle(R.string.info_title);
            dlg_builder.setIconAttribute(android.R.attr.dialogIcon);
            dlg_builder.setPositiveButton(R.string.ok_button_text,null);
            dlg_builder.show();
        }
    }

    /**
     * Created as a field initializer, since registerForActivityResult must be called before the
     * fragment is created. On return it deletes the encrypted export from data_to_send_path under
     * both the internal and the external files directory, since send_e_mail may have written to
     * either.
     */
    ActivityResultLauncher<Intent> send_email_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            Log.d(TAG,"send_email_launcher.onActivityResult() result = "+result);

            File file_workdir = requireContext().getFilesDir();

            list_files(file_workdir,0);

            String file_name = getString(R.string.encrypted_data_file_name)+"."+getString(R.string.data_file_extension);
            File data_path =  new File(file_workdir+File.separator+ getString(R.string.data_to_send_path));
            File file = new File(data_path,file_name);
            // The internal copy is deleted only if it exists; the external copy below is deleted
            // without that check, and the result is only logged.
            boolean exists = file.exists();

            Log.d(TAG, file+" exists: "+exists);

            if (exists) {

                boolean is_deleted = file.delete();

                Log.d(TAG, file+" deleted: "+is_deleted);
            }

            // A null external directory means the export can only have been written internally,
            // which is handled above.
            file_workdir = requireContext().getExternalFilesDir(null);

            if (file_workdir == null) { // if external storage (on board flash) not available

                return;
            }

            list_files(file_workdir,0);

            file_name = getString(R.string.encrypted_data_file_name)+"."+getString(R.string.data_file_extension);
            data_path =  new File(file_workdir+File.separator+ getString(R.string.data_to_send_path));
            file = new File(data_path,file_name);
            boolean is_deleted = file.delete();

            Log.d(TAG, file + " deleted: " + is_deleted);
        }
    });

    /**
     * Mirrors send_email_launcher for the permission file: it deletes the file named from
     * R.string.mandant_access_permission_file_name in both the internal and the external
     * data_to_send_path, logging each result.
     */
    ActivityResultLauncher<Intent> send_mandant_access_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            Log.d(TAG,"send_mandant_access_launcher.onActivityResult() result = "+result);

            File file_workdir = requireContext().getFilesDir();

            list_files(file_workdir,0);

            String file_name = getString(R.string.mandant_access_permission_file_name)+"."+getString(R.string.mandant_access_permission_file_extension);
            File data_path =  new File(file_workdir+File.separator+ getString(R.string.data_to_send_path));
            File file = new File(data_path,file_name);
            boolean exists = file.exists();

            Log.d(TAG, file+" exists: "+exists);

            if (exists) {

                boolean is_deleted = file.delete();

                Log.d(TAG, file+" deleted: "+is_deleted);
            }

            // Returns early when external storage is unavailable, since
            // send_mandant_access_permission then wrote to internal storage only.
            file_workdir = requireContext().getExternalFilesDir(null);

            if (file_workdir == null) { // if external storage (on board flash) not available

                return;
            }

            list_files(file_workdir,0);

            file_name = getString(R.string.mandant_access_permission_file_name)+"."+getString(R.string.mandant_access_permission_file_extension);
            data_path =  new File(file_workdir+File.separator+ getString(R.string.data_to_send_path));
            file = new File(data_path,file_name);
            boolean is_deleted = file.delete();

            Log.d(TAG, file + " deleted: " + is_deleted);
        }
    });

    /**
     * Logs the tree under file recursively, with a header and footer per directory and four spaces
     * of indent per level. A directory two levels down is logged with eight spaces. listFiles
     * returns null for a non-directory or unreadable path, which is logged as 0 files.
     */
    private void list_files(File file, int indent_level) {

        File[] files = file.listFiles();

        StringBuilder indent = new StringBuilder();

        for (int i = indent_level;i > 0;i--) indent.append("    ");

        Log.d(TAG,indent+"***** "+(files == null ? 0 : files.length)+" files found: ******");

        if (files != null) {

            for (File f : files) {

                Log.d(TAG, indent + f.getName() + " IsDir:" + f.isDirectory() + " IsHiden:" + f.isHidden() + " Size:" + f.length() + " last modified:" + new Date(f.lastModified()));

                // Recursion depth follows the directory depth with no limit.
                if (f.isDirectory()) list_files(f, indent_level + 1);
            }
        }

        Log.d(TAG,indent+"***** files end *****");
    }

    /**
     * Hides the keyboard for any editor action and returns true to mark it consumed. It returns
     * false only when requireActivity throws because the fragment is detached.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        try {
            View current_focus = requireActivity().getCurrentFocus();
            if (current_focus != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(current_focus.getWindowToken(), 0);
            }
        } catch (IllegalStateException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            return false;
        }

        return true;
    }

    /**
     * Replaces the user's current medium with a new phablet row and returns whether the insert
     * produced a Uri. On success the new row id becomes medium_id, medium_type becomes 3 and
     * is_new false, which the button handlers check to avoid inserting again.
     */
    private boolean insert_phablet() {

        int random_id;
        // Runs before any field changes, so onDeleteKey still sees the old medium_type. An
        // existing phablet row, type 3, is deleted and then created again with a new id and
        // password.
        onDeleteKey();
        random_id = Medium.get_new_phablet_random_id(mandant_id, requireContext(), TAG);
        char[] pswd_chars = new char[32];
        // The alphabet has 80 characters: 26 upper case, 26 lower case, 10 digits and 18 symbols
        // including a space.
        char[] pswd_alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!$%/()?@+*#,.-;:_ ".toCharArray();
        SecureRandom secureRandom = new SecureRandom();

        for (int i = 0; i < pswd_chars.length; i++) {

            // Each character is drawn independently and uniformly, so 32 draws from 80 symbols
            // give about 32 × 6.32 ≈ 202 bits of entropy.
            pswd_chars[i] = pswd_alphabet[secureRandom.nextInt(pswd_alphabet.length)];
        }

        String pswd = new String(pswd_chars);

        Log.d(TAG,"password length="+pswd.length());

        // The three mandant_ar_* timestamps start at 0, which onCreate reads as no response.
        // installation_id is not set, so send_e_mail refuses this row until that column is filled.
        ContentValues cv = new ContentValues();
        cv.put("medium_id", random_id);
        cv.put("wait_on_android_id", true);
        cv.put("user_id", user_id);
        cv.put("e_mail", "");
        cv.put("phone_nr", "");
        cv.put("need_update", true);
        cv.put("ar_sended_on", 0);
        cv.put("encryption_pswd", pswd);
        cv.put("mandant_ar_sended_on", 0);
        cv.put("mandant_ar_delivered_on", 0);
        cv.put("mandant_ar_response_recived_on", 0);

        Uri uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
        uri = requireContext().getContentResolver().insert(uri, cv);

        Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));

        if (uri != null) {

            // Long.parseLong throws NumberFormatException if the last segment is not numeric. A
            // Uri without a last segment still counts as success but leaves medium_id, medium_type
            // and is_new unchanged.
            if (uri.getLastPathSegment() != null) {

                medium_id = Long.parseLong(uri.getLastPathSegment());
                medium_type = 3;
                is_new = false;

                Log.d(TAG, "medium_id=" + medium_id);
            }
        }

        return uri != null;
    }

    /**
     * Deletes the user's current medium row from the table selected by medium_type: 2 uses the
     * mifare Uri, 5 the smartcode Uri, 3 and 6 the phablet Uri, and 4 the code Uri. Type 1 and
     * unknown types delete nothing and log a warning. Only the deleted row count is logged; no
     * field is reset here.
     */
    private void onDeleteKey() {

        int cnt;

        switch (medium_type) {

            case 2: {
                cnt = requireActivity().getContentResolver().
                        delete(UriCon.getUsersMifareUri(mandant_id, user_id),null,null);
                break;
            }

            case 5: {
                cnt = requireActivity().getContentResolver().
                        delete(UriCon.getUsersSmartcodeUri(mandant_id, user_id),null,null);
                break;
            }
            case 3: {
                cnt = requireActivity().getContentResolver().
                        delete(UriCon.getUsersPhabletUri(mandant_id, user_id),null,null);
                break;
            }
            // Types 6 and 3 both delete through the phablet Uri.
            case 6: {
                cnt = requireActivity().getContentResolver().
                        delete(UriCon.getUsersPhabletUri(mandant_id, user_id),null,null);
                break;
            }

            case 4: {
                cnt = requireActivity().getContentResolver().
                        delete(UriCon.getUsersCodeUri(mandant_id, user_id),null,null);
                break;
            }

            // Type 1 logs that no medium is assigned and deletes nothing.
            case 1: {

                Log.w(TAG, "Try to delete medium by no medium assigned !");
                cnt = 0;
                break;
            }

            default: {

                Log.w(TAG, "Try to delete unknown medium type !");
                cnt = 0;
            }
        }

        Log.d(TAG,"deleted items="+cnt);
    }

}
