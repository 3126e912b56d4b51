/*
 * Drives the admin side's handling of a phone's answer SMS from end to end under Robolectric. Two
 * users get phone keys that wait for an answer, and an answer SMS for each is delivered through
 * the real SMS broadcast path. The test then reads back the stored installation id and public key,
 * the saved app mode and one notification per user. Its last part follows a tap on one
 * notification through the password screen into the admin window, which must in turn start the
 * user view for that user.
 */
package com.zenlelio.app.a1.smartkey;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.smartkey.SmartkeyTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.AppPasswordActivity;
import com.zenlelio.app.a1.I_NotificationIDs;
import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.users.ViewUserActivity;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SmartkeyResponseSmsTest {
    private static final String INSTALL_ID = "00112233445566778899aabbccddeeff00112233445566778899aabbccddee";  // + 2 digits a phone
    private static final String STP_KEY = "0f0e0d0c0b0a09080706050403020100f0e0d0c0b0a090807060504030201000";

    /** A user with a phone key waiting for the phone's answer, as the admin's users screens make them. */
    private static long user_with_phone(ContentResolver cr, long mandant_id, String name, int medium_id, String phone_nr) {
        // The user row is inserted first so its id can go into the phone-key row;
        // wait_on_android_id and need_update leave the key expecting the phone's answer, which the
        // answer SMS later fills in.
        long user_id = insert_user(mandant_id, name, "Eva");
        ContentValues v = new ContentValues();
        v.put("medium_id", medium_id);
        v.put("wait_on_android_id", true);
        v.put("user_id", user_id);
        v.put("need_update", true);
        v.put("phone_nr", phone_nr);
        // The row goes in through the same per-user phablet URI that the assertions later read
        // installation_id and stp_public_key from.
        cr.insert(UriCon.getUsersPhabletUri(mandant_id, user_id), v);
        return user_id;
    }

    /**
     * Builds a command "2" SMS with the mandant uid as hex text and delivers it from sender. The
     * installation id is INSTALL_ID plus random_id % 100 in decimal, so 1510 gives the suffix
     * "10". Callers pass the user's medium id as random_id.
     */
    private static void response_sms(String sender, long mandant_uid, int random_id) throws Exception {
        I_Sms sms = new Sms();
        sms.setMandant_uid(Long.toHexString(mandant_uid));
        sms.setInstallation_id(INSTALL_ID + random_id % 100);
        sms.set_stp_public_key(STP_KEY);
        sms.set_random_id(random_id);
        receive_sms(sender, sms.create("2"));
    }

    /**
     * Looks up the notification tagged with the user id as text and checks that its content intent
     * targets AppPasswordActivity. It returns the user id carried in the sms-response extra, or 0
     * if that extra is missing.
     */
    private static long opened_user(ShadowNotificationManager nm, long user_id) {
        Notification n = nm.getNotification(String.valueOf(user_id), 3);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getLongExtra(app().getString(R.string.sp_mar_sms_response_recived), 0);
    }

    @Test
    public void admins_responses_by_sms_store_the_phones_and_each_notification_opens_its_user_in_the_admin_window() throws Exception {
        ContentResolver cr = resolver();
        long m = insert_mandant("Home");
        // The mandant_uid column holds decimal text; it is turned into hex only when the SMS is
        // built.
        long mandant_uid = Long.parseLong(first(UriCon.getMandantsUri(m), "mandant_uid"));
        long eva = user_with_phone(cr, m, "Berg", 1510, "+4917011111111");
        long tom = user_with_phone(cr, m, "Roth", 1520, "+4917022222222");

        // Each answer comes from the phone number stored on its own user and carries that user's
        // medium id, so each must land in its own row.
        response_sms("+4917011111111", mandant_uid, 1510);
        response_sms("+4917022222222", mandant_uid, 1520);

        // 1510 % 100 is 10, so the first user's row must hold INSTALL_ID followed by "10".
        assertEquals(INSTALL_ID + "10", first(UriCon.getUsersPhabletUri(m, eva), "installation_id"));
        // The key is stored as hex pairs split by single spaces with no trailing space. The regex
        // adds a space after every two characters except the last pair, so "a1b2c3" would become
        // "a1 b2 c3".
        assertEquals(STP_KEY.replaceAll("(..)(?!$)", "$1 "), first(UriCon.getUsersPhabletUri(m, tom), "stp_public_key"));
        // Receiving an answer also leaves the admin mode recorded as the last app mode.
        assertEquals(app().getString(R.string.app_modus_admin), prefs()
                .getString(app().getString(R.string.sp_last_app_modus), null));

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The notifications are posted on this channel, which has to exist before anything can be
        // posted to it.
        assertNotNull(manager.getNotificationChannel(I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID));
        ShadowNotificationManager nm = shadowOf(manager);
        // Each user has its own notification carrying its own id, so the second answer did not
        // replace the first one's notification.
        assertEquals(eva, opened_user(nm, eva));
        assertEquals(tom, opened_user(nm, tom));

        // tapping Tom's notification (the admin had this mandant open a moment ago) opens Tom in the admin window
        prefs().edit()
                .putLong(app().getString(R.string.sp_app_last_seen_on), System.currentTimeMillis())
                .putLong(app().getString(R.string.sp_last_admin_mandant_id), m).apply();
        // The saved intent is exactly what the notification would fire, so it is used as is to
        // launch the password screen.
        Intent tap = shadowOf(nm.getNotification(String.valueOf(tom), 3).contentIntent).getSavedIntent();
        AppPasswordActivity password = Robolectric.buildActivity(AppPasswordActivity.class, tap).setup().get();
        // No password is typed here; the password screen's next started activity must already be
        // the admin window.
        Intent main = shadowOf(password).getNextStartedActivity();
        assertEquals(AdminMainActivity.class.getName(), main.getComponent().getClassName());
        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class, main).setup().get();
        // idle() lets the admin window's queued work run, and only after that has it started the
        // user view.
        idle();
        Intent view_user = shadowOf(admin).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), view_user.getComponent().getClassName());
        assertEquals(tom, view_user.getLongExtra(ViewUserActivity.ARG_USER_ID, 0));
    }
}
