/*
 * Tests the phone-key paths of the user view: choosing a key type in the medium dialog, then
 * sharing either a QR-code PNG or a Base64 permission file, and later the encrypted access-rights
 * file. Each share is checked through the ACTION_SEND intent the screen starts, and its content
 * URI is read back through the resolver. Stored rows are read with first() over the provider URIs.
 * root_keys writes the mandant's certificate keys from the native StpCwrapper, and the certificate
 * check verifies what the screen produced against them.
 */
package com.zenlelio.app.a1.users;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.users.UsersTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStorage.class)
public class PhoneKeyTest {
    private ContentResolver cr;
    private long m, u;
    private ViewUserActivity activity;

    @Before
    public void setUp() {
        cr = resolver();
        m = insert_mandant("Home");
        u = insert_user(m, "Smith", "Anna");
    }

    private void new_medium(int type_item) {
        // Each call builds a fresh view of the user and replaces the activity field; the item
        // index picks the key type in the select_key_type list, 4 in the QR-code test and 3 in the
        // permission-file test.
        activity = view_user(m, u).get();
        activity.findViewById(R.id.medium_panel).performClick();
        shadowOf(dialog(activity, "select_key_type").getListView()).performItemClick(type_item);
        idle();
    }

    /** The share the screen started: its type and the bytes behind its content URI. */
    private byte[] shared(String type) throws Exception {
        // Takes the next activity started for result, so every call uses up one share and two
        // shares in a row need two calls.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        // The receiving app can read the content URI only when this grant flag is set.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenlelio.app.a1.fileprovider", uri.getAuthority());
        assertEquals(type, cr.getType(uri));
        try (InputStream in = cr.openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The mandant's certificate keys as the mandant dialog makes them; returns the public one. */
    private byte[] root_keys() throws Exception {
        byte[] secret = new byte[32], pub = new byte[32];
        StpCwrapper wrapper = new StpCwrapper(new byte[32]);
        // idrw_root_generate fills the 32-byte secret and public buffers and returns 0 on success;
        // the wrapper is freed right after because it is not used again.
        assertEquals(0, wrapper.idrw_root_generate(1, secret, pub));
        wrapper.free();
        ContentValues v = new ContentValues();
        // Both keys are stored as space-separated hex, the form that hex() below reads back.
        v.put("cert_public_key", ByteUtils.byteArrayToHexString(pub, " ", false));
        v.put("cert_secret_key", ByteUtils.byteArrayToHexString(secret, " ", false));
        cr.update(UriCon.getMandantsUri(m), v, null, null);
        return pub;
    }

    private static byte[] hex(String s) {
        // Drops the spaces from stored hex text before parsing, so "0a 1b" becomes the bytes 0x0a,
        // 0x1b.
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    @Test
    public void qr_code_phone_key_is_shown_and_shared_as_png_and_stored_once() throws Exception {
        // The root keys are written before the key is made, so its certificate can be checked
        // against root further down.
        byte[] root = root_keys();
        new_medium(4);
        ImageView qr = activity.findViewById(R.id.edit_qr_cd_phablet_qr_cd_image);
        // The QR image is drawn 200 pixels wide.
        assertEquals(200, qr.getDrawable().getIntrinsicWidth());
        activity.findViewById(R.id.edit_qr_cd_phablet_share_button).performClick();
        idle();
        byte[] png = shared("image/png");
        // Every PNG file starts with 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Uri phablet = UriCon.getUsersPhabletUri(m, u);
        String id = first(phablet, "_id");
        // The QR-code row keyed by the phablet row's id holds the phone's private key.
        assertNotNull(first(UriCon.getQrCdPhabletsUri(m, Long.parseLong(id)), "stp_private_key"));
        // the certificate the stand-in made binds the phone key to the mandant's root key
        int im_id = Integer.parseInt(first(phablet, "medium_id"));
        byte[] cert = hex(first(phablet, "cert_data"));
        // The check gets root, the mandant uid as 8 bytes, the stored public key, signature and
        // certificate data, the phone device type, the identification usage and the medium id; 0
        // means it passed.
        assertEquals(0, new StpCwrapper(new byte[32]).idrw_device_end_cert_check(root,
                ByteUtils.longToBytes(Long.parseLong(first(UriCon.getMandantsUri(m), "mandant_uid")), new byte[8], 0),
                hex(first(phablet, "stp_public_key")), hex(first(phablet, "cert_signatur")), cert, cert.length, 1,
                SapDeviceType.Type.S_PHONE.getType(), (short) SapDeviceUsage.Usage.IDENT_MEDIUM.getUsage(), 0, im_id,
                SapImType.ImType.S_PHONE.get_type(), im_id));

        // a second Share shares the same key again and makes no new rows
        activity.findViewById(R.id.edit_qr_cd_phablet_share_button).performClick();
        idle();
        assertArrayEquals(png, shared("image/png"));
        assertEquals(id, first(phablet, "_id"));
    }

    @Test
    public void permission_file_then_after_the_answer_the_encrypted_access_rights_are_shared() throws Exception {
        // Item 3 chooses the key that goes out as a permission file.
        new_medium(3);
        activity.findViewById(R.id.send_mandant_access_permission_button).performClick();
        idle();
        // The shared file is Base64 text without padding; decoded, it must contain the mandant
        // name and the encryption password the screen just stored.
        String permission = new String(Base64.decode(shared(activity.getString(R.string.mandant_access_permission_file_mime)),
                Base64.NO_PADDING), StandardCharsets.UTF_8);
        String phablet = first(UriCon.getUsersPhabletUri(m, u), "_id");
        String password = first(UriCon.getUsersPhabletUri(m, u), "encryption_pswd");
        assertTrue(permission, permission.contains("Home") && permission.contains(password));
        // The user's medium_id column points at the phablet row's _id.
        assertEquals(phablet, first(UriCon.getUsersUri(m, u), "medium_id"));

        // a second press sends the same phone key again
        activity.findViewById(R.id.send_mandant_access_permission_button).performClick();
        idle();
        assertEquals(permission, new String(Base64.decode(shared(activity.getString(R.string.mandant_access_permission_file_mime)),
                Base64.NO_PADDING), StandardCharsets.UTF_8));
        assertEquals(phablet, first(UriCon.getUsersPhabletUri(m, u), "_id"));

        activity.findViewById(R.id.send_access_rights_button).performClick();
        assertEquals(activity.getString(R.string.send_ar_impossible_becose_of_no_response_on_mandant_rights_text), last_message());

        // the mandant's certificate keys as the mandant dialog makes them, the phone's answer as
        // the SMS receiver stores it
        root_keys();
        byte[] phone = new byte[32];
        StpCwrapper wrapper = new StpCwrapper(new byte[32]);
        // stpw_key_generate fills phone with a 32-byte public key, stored as space-separated hex.
        wrapper.stpw_key_generate(new byte[32], 32, new byte[32], phone);
        wrapper.free();
        ContentValues v = new ContentValues();
        v.put("installation_id", "0123456789abcdef");
        v.put("stp_public_key", ByteUtils.byteArrayToHexString(phone, " ", false));
        cr.update(UriCon.getUsersPhabletUri(m, u), v, null, null);
        // an initialised lock (its uid) the user may open, granted as the user view's permissions dialog does
        long lock = insert_lock(m, "Door", 4711);
        v.clear();
        v.put("uid", 815);
        cr.update(UriCon.getLocksUri(m, lock), v, null, null);
        v.clear();
        v.put("user_id", u);
        v.put("lock_id", lock);
        // This permission row links the user to the lock, so the lock gets a transfer for the data
        // file to carry.
        cr.insert(UriCon.getUserLocksPermissionsUri(m, u), v);
        activity.findViewById(R.id.send_access_rights_button).performClick();
        idle();
        byte[] rights = shared(activity.getString(R.string.data_file_mime));
        // SHA-1 of the rest, version 1, the mandant's uid, then salt, IV and the encrypted zip
        assertArrayEquals(Arrays.copyOf(rights, 20), MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(rights, 20, rights.length)));
        // Version 1 must sit at bytes 20..23 and the mandant uid at 24..31; the salt, IV and
        // ciphertext are not checked.
        assertArrayEquals(ByteUtils.intToBytes(1, new byte[4], 0), Arrays.copyOfRange(rights, 20, 24));
        assertArrayEquals(ByteUtils.longToBytes(Long.parseLong(first(UriCon.getMandantsUri(m), "mandant_uid")), new byte[8], 0),
                Arrays.copyOfRange(rights, 24, 32));
        // the data file carries that lock's transfer, with the phone key in it
        String transfer = first(UriCon.getArTransfersUri2(m, lock), "_id");
        assertNotNull(transfer);
        // Exactly one phablet row of that transfer must carry the installation id written above.
        try (Cursor c = cr.query(UriCon.getArTransfersPhabletsUri(m, Long.parseLong(transfer)), null,
                "installation_id=?", new String[]{"0123456789abcdef"}, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
