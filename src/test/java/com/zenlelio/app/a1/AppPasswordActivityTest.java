/*
 * Tests the password gate that comes before the main windows: a first start sets a new password,
 * later starts ask for it, and a start within the timeout goes straight on. The stored password is
 * the Adler-32 checksum of the UTF-8 text, which adler32 recomputes to compare with the
 * preference. The window opened afterwards follows the last app mode preference.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.ShellTestUtil.next_started;
import static com.zenlelio.app.a1.TestSupport.prefs;
import static com.zenlelio.app.a1.TestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

@RunWith(RobolectricTestRunner.class)
public class AppPasswordActivityTest {

    /**
     * Gives the same long value that the gate stores for a password, so the preference can be
     * compared directly.
     */
    private static long adler32(String text) {
        Adler32 adler = new Adler32();
        adler.update(text.getBytes(StandardCharsets.UTF_8));
        return adler.getValue();
    }

    private static Activity start() {
        return Robolectric.buildActivity(AppPasswordActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void first_start_offers_a_new_password_and_refuses_a_mismatch() {
        Activity activity = start();
        assertEquals(str(R.string.get_new_password_text), ((TextView) activity.findViewById(R.id.comment)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.act_app_pswd_password).getVisibility());

        type(activity, R.id.act_app_pswd_new_password, "secret");
        type(activity, R.id.act_app_pswd_confirm_password, "secreT");
        activity.findViewById(R.id.button_ok).performClick();
        // A confirmation differing only in case is refused with a dialog: no window starts, and
        // the password stays unset, so the default 0 is read.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next_started());
        assertEquals(0, prefs().getLong(str(R.string.sp_app_pswd), 0));

        type(activity, R.id.act_app_pswd_confirm_password, "secret");
        activity.findViewById(R.id.button_ok).performClick();
        // Once both fields match, the preference holds adler32("secret").
        assertEquals(adler32("secret"), prefs().getLong(str(R.string.sp_app_pswd), 0));
        // the default mode is the key mode
        assertEquals(SmartkeyMainActivity2.class.getName(), next_started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void later_start_asks_refuses_a_wrong_password_and_opens_the_last_mode() {
        // A stored checksum and admin as the last mode, with no last-seen time, so the gate asks
        // for the existing password.
        prefs().edit().putLong(str(R.string.sp_app_pswd), adler32("secret"))
                .putString(str(R.string.sp_last_app_modus), str(R.string.app_modus_admin)).commit();
        Activity activity = start();
        assertEquals(str(R.string.get_password_text), ((TextView) activity.findViewById(R.id.comment)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.act_app_pswd_new_password).getVisibility());

        type(activity, R.id.act_app_pswd_password, "wrong");
        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next_started());

        type(activity, R.id.act_app_pswd_password, "secret");
        activity.findViewById(R.id.button_ok).performClick();
        Intent main = next_started();
        assertEquals(AdminMainActivity.class.getName(), main.getComponent().getClassName());
        // A correct entry records a last-seen time, which the timeout check of the next test
        // reads.
        assertTrue(prefs().getLong(str(R.string.sp_app_last_seen_on), 0) > 0);
    }

    @Test
    public void within_the_timeout_the_gate_is_skipped() {
        prefs().edit().putLong(str(R.string.sp_app_pswd), adler32("secret"))
                .putLong(str(R.string.sp_app_last_seen_on), System.currentTimeMillis()).commit();
        Activity activity = start();
        assertNotNull(next_started());
        assertTrue(activity.isFinishing());
        // The password field is missing, so the gate's layout was never shown.
        assertNull(activity.findViewById(R.id.act_app_pswd_password));
    }
}
