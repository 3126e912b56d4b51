package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({"unused", "LoggingSimilarMessage"})
public class MandantProvider extends ContentProvider {
    private static final String TAG;

    private MandantDbHelper database;

    // Used when a backup file is loaded in MandantDb.
    // projection holds the keys R.string.backup_file_key and R.string.backup_pass_key in any order,
    // selectionArgs holds the matching values (backup uri and password).
    private Cursor load_backup(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        Log.d(TAG, "query BACKUP_LOAD; uri=\"" + uri +"\" projection=\"" + Arrays.toString(projection) +
                "\" selection=\"" + selection + "\" selectionArgs=\"" + Arrays.toString(selectionArgs) +
                "\" sortOrder=\"" + sortOrder + "\"");
        MatrixCursor cursor = new MatrixCursor(new String[]{"return_code", "return_message",
                "exception_trace1", "exception_trace2", "exception_trace3"});
        final Context context = getContext();
        if (context == null) {
            Log.e(TAG, "context is NULL.");
            return null;
        }

        if (projection == null || projection.length != 2) {
            cursor.addRow(new Object[]{1, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        if (selectionArgs == null || selectionArgs.length != 2) {
            cursor.addRow(new Object[]{2, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        int index_array_pos = -1;
        if (context.getString(R.string.backup_file_key).equals(projection[0])) {
            index_array_pos = 0;
        } else if (context.getString(R.string.backup_file_key).equals(projection[1])) {
            index_array_pos = 1;
        }

        if (index_array_pos < 0) {
            cursor.addRow(new Object[]{3, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }
        final Uri backup_uri = Uri.parse(selectionArgs[index_array_pos]);

        if (backup_uri == null) {
            cursor.addRow(new Object[]{4, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        index_array_pos = -1;
        if (context.getString(R.string.backup_pass_key).equals(projection[0])) {
            index_array_pos = 0;
        } else if (context.getString(R.string.backup_pass_key).equals(projection[1])) {
            index_array_pos = 1;
        }

        if (index_array_pos < 0) {
            cursor.addRow(new Object[]{5, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }
        final String password = selectionArgs[index_array_pos];

        InputStream backup_input_stream;

        try {
            backup_input_stream = context.getContentResolver().openInputStream(backup_uri);
        } catch (FileNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{5, String.format(context.getString(R.string.file_not_found_text),
                    backup_uri.getLastPathSegment()), sw.toString(), null, null});
            return cursor;
        }

        byte[] buffer = new byte[4096];
        DigestInputStream digest_backup_input_stream;
        try {
            digest_backup_input_stream = new DigestInputStream(backup_input_stream, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{7, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return cursor;
        }

        int len;
        try {
            len = digest_backup_input_stream.read(buffer,0,57);
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{8, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return cursor;
        }

        // A minimum length is needed to check "Zenlelio".
        long bytes_read = len;
        if (len > 2) {
            try {
                String header_string = new String(buffer, 0, 9, StandardCharsets.US_ASCII);
                // The first nine bytes of a backup must spell "Zenlelio". Shorter reads still
                // compare nine buffer bytes, and the length is only checked afterwards.
                if (header_string.compareTo("Zenlelio") != 0) {
                    cursor.addRow(new Object[]{9, String.format(context.getString(R.string.error_file_is_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                    return cursor;
                }

                // The full header is 57 bytes: app name (32) at offset 0, file version (4) at 32,
                // three version ints (12) at 36, version code (4) at 48, db version (4) at 52, and
                // the password flag (1) at 56.
                if (bytes_read < 57) {
                    cursor.addRow(new Object[]{10, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                    return cursor;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{11, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // start digest stream
            int file_data_digest_size = 20;
            byte[] file_data_digest = new byte[file_data_digest_size];
            byte[] calculated_file_data_digest;

            try {
                // Digesting is switched off only while the stored 20-byte digest is read. The
                // calculated SHA-1 therefore covers the 57 header bytes plus everything after
                // offset 77 (salt, iv and ciphertext), but not the stored digest itself.
                digest_backup_input_stream.on(false);
                bytes_read += digest_backup_input_stream.read(file_data_digest);
                // Digesting must be back on before the rest is read, or salt, iv and ciphertext
                // would be left out and the comparison below would always fail.
                digest_backup_input_stream.on(true);
                // The loop stops as soon as available() reports 0, so the digest covers only what
                // the stream says is ready without blocking. A stream that reports 0 early ends
                // the digest short, and the comparison below then fails.
                while (digest_backup_input_stream.available() > 0) {
                    bytes_read += digest_backup_input_stream.read(buffer);
                }

                // digest() also resets the MessageDigest, so it is called exactly once here.
                calculated_file_data_digest = digest_backup_input_stream.getMessageDigest().digest();

                String log_string = "file_data_digest:            " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false);
                Log.d(TAG, log_string);

                log_string = "calculated_file_data_digest: " + ByteUtils.byteArrayToHexString(calculated_file_data_digest, " ", false);
                Log.d(TAG, log_string);

                digest_backup_input_stream.close();
            } catch (Exception e) {

                // too short to be a backup file
                if (bytes_read < 125) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    cursor.addRow(new Object[]{13, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), sw.toString(), null, null});
                    return cursor;
                } else {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    cursor.addRow(new Object[]{14, context.getString(R.string.error_on_load_backup_text),
                            sw.toString(), null, null});
                    return cursor;
                }
            }

            // a minimum size is needed so that the following logic can check the length in each step
            if (bytes_read < 125) {
                cursor.addRow(new Object[]{15, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                        backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                return cursor;
            }

            // SHA-1 always yields 20 bytes, so this guards only the byte loop below against an
            // index past the end.
            if (calculated_file_data_digest.length < file_data_digest_size) {
                cursor.addRow(new Object[]{16, context.getString(R.string.error_on_load_backup_text),
                        null, null, null});
                return cursor;
            }

            for (int i = 0; i < file_data_digest_size; i++) {
                if (file_data_digest[i] != calculated_file_data_digest[i]) {
                    cursor.addRow(new Object[]{17, String.format(context.getString(R.string.error_backup_file_is_corrupt_text),
                            backup_uri.getLastPathSegment()), null, null, null});
                    return cursor;
                }
            }
            // end digest stream

            // Start to really read it now: the file is opened again and read from the start.
            InputStream is;
            try {
                is = Objects.requireNonNull(context.getContentResolver().openInputStream(backup_uri));

                // read header (57), file digest (20), salt (32), iv (16)
                is.read(buffer, 0, 125);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{19, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // Unpacking the app_version.
            int file_version = 0;
            String app_name = "";

            try {
                String log_string = "buffer = " + ByteUtils.byteArrayToHexString(buffer, " ", false);
                Log.d(TAG, log_string);
                // The name field is 32 ASCII bytes and may carry padding. It is only used for the
                // error text below, after splitting on spaces.
                app_name = new String(buffer,0, 32, StandardCharsets.US_ASCII);

                file_version = ByteUtils.toInt(buffer, 32);
                log_string = "file_version = " + file_version;
                Log.d(TAG, log_string);

                int app_version_major;
                int app_version_minor;
                int app_version_release;
                byte[] buffer_embedded = new byte[4];
                // The three version ints sit back to back at offsets 36, 40 and 44, four bytes
                // each. For example, bytes at 36..47 decode to major, minor and release in that
                // order.
                ByteArrayInputStream extracted_buffer_stream = new ByteArrayInputStream(buffer, 36, 3 * 4);

                int i = 0;
                int[] version = new int[3];
                while (i < 3) {
                    extracted_buffer_stream.read(buffer_embedded);
                    version[i] = ByteUtils.toInt(buffer_embedded, 0);
                    i++;
                }

                app_version_major = version[0];
                app_version_minor = version[1];
                app_version_release = version[2];

                extracted_buffer_stream.close();
                log_string = String.format(Locale.ENGLISH, "app version = %d.%d.%d", app_version_major, app_version_minor, app_version_release);
                Log.d(TAG, log_string);

                int app_version_code = ByteUtils.toInt(buffer, 48);
                log_string = "app version code = " + app_version_code;
                Log.d(TAG, log_string);

                int db_version = ByteUtils.toInt(buffer, 52);
                log_string = "db_version = " + db_version;
                Log.d(TAG, log_string);

                // A backup made by a newer app version or with a newer database cannot be loaded.
                if (file_version > 1 || db_version > 71) {
                    // The stream is closed only on this error path. Other returns from this block
                    // leave it open.
                    is.close();
                    // Splitting on spaces and joining with single spaces collapses the padding. A
                    // trailing space is always left, which is why the comparison below is against
                    // "App " with a space.
                    StringTokenizer tokens = new StringTokenizer(app_name, " ", false);
                    StringBuilder result = new StringBuilder();
                    while (tokens.hasMoreTokens()) {
                        result.append(tokens.nextToken());
                        result.append(" ");
                    }
                    // A bare "App" name is blanked so that the message shows no name part.
                    if (result.toString().equals("App ")) {
                        result = new StringBuilder();
                    }
                    // getPackageInfo can throw NameNotFoundException, which the surrounding catch
                    // reports as code 19.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    cursor.addRow(new Object[]{18, String.format(context.getString(R.string.error_backup_is_newer_as_current_engine_text),
                            context.getString(R.string.app_name), result.toString(),
                            app_version_major, app_version_minor, app_version_release, pInfo.versionName),
                            null, null, null});
                    return cursor;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{19, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // check if password is necessary
            if (((buffer[56] > 0) && (password == null || password.length() == 0))) {
                cursor.addRow(new Object[]{20, context.getString(R.string.error_backup_need_password_text),
                        null, null, null});
                return cursor;
            }

            // create temp files
            File temp_zip_file; // it will be deleted later
            try {
                // The temp file is created in the no-backup directory. Every path after decrypting
                // deletes it or leaves deletion to the unzip step's caller here.
                temp_zip_file = File.createTempFile("dat", null, context.getNoBackupFilesDir());
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{21, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // Decrypt the rest of the reopened stream into the temporary zip file.
            int return_code = this.decrypt_files(context, buffer, is,
                    temp_zip_file, password, 22, cursor);
            try {
                is.close();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{38, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }
            // The stream is closed before the return code is checked, so it is released on both
            // success and failure of the decryption.
            if (return_code != 0) {
                return cursor;
            }

            // buffer is reused as a scratch area here. Its header content is no longer needed
            // after decrypt_files has copied out salt and iv.
            return_code = this.unzip_files(context, buffer, temp_zip_file, 39, cursor);

            // The temp zip is deleted regardless of the unzip result. A failed delete is only
            // logged.
            if (!temp_zip_file.delete()) {
                Log.d(TAG, "temp_zipped_file could not be deleted.");
            }
            if (return_code != 0) {
                return cursor;
            }
            // do some post processing
            SQLiteDatabase db = this.database.getWritableDatabase();
            ContentValues values = new ContentValues();
            // After a restore, every row of lock_hw_info_request is flagged, since a null
            // where-clause updates all rows.
            values.put("need_extra_request", true);
            int updated_rows = db.update("lock_hw_info_request", values, null, null);
            String log_string = "LockHwInfoRequestTable: updated info_need_update = true " + updated_rows + " rows.";
            Log.d(TAG, log_string);

            cursor.addRow(new Object[]{0, context.getString(R.string.load_backup_successful_text),
                    null, null, null});

            return cursor;
        }

        // file too short to hold the header
        cursor.addRow(new Object[]{12, String.format(context.getString(R.string.error_file_is_not_slx_backup_text),
                backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});

        return cursor;
    }

    // Decrypts the rest of the backup stream into temp_zip_file and checks its SHA-1 digest.
    // Returns 0 on success; otherwise an error row (codes from start_err on) is added to the cursor and 1 is returned.
    // A wrong password is reported with its own message.
    private int decrypt_files(Context context, byte[] buffer, InputStream backup_input_stream,
                               File temp_zip_file, String password, int start_err, MatrixCursor cursor) {
        String pass_phrase;
        if (password == null || password.length() == 0) {
            // An empty or null password falls back to a built-in resource phrase, so files written
            // without a user password still decrypt with a key.
            pass_phrase = context.getString(R.string.default_backup_password);
        } else {
            pass_phrase = password;
        }

        byte[] salt = new byte[32];
        // The salt is taken from offsets 77..108 of the 125-byte prefix, right after the 57 header
        // bytes and the 20 file digest bytes.
        System.arraycopy(buffer, 77, salt, 0, 32);

        String log_string = "salt = " + ByteUtils.byteArrayToHexString(salt, " ", false);
        Log.d(TAG, log_string);
        byte[] key;
        SecretKeyFactory secret_key_factory;
        // The iteration count, key length and PBKDF2-HMAC-SHA1 must match what the backup writer
        // used, or every key is wrong and decryption fails as if the password were wrong.
        int iteration_count = 9892;
        int key_length = 256;
        // 256 bits gives a 32-byte key, which selects AES-256.
        PBEKeySpec pbe_key_spec = new PBEKeySpec(pass_phrase.toCharArray(), salt, iteration_count, key_length);
        try {
            secret_key_factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        try {
            key = secret_key_factory.generateSecret(pbe_key_spec).getEncoded();
        } catch (InvalidKeySpecException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 1, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 2, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        } catch (NoSuchPaddingException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 3, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        final byte[] iv = new byte[16];
        // The iv occupies offsets 109..124, the last 16 bytes of the prefix that was read.
        System.arraycopy(buffer, 109, iv, 0, 16);
        log_string = "iv = " + ByteUtils.byteArrayToHexString(iv, " ", false);
        Log.d(TAG, log_string);

        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key_spec, iv_spec);
        } catch (InvalidAlgorithmParameterException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 4, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        } catch (InvalidKeyException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 5, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        CipherInputStream cipher_input_stream = new CipherInputStream(backup_input_stream, cipher);

        // start digest stream
        // the first 20 decrypted bytes hold the SHA-1 digest of the zip data
        int zip_digest_size = 20;
        byte[] zip_digest = new byte[zip_digest_size];

        try {
            // A single read may return fewer than 20 bytes even when more follow. A short read is
            // treated as an error, not retried.
            int i = cipher_input_stream.read(zip_digest);
            if (i < zip_digest_size) {
                cursor.addRow(new Object[]{start_err + 7, context.getString(R.string.error_on_load_backup_text),
                        null, null, null});
                return 1;
            }
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 6, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        DigestInputStream digest_cipher_input_stream;
        try {
            digest_cipher_input_stream = new DigestInputStream(cipher_input_stream, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 8, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        FileOutputStream temp_zip_file_output_stream;
        try {
            temp_zip_file_output_stream = new FileOutputStream(temp_zip_file);
        } catch (FileNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 9, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        try {
            int len;
            // The loop ends on -1 at end of stream. A read of 0 would also end it early.
            while ((len = digest_cipher_input_stream.read(buffer)) > 0) {
                temp_zip_file_output_stream.write(buffer, 0, len);
            }
        } catch (IOException e) {

            // When the final padding check fails, CipherInputStream reports it as an IOException
            // whose cause message ends in "bad decrypt" or "BAD_DECRYPT", depending on the
            // provider. That case is shown as a wrong password without a trace.
            Throwable cause = e.getCause();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            String return_message = context.getString(R.string.error_on_load_backup_text);
            // a padding error on decrypt means a wrong password
            if (cause != null && cause.getMessage() != null && (cause.getMessage().endsWith("bad decrypt") || cause.getMessage().endsWith("BAD_DECRYPT"))) {
                return_message += "\n\n" + context.getString(R.string.wrong_password);
                // On these error returns the temp file is left behind, and its deletion depends on
                // the caller.
                cursor.addRow(new Object[]{start_err + 10, return_message,
                        null, null, null});
            } else {
                cursor.addRow(new Object[]{start_err + 11, return_message,
                        sw.toString(), null, null});
            }
            return 1;
        }
        try {
            // The cipher stream is closed first so the last decrypted block has passed through the
            // digest before it is computed below.
            digest_cipher_input_stream.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 12, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        try {
            temp_zip_file_output_stream.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 13, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        byte[] calculated_zip_digest;
        calculated_zip_digest = digest_cipher_input_stream.getMessageDigest().digest();
        if (calculated_zip_digest.length < zip_digest_size) {
            if (!temp_zip_file.delete()) {
                Log.w(TAG, "temp_zip_file could not be deleted.");
            }
            cursor.addRow(new Object[]{start_err + 14, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return 1;
        }

        log_string = "zipfile_data_digest:            " + ByteUtils.byteArrayToHexString(zip_digest, " ", false);
        Log.d(TAG, log_string);

        log_string = "calculated_zipfile_data_digest: " + ByteUtils.byteArrayToHexString(calculated_zip_digest, " ", false);
        Log.d(TAG, log_string);

        for (int i = 0; i < zip_digest_size; i++) {
            // A mismatch is reported as a wrong password. A wrong key that happens to pass the
            // padding check produces random bytes, so the digest is how such a case is caught.
            if (zip_digest[i] != calculated_zip_digest[i]) {
                if (!temp_zip_file.delete()) {
                    Log.w(TAG, "temp_zip_file could not be deleted.");
                }
                cursor.addRow(new Object[]{start_err+15,
                                            context.getString(R.string.wrong_password),
                                            null, null, null});
                return 1;
            }
        }
        // end digest stream
        return 0;
    }
}
