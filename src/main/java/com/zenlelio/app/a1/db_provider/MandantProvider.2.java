package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.preference.PreferenceManager;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MandantProvider extends ContentProvider {

    private static final String TAG;
    private MandantDbHelper database;

    private Cursor create_backup(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "query BACKUP_CREATE; uri=\"" + uri + "\" projection=\"" + Arrays.toString(projection) + "\" selection=\"" + selection
                + "\" sortOrder=\"" + sortOrder + "\"");
        MatrixCursor return_value_cursor = new MatrixCursor(new String[] {"return_code", "return_message", "exception_trace1", "exception_trace2", "exception_trace3"});
        StringWriter exception1 = null;
        StringWriter exception2 = null;
        StringWriter exception3 = null;

        Context context = Objects.requireNonNull(getContext());

        if (projection == null || projection.length != 2) {
            return_value_cursor.addRow(new Object[]{1, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }
        if (selectionArgs == null || selectionArgs.length != 2) {
            return_value_cursor.addRow(new Object[]{2, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        int uri_idx = -1;
        int pswd_idx = -1;

        if (context.getString(R.string.backup_file_key).equals(projection[0]))
            uri_idx = 0;
        else if (context.getString(R.string.backup_file_key).equals(projection[1]))
            uri_idx = 1;

        if (uri_idx < 0) {
            return_value_cursor.addRow(new Object[]{3, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        Uri backup_uri = Uri.parse(selectionArgs[uri_idx]);
        if (backup_uri == null) {
            return_value_cursor.addRow(new Object[]{4, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        if (context.getString(R.string.backup_pass_key).equals(projection[0]))
            pswd_idx = 0;
        else if (context.getString(R.string.backup_pass_key).equals(projection[1]))
            pswd_idx = 1;

        if (pswd_idx < 0) {
            return_value_cursor.addRow(new Object[]{5, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        String password = selectionArgs[pswd_idx];

        File temp_preferences_file = new File(context.getNoBackupFilesDir() + File.separator + context.getString(R.string.preferences_backup_file_name));

        if (temp_preferences_file.exists()) {
            if (!temp_preferences_file.delete()) {
                return_value_cursor.addRow(new Object[]{6, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }
        }

        try {
            if (!temp_preferences_file.createNewFile()) {
                return_value_cursor.addRow(new Object[]{7, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }
        } catch (IOException e1) {
            exception1 = new StringWriter();
            e1.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{8, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefs_editor = prefs.edit();

        Long app_password_value = null;
        Boolean hide_pswd_proposition_value = null;
        String app_password_timeout_value = null;
        Long last_seen_on_value = null;
        String auto_backup_password_value = null;
        Boolean autransfer_data_enable = null;
        Boolean smartgo_enable = null;
        Long lastProccesdIntentId = null;
        String  max_amount_entrys_in_log = null;
        String  dev_type_sub = null;

        ObjectOutputStream output = null;

        try {
            // these preferences are taken out while the preferences are written and put back afterwards
            if (prefs.contains(context.getString(R.string.sp_app_pswd))) {
                app_password_value = prefs.getLong(context.getString(R.string.sp_app_pswd), 0);
                prefs_editor.remove(context.getString(R.string.sp_app_pswd));
            }
            if (prefs.contains(context.getString(R.string.sp_hide_pswd_proposition))) {
                hide_pswd_proposition_value = prefs.getBoolean(context.getString(R.string.sp_hide_pswd_proposition), false);
                prefs_editor.remove(context.getString(R.string.sp_hide_pswd_proposition));
            }
            if (prefs.contains(context.getString(R.string.pref_app_password_timeout_key))) {
                app_password_timeout_value = prefs.getString(context.getString(R.string.pref_app_password_timeout_key), context.getString(R.string.pref_app_password_timeout_default));
                prefs_editor.remove(context.getString(R.string.pref_app_password_timeout_key));
            }
            if (prefs.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key))) {
                max_amount_entrys_in_log = prefs.getString(context.getString(R.string.pref_max_amount_entrys_in_log_key), context.getString(R.string.pref_max_amount_entrys_in_log_default));
                prefs_editor.remove(context.getString(R.string.pref_max_amount_entrys_in_log_key));
            }
            if (prefs.contains(context.getString(R.string.pref_dev_type_sub_key))) {
                dev_type_sub = prefs.getString(context.getString(R.string.pref_dev_type_sub_key), context.getString(R.string.pref_dev_type_sub_default));
                prefs_editor.remove(context.getString(R.string.pref_dev_type_sub_key));
            }
            if (prefs.contains(context.getString(R.string.sp_app_last_seen_on))) {
                last_seen_on_value = prefs.getLong(context.getString(R.string.sp_app_last_seen_on), 0L);
                prefs_editor.remove(context.getString(R.string.sp_app_last_seen_on));
            }

            if (prefs.contains(context.getString(R.string.sp_auto_backup_password))) {
                auto_backup_password_value = prefs.getString(context.getString(R.string.sp_auto_backup_password), null);
                prefs_editor.remove(context.getString(R.string.sp_auto_backup_password));
            }

            if (prefs.contains(context.getString(R.string.pref_autransfer_data_enable_key))) {
                autransfer_data_enable = prefs.getBoolean(context.getString(R.string.pref_autransfer_data_enable_key), false);
                prefs_editor.remove(context.getString(R.string.pref_autransfer_data_enable_key));
            }

            if (prefs.contains(context.getString(R.string.pref_smartgo_enable_key))) {
                smartgo_enable = prefs.getBoolean(context.getString(R.string.pref_smartgo_enable_key), false);
                prefs_editor.remove(context.getString(R.string.pref_smartgo_enable_key));
            }

            if (prefs.contains(context.getString(R.string.last_processed_slxx_file_intent_id_key))) {
                lastProccesdIntentId = prefs.getLong(context.getString(R.string.last_processed_slxx_file_intent_id_key), 0L);
                prefs_editor.remove(context.getString(R.string.last_processed_slxx_file_intent_id_key));
            }

            if ((app_password_value != null) ||
                    (hide_pswd_proposition_value != null) ||
                    (app_password_timeout_value != null) ||
                    (last_seen_on_value != null) ||
                    (auto_backup_password_value != null)||
                    (autransfer_data_enable != null) ||
                    (smartgo_enable != null) ||
                    (lastProccesdIntentId != null)) {
                prefs_editor.apply();
            }

            output = new ObjectOutputStream(new FileOutputStream(temp_preferences_file));
            Map<String, ?> entrys = prefs.getAll();
            Log.d(TAG, "****************** Shared Preferences: ******************************");
            for (Map.Entry<String, ?> entry : entrys.entrySet()) {
                Log.d(TAG, "key=" + entry.getKey() + " value=" + entry.getValue().toString() + " valuetype=" + entry.getValue().getClass());
            }
            Log.d(TAG, "****************** END Shared Preferences: ******************************");
            output.writeObject(prefs.getAll());
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
        } finally {
            try {
                if (output != null) {
                    output.flush();
                }
            } catch (IOException e) {
                exception2 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception2));
                Log.e(TAG, exception2.toString());
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                exception3 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception3));
                Log.e(TAG, exception3.toString());
            }

        }

        if (app_password_value != null)
            prefs_editor.putLong(context.getString(R.string.sp_app_pswd), app_password_value);
        if (hide_pswd_proposition_value != null)
            prefs_editor.putBoolean(context.getString(R.string.sp_hide_pswd_proposition), hide_pswd_proposition_value);
        if (app_password_timeout_value != null)
            prefs_editor.putString(context.getString(R.string.pref_app_password_timeout_key), app_password_timeout_value);
        if (max_amount_entrys_in_log != null)
            prefs_editor.putString(context.getString(R.string.pref_max_amount_entrys_in_log_key), max_amount_entrys_in_log);
        if (dev_type_sub != null)
            prefs_editor.putString(context.getString(R.string.pref_dev_type_sub_key), dev_type_sub);
        if (last_seen_on_value !=  null)
            prefs_editor.putLong(context.getString(R.string.sp_app_last_seen_on), last_seen_on_value);
        if (auto_backup_password_value != null)
            prefs_editor.putString(context.getString(R.string.sp_auto_backup_password), auto_backup_password_value);
        if (autransfer_data_enable != null)
            prefs_editor.putBoolean(context.getString(R.string.pref_autransfer_data_enable_key), autransfer_data_enable);
        if (smartgo_enable != null)
            prefs_editor.putBoolean(context.getString(R.string.pref_smartgo_enable_key), smartgo_enable);
        if (lastProccesdIntentId != null)
            prefs_editor.putLong(context.getString(R.string.last_processed_slxx_file_intent_id_key), lastProccesdIntentId);

        if ((app_password_value != null) ||
                (hide_pswd_proposition_value != null) ||
                (app_password_timeout_value != null) ||
                (last_seen_on_value != null) ||
                (auto_backup_password_value != null) ||
                (autransfer_data_enable != null) ||
                (smartgo_enable != null) ||
                (lastProccesdIntentId != null))
            prefs_editor.apply();

        if (exception1 != null) {
            return_value_cursor.addRow(new Object[]{9, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2 != null ? exception2.toString() : (exception3 != null ? exception3.toString() : null), (exception3 != null && exception2 == null) ? exception3.toString() : null});
            return return_value_cursor;
        }
        if (exception2 != null) {
            return_value_cursor.addRow(new Object[]{10, context.getString(R.string.error_on_create_backup_text), exception2.toString(), exception3 != null ? exception3.toString() : null, null});
            return return_value_cursor;
        }
        if (exception3 != null) {
            return_value_cursor.addRow(new Object[]{11, context.getString(R.string.error_on_create_backup_text), exception3.toString(), null, null});
            return return_value_cursor;
        }

        File temp_zipped_file;
        try {
            temp_zipped_file = File.createTempFile("dat",null, context.getNoBackupFilesDir());
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{12, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }
        FileOutputStream temp_zipped_file_fos;
        try {
            temp_zipped_file_fos = new FileOutputStream(temp_zipped_file);
        } catch (FileNotFoundException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{13, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        DigestOutputStream temp_zipped_file_dos;
        try {
            temp_zipped_file_dos = new DigestOutputStream(temp_zipped_file_fos, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{14, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        ZipOutputStream prefs_zip = new ZipOutputStream(temp_zipped_file_dos);
        byte[] buffer = new byte[4096];
        try {
            FileInputStream fis = new FileInputStream(temp_preferences_file);
            ZipEntry preferences_entry = new ZipEntry(temp_preferences_file.getName());
            prefs_zip.putNextEntry(preferences_entry);
            int length;
            while ((length = fis.read(buffer)) > 0) {
                prefs_zip.write(buffer, 0, length);
            }
            prefs_zip.closeEntry();
            fis.close();
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{15, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        if (!temp_preferences_file.delete())
            Log.w(TAG, "delete of temporer preferences file is NOT successfull.");

        database.close();
        File database_file = context.getDatabasePath("mandant_data");
        byte[] zipped_data_digest;
        try {
            FileInputStream fis_mandant = new FileInputStream(database_file);
            ZipEntry mandant_data_entry = new ZipEntry(database_file.getName());
            prefs_zip.putNextEntry(mandant_data_entry);
            int length;
            while ((length = fis_mandant.read(buffer)) > 0) {
                prefs_zip.write(buffer, 0, length);
            }
            prefs_zip.closeEntry();
            prefs_zip.flush();
            prefs_zip.close();
            fis_mandant.close();
            MessageDigest md = temp_zipped_file_dos.getMessageDigest();
            zipped_data_digest = md.digest();
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{16, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }
        ParcelFileDescriptor pfd_backup;
        try {
            pfd_backup = context.getContentResolver().openFileDescriptor(backup_uri, "rwt");
        } catch (FileNotFoundException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{18, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
            return return_value_cursor;
        }
        if (pfd_backup != null) {
            FileOutputStream fos_backup;
            try {
                fos_backup = new FileOutputStream(pfd_backup.getFileDescriptor());
            } catch (Exception e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{19, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }

            DigestOutputStream dos_backup;
            try {
                dos_backup = new DigestOutputStream(fos_backup, MessageDigest.getInstance("SHA-1"));
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    fos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{21, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{22, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            try {
                dos_backup.write("Doorlock Tool                   ".getBytes(StandardCharsets.US_ASCII));
                byte[] four_bytes = new byte[4];
                dos_backup.write(ByteUtils.intToBytes(1, four_bytes, 0));
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String name = pInfo.versionName;
                int code = pInfo.versionCode;
                Log.d(TAG, "\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4 versionName = \"" + name + "\" versionCode = \"" + code + "\"");
                name = name.replace("-debug","");
                Log.d(TAG, "\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4 versionName = \"" + name + "\" versionCode = \"" + code + "\"");
                StringTokenizer st = new StringTokenizer(name,".",false);
                int count = 0;
                while(count < 3) {
                    ByteUtils.intToBytes(Integer.parseInt(st.nextToken()), four_bytes, 0);
                    dos_backup.write(four_bytes);
                    count++;
                }
                four_bytes = ByteUtils.intToBytes(code, four_bytes, 0);
                dos_backup.write(four_bytes);
                four_bytes = ByteUtils.intToBytes(71, four_bytes, 0);
                dos_backup.write(four_bytes);
                dos_backup.write((password != null && password.length() != 0) ? 1 : 0);
                dos_backup.flush();
                count = 0;
                while(count < 20) {
                    fos_backup.write(0);
                    count++;
                }
                fos_backup.flush();
            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{23, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (PackageManager.NameNotFoundException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{24, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
                return return_value_cursor;
            }
            if (password == null || password.length() == 0) {
                password = "default backup password";
            }

            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[32];
            random.nextBytes(salt);
            PBEKeySpec pbekeyspec = new PBEKeySpec(password.toCharArray(), salt, 9892, 256);
            Log.d(TAG, "########################## salt : " + ByteUtils.byteArrayToHexString(salt, " ", false));
            SecretKeyFactory secretkeyfactory;
            try {
                secretkeyfactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception1.toString());
                    return_value_cursor.addRow(new Object[]{25, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{26, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            byte[] key_data;
            try {
                key_data = secretkeyfactory.generateSecret(pbekeyspec).getEncoded();
            } catch (InvalidKeySpecException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{27, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{28, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            SecretKeySpec secret_key_spec;
            secret_key_spec = new SecretKeySpec(key_data, "AES");

            Cipher cip;
            try {
                cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{29, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{30, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (NoSuchPaddingException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{31, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{32, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            byte[] iv = new byte[cip.getBlockSize()];
            random.nextBytes(iv);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            Log.d(TAG, "########################## iv : " + ByteUtils.byteArrayToHexString(iv, " ", false));
            try {
                cip.init(Cipher.ENCRYPT_MODE, secret_key_spec, ivParams);
            } catch (InvalidAlgorithmParameterException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{33, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{34, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (InvalidKeyException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{35, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{36, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
            try {
                dos_backup.write(salt);
                dos_backup.write(iv);
                dos_backup.flush();

            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{37, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
            try {
                CipherOutputStream cos_backup = new CipherOutputStream(dos_backup, cip);
                Log.d(TAG, "########################## zipped_data_digest : " + ByteUtils.byteArrayToHexString(zipped_data_digest, " ", false));
                cos_backup.write(zipped_data_digest);
                FileInputStream temp_zipped_file_fis = new FileInputStream(temp_zipped_file);
                int length;
                while ((length = temp_zipped_file_fis.read(buffer)) > 0) {
                    cos_backup.write(buffer, 0, length);
                }
                temp_zipped_file_fis.close();
                if (!temp_zipped_file.delete())
                    Log.w(TAG, "temp_zipped_file could NOT be deleted.");

                cos_backup.flush();
                cos_backup.close();
                MessageDigest backup_md = dos_backup.getMessageDigest();
                byte[] file_data_digest = backup_md.digest();
                // the digest goes into the 20 reserved bytes behind the 57 byte header
                FileOutputStream prefix_fos = new FileOutputStream(pfd_backup.getFileDescriptor());
                prefix_fos.getChannel().position(57L);
                prefix_fos.write(file_data_digest);
                prefix_fos.flush();
                prefix_fos.close();
                pfd_backup.close();
                Log.d(TAG, "########################## file_data_digest : " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false));
            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{38, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
        } else {
            return_value_cursor.addRow(new Object[]{20, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        return_value_cursor.addRow(new Object[]{0, context.getString(R.string.backup_sucessfull_created_text), null, null, null});
        return return_value_cursor;
    }

}
