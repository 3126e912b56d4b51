/*
 * Tests the import of encrypted data files for an external mandant. setUp stores the mandant from
 * an SMS request and reads the phone's install id. From these it builds the payload that data_file
 * encrypts. Successful imports are checked through the stored locks and the mandant's state.
 * Failing imports are checked by their messages and by the absence of any stored locks.
 */
package com.zenlelio.app.a1.smartkey;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.smartkey.SmartkeyTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.InstallIdentity;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStorage.class)
public class SmartkeyDataFileTest {
    private static final long MANDANT_UID = 0x0102030405060708L;
    /**
     * Gson type for a list of strings, used for both the outer and the nested lists.
     */
    private static final Type LIST = new TypeToken<ArrayList<String>>() {}.getType();
    // long runs of 3-byte characters cross the 4 KB steps the import reads in
    private static final String[] LOCK_NAMES = {"Tür " + "€".repeat(3000), "Tor " + "€".repeat(1500)};

    private long xtrn_mandant_id;
    private String payload;

    @Before
    public void setUp() throws Exception {
        resolver();
        // The mandant must exist before a data file for it can be imported; 4242 returns in the
        // payload.
        receive_sms("+491701234567", mar_request(MANDANT_UID, "Home", 4242));
        xtrn_mandant_id = Long.parseLong(first(UriCon.getXtrnMandantsUri(0), "_id"));

        // the phone's installation id, as its response gave it to the admin
        InstallIdentity.make_install_id_file(app());
        // The install id file holds 32 bytes; the payload carries them as hex.
        byte[] install_id = new byte[32];
        try (FileInputStream in = new FileInputStream(new File(app().getFilesDir(), app().getString(R.string.install_id_file_name)))) {
            assertEquals(32, in.read(install_id));
        }

        Gson gson = new Gson();
        ArrayList<String> locks = new ArrayList<>(Arrays.asList("1"));
        for (int i = 0; i < LOCK_NAMES.length; i++) {
            // Each lock is a JSON list nested as a string; for i = 0 its first fields are "100"
            // and "500".
            locks.add(gson.toJson(new ArrayList<>(Arrays.asList("10" + i, "50" + i, LOCK_NAMES[i], "3", "0A0B0C")), LIST));
        }
        String json = gson.toJson(new ArrayList<>(Arrays.asList(String.valueOf(MANDANT_UID), "1",
                ByteUtils.byteArrayToHexString(install_id, null, false), "4242", "5", "0011223344556677",
                "AA BB", "CC DD", "EE FF", gson.toJson(locks, LIST))), LIST);
        // The length is counted in Java chars, so each "€" counts 1 here, though it takes 3 bytes
        // in UTF-8.
        payload = "7;" + json.length() + ";" + json;
    }

    private static String import_file(String name, byte[] content) throws Exception {
        Uri uri = shared_file(name, content);
        return import_picked(R.id.smartkey_actions_read_mandant_access_rights_button, uri);
    }

    @Test
    public void data_file_is_imported_and_its_locks_stored_for_its_mandant() throws Exception {
        assertEquals(app().getString(R.string.email_data_stored_text),
                import_file("rights.slxxd", data_file(PASSWORD, MANDANT_UID, payload)));

        try (Cursor c = app().getContentResolver().query(UriCon.getXtrnLocksUri(xtrn_mandant_id, 0),
                new String[]{"name", "uid"}, null, null, "uid")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(LOCK_NAMES[0], c.getString(0));
            c.moveToNext();
            assertEquals(LOCK_NAMES[1], c.getString(0));
        }
        // The mandant takes the state "5" from the payload.
        assertEquals("5", first(UriCon.getXtrnMandantsUri(xtrn_mandant_id), "lar_state_id"));
    }

    @Test
    public void a_file_whose_stream_tells_no_length_is_read_whole() throws Exception {
        byte[] content = data_file(PASSWORD, MANDANT_UID, payload);
        Uri uri = shared_file("mail.slxxd", content);
        // as a mail app's stream may, it reports nothing available before its end
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        assertEquals(app().getString(R.string.email_data_stored_text),
                import_picked(R.id.smartkey_actions_read_mandant_access_rights_button, uri));
    }

    @Test
    public void wrong_password_and_broken_checksum_are_refused_with_their_message() throws Exception {
        // A different password gives a different key.
        String message = import_file("wrong.slxxd", data_file("another password", MANDANT_UID, payload));
        String text = app().getString(R.string.error_on_process_crypted_access_rights);
        // a wrong key fails the padding (36 or 37, by the crypto provider's message) or, rarely, the zip's digest (41)
        assertTrue(message, message.startsWith(String.format(text, "wrong.slxxd", 36))
                || message.startsWith(String.format(text, "wrong.slxxd", 37))
                || message.startsWith(String.format(text, "wrong.slxxd", 41)));

        byte[] broken = data_file(PASSWORD, MANDANT_UID, payload);
        // One bit of byte 100 is flipped, and the file must be refused as corrupt with 11.
        broken[100] ^= 1;
        assertEquals(String.format(app().getString(R.string.error_on_read_crypted_access_rights_file_is_corrupt), "broken.slxxd", 11),
                import_file("broken.slxxd", broken));

        // Neither refused file leaves a lock row for the mandant.
        assertEquals(0, app().getContentResolver().query(UriCon.getXtrnLocksUri(xtrn_mandant_id, 0), null, null, null, null).getCount());
    }
}
