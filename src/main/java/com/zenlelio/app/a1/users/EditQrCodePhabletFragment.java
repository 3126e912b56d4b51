/*
 * Shows, creates and shares a QR code that carries a user's phablet key pair and certificate for
 * one mandant. newInstance sets the ids. onCreate then either loads the user's medium, keys and
 * certificate from the content provider or restores them from the saved bundle. onViewCreated
 * generates a fresh key pair and certificate when no complete stored type-6 medium exists, and
 * view_qr_code packs the fields as JSON behind a fixed header and draws them into a bitmap. OK and
 * Share store a newly generated medium through insert_phablet, which first deletes the user's
 * current medium; Share also writes the bitmap to the cache and sends it with an ACTION_SEND
 * intent. The instance fields are the shared state between these steps.
 */
package com.zenlelio.app.a1.users;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Keeps all medium data in plain fields: newInstance fills the four inputs, and the rest come from
 * the provider, from generate_medium or from the saved bundle.
 */
public class EditQrCodePhabletFragment extends Fragment {
    private static final String TAG = "EditQrCodePhabletFragment";

    /**
     * Sets the inputs directly on the new instance; is_new true forces a fresh key pair and
     * certificate in onViewCreated even when a stored medium exists.
     */
    public static EditQrCodePhabletFragment newInstance(String title, long mandant_id, long user_id, boolean is_new) {
        EditQrCodePhabletFragment fragment = new EditQrCodePhabletFragment();
        fragment.title = title;
        fragment.mandant_id = mandant_id;
        fragment.user_id = user_id;
        fragment.is_new = is_new;
        return fragment;
    }

    /**
     * Bundle keys used by onSaveInstanceState and by the restore branch of onCreate; each one
     * pairs with the field declared right after it.
     */
    private static final String ARG_TITLE = "title";
    private String title;
    private static final String ARG_MANDANT_ID = "mandant_id";
    private long mandant_id;
    private static final String ARG_USER_ID = "user_id";
    private long user_id;
    private static final String ARG_IS_NEW = "is_new";
    private boolean is_new;
    private static final String ARG_USERNAME = "username";
    private String username;
    private static final String ARG_MEDIUM_ID = "medium_id";
    /**
     * Row id of the user's medium; 0 means none, which makes onViewCreated generate a new medium.
     * After a successful insert_phablet it holds the id parsed from the returned Uri.
     */
    private long medium_id;
    private static final String ARG_RANDOM_ID = "random_id";
    /**
     * Value stored in the phablet row's medium_id column and sent as imId in the QR payload;
     * loaded in onCreate or drawn anew in generate_medium.
     */
    private int random_id;
    private static final String ARG_MEDIUM_TYPE = "medium_type";
    /**
     * Type code read from the users row. onCreate and insert_phablet set it to 6 once a private
     * key exists for the medium, and onDeleteKey picks the table to clear from it.
     */
    private int medium_type;
    private static final String ARG_STP_PUB_KEY = "stp_pub_key";
    /**
     * The key and certificate fields hold hex text; generate_medium writes them with a space
     * between bytes, and view_qr_code strips those spaces for the payload.
     */
    private String stp_public_key;
    private static final String ARG_STP_PRV_KEY = "stp_prv_key";
    private String stp_private_key;
    private static final String ARG_CERT_SIGN = "cert_signatur";
    private String cert_signature;
    private static final String ARG_CERT_DATA = "cert_data";
    private String cert_data;

    /**
     * Last image drawn by view_qr_code; it is not saved in the bundle, so it is rebuilt each time
     * the view is created, and Share stops while it is null.
     */
    private Bitmap qr_code_bitmap = null;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes every field except the bitmap, private key included, so a recreated fragment
        // takes the restore branch of onCreate instead of querying the provider again.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        //Save the fragment's state here
        outState.putString(ARG_TITLE, title);
        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_USER_ID, user_id);
        outState.putBoolean(ARG_IS_NEW, is_new);
        outState.putString(ARG_USERNAME, username);
        outState.putLong(ARG_MEDIUM_ID, medium_id);
        outState.putInt(ARG_RANDOM_ID, random_id);
        outState.putInt(ARG_MEDIUM_TYPE, medium_type);
        outState.putString(ARG_STP_PUB_KEY, stp_public_key);
        outState.putString(ARG_STP_PRV_KEY, stp_private_key);
        outState.putString(ARG_CERT_SIGN, cert_signature);
        outState.putString(ARG_CERT_DATA, cert_data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // A missing or empty bundle means a first start and the fields are loaded from the
        // provider; otherwise the else branch restores what onSaveInstanceState wrote.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            String[] projection_users = {
                    "forename",
                    "name",
                    "medium_id",
                    "medium_type",
            };
            int pos_forename, pos_name, pos_medium_id, pos_medium_type;
            // Only the first users row is read. With a null or empty cursor, username stays null
            // and medium_id and medium_type keep their default 0, so the type-3 lookup below is
            // skipped.
            Uri users_get_url = UriCon.getUsersUri(mandant_id, user_id);
            ContentResolver resolver = requireActivity().getContentResolver();
            Cursor cursor_users = resolver.query(users_get_url, projection_users, null, null, null);
            if (cursor_users != null) {
                if (cursor_users.moveToFirst()) {
                    pos_forename = cursor_users.getColumnIndexOrThrow("forename");
                    pos_name = cursor_users.getColumnIndexOrThrow("name");
                    pos_medium_id = cursor_users.getColumnIndexOrThrow("medium_id");
                    pos_medium_type = cursor_users.getColumnIndexOrThrow("medium_type");

                    // Example: forename "A" and name "B" give username "A B".
                    username = cursor_users.getString(pos_forename);
                    username += " ";
                    username += cursor_users.getString(pos_name);

                    medium_id = cursor_users.getLong(pos_medium_id);
                    medium_type = cursor_users.getInt(pos_medium_type);
                }
                if (!cursor_users.isClosed()) {
                    cursor_users.close();
                }
            }
            // Only a type-3 medium is looked up further: the phablet row supplies random_id, the
            // public key and the certificate, and the QR code table supplies the private key.
            if (medium_type == 3) {
                String[] projection_phablets = {
                        "medium_id",
                        "stp_public_key",
                        "cert_signatur",
                        "cert_data",
                };
                int pos_rnd_id, pos_stp_pub_key, pos_cert_signatur, pos_cert_data;
                Uri users_phablet_get_url = UriCon.getUsersPhabletUri(mandant_id, user_id);
                Cursor cursor_phablets = requireContext().getContentResolver().query(users_phablet_get_url, projection_phablets, null, null, null);
                if (cursor_phablets != null) {
                    if (cursor_phablets.moveToFirst()) {
                        pos_rnd_id = cursor_phablets.getColumnIndexOrThrow("medium_id");
                        pos_stp_pub_key = cursor_phablets.getColumnIndexOrThrow("stp_public_key");
                        pos_cert_signatur = cursor_phablets.getColumnIndexOrThrow("cert_signatur");
                        pos_cert_data = cursor_phablets.getColumnIndexOrThrow("cert_data");

                        // The phablet table's medium_id column holds the random id, matching what
                        // insert_phablet writes into it.
                        random_id = cursor_phablets.getInt(pos_rnd_id);
                        stp_public_key = cursor_phablets.getString(pos_stp_pub_key);
                        cert_signature = cursor_phablets.getString(pos_cert_signatur);
                        cert_data = cursor_phablets.getString(pos_cert_data);
                    }
                    if (!cursor_phablets.isClosed()) {
                        cursor_phablets.close();
                    }
                }

                String[] projection_qr_code = {"stp_private_key"};
                int pos_stp_prv_key;
                // The private key row is keyed by the users row's medium_id, the same id that
                // insert_phablet uses as _id when storing it.
                Uri qr_cd_get_url = UriCon.getQrCdPhabletsUri(mandant_id, medium_id);
                Cursor cursor_qr_codes = requireContext().getContentResolver().query(qr_cd_get_url, projection_qr_code, null, null, null);
                if (cursor_qr_codes != null) {
                    if (cursor_qr_codes.moveToFirst()) {
                        pos_stp_prv_key = cursor_qr_codes.getColumnIndexOrThrow("stp_private_key");
                        // Finding a private key changes the type from 3 to 6; onViewCreated shows
                        // a stored medium without regenerating only when the type is 6.
                        medium_type = 6;
                        stp_private_key = cursor_qr_codes.getString(pos_stp_prv_key);
                    }
                    if (!cursor_qr_codes.isClosed()) {
                        cursor_qr_codes.close();
                    }
                }
            }
            // Debug summary of the loaded state; the private key is left out of it.
            String s = "mandant_id=" + mandant_id +
                    " user_id=" + user_id + " is_new=" + is_new + " user_name=\"" + username + "\"" +
                    " medium: id=" + medium_id + " type=\"" + KeyType.to_String(getContext(),medium_type) + "\"" +
                    " random_id=" + random_id +
                    " stp_public_key=\"" + stp_public_key + "\"" +
                    " cert_signature=\"" + cert_signature + "\"" +
                    " cert_data=\"" + cert_data + "\"";
            Log.d(TAG, s);
        } else {
            //Restore fragment state
            title = savedInstanceState.getString(ARG_TITLE);
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            is_new = savedInstanceState.getBoolean(ARG_IS_NEW);
            username = savedInstanceState.getString(ARG_USERNAME);
            medium_id = savedInstanceState.getLong(ARG_MEDIUM_ID);
            random_id = savedInstanceState.getInt(ARG_RANDOM_ID);
            medium_type = savedInstanceState.getInt(ARG_MEDIUM_TYPE);
            stp_public_key = savedInstanceState.getString(ARG_STP_PUB_KEY);
            stp_private_key = savedInstanceState.getString(ARG_STP_PRV_KEY);
            cert_signature = savedInstanceState.getString(ARG_CERT_SIGN);
            cert_data = savedInstanceState.getString(ARG_CERT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_qr_code_phablet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // Views are looked up in the activity's hierarchy rather than in view; a null button is
        // tolerated and only logged further down.
        requireActivity().setTitle(title);
        TextView tv_for_username = requireActivity().findViewById(R.id.edit_qr_code_phablet_username);
        final Button ok_button = requireActivity().findViewById(R.id.edit_qr_cd_phablet_ok_button);
        Button cancel_button = requireActivity().findViewById(R.id.edit_qr_cd_phablet_cancel_button);
        Button share_button = requireActivity().findViewById(R.id.edit_qr_cd_phablet_share_button);
        // The qr_code_for string serves as a format pattern, with the username as its argument.
        tv_for_username.setText(String.format(getText(R.string.qr_code_for).toString(), username));
        // Generates when there is no complete stored medium (no id, or type not 6) or when the
        // caller asked for a new one. Otherwise the stored code is only displayed, and OK and
        // Cancel are hidden so that just Share remains.
        if(medium_id == 0 || medium_type != 6 || is_new){
            generate_medium();
        } else {
            if(ok_button != null) {
                ok_button.setVisibility(View.GONE);
            }
            if(cancel_button != null) {
                cancel_button.setVisibility(View.GONE);
            }
        }
        // Runs after generate_medium so the image shows the new keys; if generation stopped early,
        // it shows whatever the fields already held.
        view_qr_code();
        final Button finalCancel_button = cancel_button;
        if(ok_button != null) {
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same test as in onViewCreated: a generated medium that is not yet stored is
                    // inserted first, and a failed insert keeps the screen open so the user can
                    // press again. A stored medium just closes the screen.
                    if((medium_id == 0 || medium_type != 6 || is_new) && !insert_phablet()){
                        return;
                    }
                    try {
                        // requireActivity throws IllegalStateException once the fragment is
                        // detached; it is caught and logged, so a late click does nothing.
                        requireActivity().getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        Log.e(TAG, errors.toString());
                    }
                }
            });
        } else {Log.e(TAG, "onViewCreated() ok_button is null");}
        if(cancel_button != null) {
            // Cancel leaves without storing; a generated medium exists only in the fields and is
            // dropped with the fragment.
            finalCancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        requireActivity().getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        Log.e(TAG, errors.toString());
                    }
                }
            });
        } else {Log.e(TAG, "onViewCreated() cancel_button is null");}
        if(share_button != null) {
            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share stores the medium first, like OK; a further Share only shares it again.
                    if((medium_id == 0 || medium_type != 6 || is_new) && !insert_phablet()){
                        return;
                    }
                    // Once the medium is stored, OK and Cancel are hidden, giving the same layout
                    // that onViewCreated uses for a stored medium.
                    if(ok_button != null) {
                        ok_button.setVisibility(View.GONE);
                    }
                    if(finalCancel_button != null) {
                        finalCancel_button.setVisibility(View.GONE);
                    }
                    if(qr_code_bitmap == null){
                        Log.e(TAG, "onViewCreated() qr_codebitmap is null");
                        return;
                    }
                    // The image goes to a file first because the intent passes a content Uri, not
                    // the bitmap itself.
                    Uri image_uri = saveImage(qr_code_bitmap);
                    if(image_uri == null){
                        Log.e(TAG, "onViewCreated() saveImage returns null -> abort share");
                        return;
                    }
                    shareImageUri(image_uri);
                }
            });
        } else {Log.e(TAG, "onViewCreated() share_button is null");}
    }

    /**
     * Writes the bitmap as PNG to a fixed file name in the cache images folder, replacing the
     * previous file, and returns a content Uri from SLFileProvider. It returns null after showing
     * a toast when the folder cannot be made or writing fails.
     */
    private Uri saveImage(Bitmap bitmap) {
        //TODO: vorher alle files in diesem verzeichnis löschen!
        File images_folder = new File(requireContext().getCacheDir(), "images");
        Uri uri = null;
        Log.d(TAG, "saveImage() requireContext().getCacheDir() imagesFolder:" + images_folder + " exists:" + images_folder.exists());
        try {
            // exists() is checked first because mkdirs() returns false when it creates nothing,
            // which would wrongly fail every call after the first.
            if (images_folder.exists() || images_folder.mkdirs()) {
                File fileToShare = new File(images_folder, "qr_code_for_smarti_app.png");
                FileOutputStream stream = new FileOutputStream(fileToShare);
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
                stream.close();
                uri = SLFileProvider.getUriForFile(requireContext(), fileToShare);
            } else {
                Toast.makeText(requireContext(), "Beim Erstellen des Files fürs Teilen ist ein Fehler aufgetretten. (E1)", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.getMessage());
            Toast.makeText(requireContext(), "Beim Erstellen des Files fürs Teilen ist ein Fehler aufgetretten. (E2)", Toast.LENGTH_LONG).show();
        }
        return uri;
    }

    /**
     * The read-grant flag lets the receiving app open the content Uri; startActivity throws
     * ActivityNotFoundException when no app accepts image/png.
     */
    private void shareImageUri(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/png");
        startActivity(intent);
    }

    /**
     * Creates a new key pair, a random id and a signed certificate for the medium, leaving them as
     * hex strings in the fields. It returns early, with a log entry, when the authority keys are
     * missing, the wrapper cannot be built or the certificate call fails.
     */
    private void generate_medium(){
        int idrw_status;
        byte[] authority_public_key = new byte[32];
        byte[] authority_private_key = new byte[32];
        // Fills both 32-byte arrays in place; 0 signals any failure, so a mandant whose uid is 0
        // can never generate.
        long mandant_uid = get_authority_keys(authority_public_key, authority_private_key);
        if(mandant_uid == 0){
            Log.e(TAG, "generate_medium() mandant_uid is 0 -> abort generate.");
            return;
        }

        // The same 32 random bytes seed the wrapper and are passed again as the seed of key
        // generation.
        byte[] random = new byte[32];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(random);

        StpCwrapper wrapper;
        try {
            wrapper = new StpCwrapper(random);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, errors.toString());
            return;
        }
        byte[] stp_private_key = new byte[32];
        byte[] stp_public_key = new byte[32];
        this.stp_private_key = ByteUtils.byteArrayToHexString(stp_private_key, null, false);
        this.stp_public_key = ByteUtils.byteArrayToHexString(stp_public_key, null, false);
        Log.d(TAG, "stp_private_key = " + this.stp_private_key);
        Log.d(TAG, "stp_public_key = " + this.stp_public_key);
        // Fills both 32-byte arrays; only afterwards are they turned into space-separated hex,
        // replacing the strings set just above.
        wrapper.stpw_key_generate(random, 32, stp_private_key, stp_public_key);
        this.stp_public_key = ByteUtils.byteArrayToHexString(stp_public_key, " ", false);
        Log.d(TAG, "stp_public_key = " + this.stp_public_key);
        this.stp_private_key = ByteUtils.byteArrayToHexString(stp_private_key, " ", false);

        // The mandant uid as 8 bytes forms the rig id; view_qr_code does the same conversion to
        // build rigId.
        byte[] rig_id = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);


        byte[] imcert_signature = new byte[64];
        byte[] imcert_data = new byte[1024];
        // imcert_len goes in holding the buffer size 1024 and is read back afterwards as the
        // certificate length.
        int[] imcert_len = new int[1];
        imcert_len[0] = imcert_data.length;
        // A new random id is fetched before the certificate call, passed to it twice, and later
        // stored by insert_phablet.
        random_id = Medium.get_new_phablet_random_id(mandant_id, requireContext(), TAG);

        idrw_status = wrapper.idrw_device_end_generate(authority_private_key, authority_public_key,
                rig_id, stp_public_key, imcert_signature, imcert_data, imcert_len, 1024, 1,
                SapDeviceType.Type.S_PHONE.getType(), (short) SapDeviceUsage.Usage.IDENT_MEDIUM.getUsage(),
                0, random_id, SapImType.ImType.S_PHONE.get_type(), random_id);
        // Freed before the status check so that both the success path and the failure path release
        // the wrapper.
        wrapper.free();
        // A non-zero status ends here without setting cert_signature or cert_data.
        if (idrw_status != 0) {
            Log.e(TAG, "device_end_generate() returns " + idrw_status);
            return;
        }
        cert_signature = ByteUtils.byteArrayToHexString(imcert_signature, " ", false);
        Log.d(TAG, "signature = " + cert_signature);
        // Only the first imcert_len bytes are kept, e.g. a length of 300 yields a 300-byte array;
        // a length of 0 gives an empty array and the copy is skipped.
        byte[] imcert = new byte[imcert_len[0]];
        if (imcert_len[0] > 0) {
            System.arraycopy(imcert_data, 0, imcert, 0, imcert_len[0]);
        }
        cert_data = ByteUtils.byteArrayToHexString(imcert, " ", false);
        Log.d(TAG, "cert_data = " + cert_data);
    }

    /**
     * Reads the mandant row and parses its public and secret key columns, stored as
     * space-separated hex bytes, into the caller's arrays. It returns the mandant uid, or 0 when
     * the cursor is null or empty or a key column is null or empty.
     */
    private long get_authority_keys(byte[] authority_public_key, byte[] authority_secret_key){
        String[] projection_authority_keys = {
                "mandant_uid",
                "cert_public_key",
                "cert_secret_key",
        };
        int po_pub_key, pos_sec_key, pos_mandant_uid;
        Uri mandant_get_url = UriCon.getMandantsUri(mandant_id);
        Cursor cursor_mandant = requireContext().getContentResolver().query(mandant_get_url, projection_authority_keys, null, null, null);
        if (cursor_mandant != null) {
            long mandant_uid = 0;
            if (cursor_mandant.moveToFirst()) {
                pos_mandant_uid = cursor_mandant.getColumnIndexOrThrow("mandant_uid");
                po_pub_key = cursor_mandant.getColumnIndexOrThrow("cert_public_key");
                pos_sec_key = cursor_mandant.getColumnIndexOrThrow("cert_secret_key");
                mandant_uid = cursor_mandant.getLong(pos_mandant_uid);
                String public_key = cursor_mandant.getString(po_pub_key);
                String secret_key = cursor_mandant.getString(pos_sec_key);
                // Closed as soon as the values are read, because the parsing below can return
                // early or throw.
                cursor_mandant.close();
                if(public_key != null && public_key.length() > 0) {
                    // Reads exactly as many tokens as the array holds: extra tokens are ignored,
                    // and too few make nextToken throw NoSuchElementException. Parsing as short
                    // and then casting keeps the low 8 bits, e.g. "ff" gives 255 and then byte -1,
                    // a value Byte.parseByte would reject.
                    StringTokenizer st = new StringTokenizer(public_key, " ");
                    for (int i = 0; i < authority_public_key.length; i++) {
                        String token = st.nextToken();
                        authority_public_key[i] = (byte) Short.parseShort(token, 16);
                    }
                } else {
                    Log.e(TAG, "authority public key is null");
                    return 0;
                }
                // The public array is already filled when a missing secret key returns 0;
                // generate_medium looks only at the return value.
                if(secret_key != null && secret_key.length() > 0) {
                    StringTokenizer st = new StringTokenizer(secret_key, " ");
                    for (int i = 0; i < authority_secret_key.length; i++) {
                        String token = st.nextToken();
                        authority_secret_key[i] = (byte) Short.parseShort(token, 16);
                    }
                } else {
                    Log.e(TAG, "authority secret key is null");
                    return 0;
                }
            } else {
                cursor_mandant.close();
                Log.e(TAG, "cursor is empty.");
                return 0;
            }
            return mandant_uid;
        } else {
            Log.e(TAG, "cursor is null");
            return 0;
        }
    }

    /**
     * Same mandant lookup as get_authority_keys but for the uid alone, so view_qr_code also works
     * when a stored medium is shown without generation; 0 means a null cursor or no row.
     */
    private long get_mandant_uid(){
        String[] projection_pandant_uid = {
                "mandant_uid",
        };
        int pos_mandant_uid;
        Uri mandant_get_url = UriCon.getMandantsUri(mandant_id);
        Cursor cursor_mandant = requireContext().getContentResolver().query(mandant_get_url, projection_pandant_uid, null, null, null);
        if (cursor_mandant != null) {
            long mandant_uid = 0;
            if (cursor_mandant.moveToFirst()) {
                pos_mandant_uid = cursor_mandant.getColumnIndexOrThrow("mandant_uid");
                mandant_uid = cursor_mandant.getLong(pos_mandant_uid);
                cursor_mandant.close();
            } else {
                cursor_mandant.close();
                Log.e(TAG, "cursor is empty.");
                return 0;
            }
            return mandant_uid;
        } else {
            Log.e(TAG, "cursor is null");
            return 0;
        }
    }

    /**
     * Builds the QR payload from the current fields and draws it into qr_code_bitmap and the image
     * view. It needs only the mandant uid from the provider, so it serves both generated and
     * stored media.
     */
    private void view_qr_code() {
        long mandant_uid = get_mandant_uid();
        if(mandant_uid == 0){
            Log.e(TAG, "view_qr_code() mandant_uid is 0 -> abort view");
            return;
        }
        byte[] rig_id = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);
        // rigId is the 8-byte uid in hex with no separator and the flag set to true.
        String mandant_uid_str = ByteUtils.byteArrayToHexString(rig_id, null, true);

        Map<String, Object> qr_code_s = new HashMap<>();
        qr_code_s.put("cert", cert_data);
        qr_code_s.put("signature", cert_signature);
        qr_code_s.put("publicKey", stp_public_key);
        qr_code_s.put("privateKey", stp_private_key);
        qr_code_s.put("rigId", mandant_uid_str);
        // imId is the int random_id, so Gson writes it as a JSON number while the other entries
        // are strings.
        qr_code_s.put("imId", random_id);

        // Fixed header bytes placed in front of the JSON body in the data buffer.
        byte[] header_bytes = new byte[]{0x18, 0x3D, 0x0F, 0x0D, 0x19, 0x48, (byte) 0xD2, 0x49, 0x0C, 0x48};
        String header_str = ByteUtils.byteArrayToHexString(header_bytes, null, true);
        Log.d(TAG, "head: \"" + header_str + "\"");

        Gson gson = new Gson();
        String s = gson.toJson(qr_code_s);
        // the payload carries the private key, so only its length is logged
        Log.d(TAG, "s1 length = " + s.length());
        // Removing every space also strips the separators inside the hex values, e.g. a public key
        // "0a 1b ..." enters the payload as "0a1b..."; Gson's compact output has no spaces of its
        // own.
        s = s.replace(" ", "");
        Log.d(TAG, "s2 length = " + s.length());

        // US_ASCII gives one byte per character for the hex digits, numbers and JSON punctuation.
        byte[] body_bytes = s.getBytes(StandardCharsets.US_ASCII);

        // fixed-size buffer: 10 header bytes followed by the body, zero padded
        byte[] qr_code_data_bytes = new byte[522];
        // The body must fit in the 512 bytes after the header, or arraycopy throws
        // IndexOutOfBoundsException; the unused tail stays zero and is encoded too.
        System.arraycopy(header_bytes, 0, qr_code_data_bytes, 0, header_bytes.length);
        System.arraycopy(body_bytes, 0, qr_code_data_bytes, header_bytes.length, body_bytes.length);
        // The whole 522-byte buffer becomes one hex string, and that string is the text the QR
        // code encodes.
        String qr_code_data_str = ByteUtils.byteArrayToHexString(qr_code_data_bytes, null, true);

        Log.d(TAG, "data length = " + qr_code_data_str.length());

        ImageView qr_code_view = requireActivity().findViewById(R.id.edit_qr_cd_phablet_qr_cd_image);
        if (qr_code_view == null) {
            Log.e(TAG, "ImageView qr_code not found.");
            return;
        }
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Encodes at 200 by 200 and copies the matrix pixel by pixel into an RGB_565 bitmap.
            // On any exception the error is logged, the view keeps its previous image and
            // qr_code_bitmap keeps its earlier value, possibly null.
            BitMatrix matrix = writer.encode(qr_code_data_str, BarcodeFormat.QR_CODE, 200, 200);
            qr_code_bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    qr_code_bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qr_code_view.setImageBitmap(qr_code_bitmap);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, errors.toString());
        }
    }

    /**
     * Replaces the user's medium with the generated one: it deletes the current medium row,
     * inserts a phablet row with the public key and certificate, then inserts the private key
     * under the new row's id. It returns true only when both inserts return a Uri.
     */
    private boolean insert_phablet(){
        // Runs while medium_type still holds the previous type, so the table of the user's old
        // medium is the one cleared.
        onDeleteKey();
        Boolean NEED_UPDATE_FALSE = false;
        Uri uri;
        ContentValues values_phablets = new ContentValues();
        values_phablets.put("medium_id", random_id); //TODO: validate data
        values_phablets.put("wait_on_android_id", NEED_UPDATE_FALSE);
        values_phablets.put("user_id", user_id);
        values_phablets.put("e_mail", "");
        values_phablets.put("phone_nr", "");
        values_phablets.put("need_update", NEED_UPDATE_FALSE);
        values_phablets.put("ar_sended_on", 0);
        values_phablets.put("encryption_pswd", "");
        values_phablets.put("mandant_ar_sended_on", 0);
        values_phablets.put("mandant_ar_delivered_on", 0);
        values_phablets.put("mandant_ar_response_recived_on", 0);
        values_phablets.put("stp_public_key", stp_public_key);
        values_phablets.put("cert_signatur", cert_signature);
        values_phablets.put("cert_data", cert_data);
        uri = requireContext().getContentResolver().insert(UriCon.getUsersPhabletUri(mandant_id, user_id), values_phablets);
        Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));
        Uri uri2 = null;
        if(uri != null && uri.getLastPathSegment() != null){
            // The new row id is the Uri's last segment; a non-numeric segment makes parseLong
            // throw NumberFormatException.
            medium_id = Long.parseLong(uri.getLastPathSegment());
            // Type 6 and is_new false make a later OK or Share press skip the insert.
            medium_type = 6;
            is_new = false;
            Log.d(TAG, "medium_id=" + medium_id);
            // the private key is stored separately in the QR code phablet table
            ContentValues qr_cd_phablet_content_values = new ContentValues();
            qr_cd_phablet_content_values.put("_id", medium_id);
            qr_cd_phablet_content_values.put("stp_private_key", stp_private_key);
            uri2 = requireContext().getContentResolver().insert(UriCon.getQrCdPhabletsUri(mandant_id, medium_id), qr_cd_phablet_content_values);
            Log.d(TAG, "Uri2=" + (uri2 == null ? "null" : uri2.toString()));
        }
        // When the first insert returns null, medium_id, medium_type and is_new are unchanged, so
        // the next OK or Share runs the whole insert again, delete included.
        return uri != null && uri2 != null;
    }

    /**
     * Deletes the user's current medium through the Uri that matches medium_type. Types 3 and 6
     * both use the phablet Uri, while type 1, type 0 and any other unknown type delete nothing and
     * only log a warning.
     */
    private void onDeleteKey() {
        int deleted = 0;
        switch (medium_type) {
            case 1:
                Log.w(TAG,"Try to delete medium by no medium assigned !");
                break;
            case 2:
                deleted = requireActivity().getContentResolver().delete(UriCon.getUsersMifareUri(mandant_id, user_id), null, null);
                break;
            case 3:
                deleted = requireActivity().getContentResolver().delete(UriCon.getUsersPhabletUri(mandant_id, user_id), null, null);
                break;
            case 4:
                deleted = requireActivity().getContentResolver().delete(UriCon.getUsersCodeUri(mandant_id, user_id), null, null);
                break;
            case 5:
                deleted = requireActivity().getContentResolver().delete(UriCon.getUsersSmartcodeUri(mandant_id, user_id), null, null);
                break;
            case 6:
                deleted = requireActivity().getContentResolver().delete(UriCon.getUsersPhabletUri(mandant_id, user_id), null, null);
                break;
            default:
                Log.w(TAG,"Try to delete unknown medium type !");
        }
        // deleted stays 0 in the cases that skip deletion.
        Log.d(TAG, "deleted items=" + deleted);
    }
}
