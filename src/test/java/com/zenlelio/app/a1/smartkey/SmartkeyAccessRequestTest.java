/*
 * Tests how access requests reach the smartkey screens and how the phone answers them. A request
 * that arrives by SMS is stored and listed, and its dialog opens by itself. The response is shared
 * as a file, and a send result of RESULT_OK records the time it was sent. A request file opened
 * from another app passes through SmartkeyActionsActivity and is imported once only. An empty file
 * gets its own error.
 */
package com.zenlelio.app.a1.smartkey;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.smartkey.SmartkeyTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStorage.class)
public class SmartkeyAccessRequestTest {
    private static final long MANDANT_UID = 0x1122334455667788L;

    @Before
    public void setUp() throws Exception {
        resolver();
    }

    /**
     * Drains the looper first, so the list reflects what has been stored.
     */
    private static ListView access_requests(SmartkeyMainActivity2 activity) {
        idle();
        return ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.smartkey_ar_fragment_container)).getListView();
    }

    @Test
    public void request_by_sms_lands_in_the_list_and_the_response_is_shared_as_file() throws Exception {
        receive_sms("+491701234567", mar_request(MANDANT_UID, "Home", 4242));
        // The random id from the request is stored as the phone's own id for that mandant.
        assertEquals("4242", first(UriCon.getXtrnMandantsUri(0), "own_random_id"));

        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        assertEquals(1, access_requests(activity).getCount());

        // the new request opens by itself; its response goes out as a shared file
        SendMarResponseDialog dialog = (SendMarResponseDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("send_mar_response");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The response goes out through a share intent started for a result.
        ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, send.intent.getAction());
        String response = read_base64(send.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        Sms sms = new Sms();
        // isValid must return 10 for the response before it is parsed.
        assertEquals(10, sms.isValid(response));
        sms.set(response);
        assertEquals("2", sms.getCommand());
        // Long.toHexString gives lowercase hex without leading zeros.
        assertEquals(Long.toHexString(MANDANT_UID), sms.getMandant_uid());
        assertEquals(4242, sms.get_random_id());
        assertEquals(64, sms.getInstallation_id().length());
        assertEquals(64, sms.get_stp_public_key().length());

        // A RESULT_OK from the share records when the response was sent.
        shadowOf(activity).receiveResult(send.intent, Activity.RESULT_OK, null);
        assertNotNull(first(UriCon.getXtrnMandantsUri(0), "mar_response_sended_on"));
    }

    @Test
    public void request_file_opened_from_another_app_lands_in_the_list_once() throws Exception {
        Uri uri = shared_file("request.slxxa", base64(mar_request(MANDANT_UID, "Office", 77)));
        // The extra identifies this intent; a window recreated with the same intent must not
        // import again.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.zenlelio.slxxa")
                .putExtra(app().getString(R.string.slxx_file_intent_id_key), 1234L);

        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class, view).setup().get();
        // The main window hands the file on to SmartkeyActionsActivity, which performs the import
        // when it is set up.
        Intent import_intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartkeyActionsActivity.class.getName(), import_intent.getComponent().getClassName());
        Robolectric.buildActivity(SmartkeyActionsActivity.class, import_intent).setup();
        assertEquals("Office", first(UriCon.getXtrnMandantsUri(0), "mandant_name"));
        assertEquals("77", first(UriCon.getXtrnMandantsUri(0), "own_random_id"));

        // the same intent again (the window recreated) imports nothing
        SmartkeyMainActivity2 again = Robolectric.buildActivity(SmartkeyMainActivity2.class, view).setup().get();
        // A second window built from the same intent starts nothing and still lists one request.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, access_requests(again).getCount());

        // the window's menu opens the file actions
        shadowOf(again).clickMenuItem(R.id.action_smartkey_actions);
        assertEquals(SmartkeyActionsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void empty_request_file_is_reported_as_empty() throws Exception {
        Uri uri = shared_file("empty.slxxa", new byte[0]);
        // A file of zero bytes is refused, with its name and 5 in the message.
        assertEquals(String.format(app().getString(R.string.error_on_read_mandant_access_rights_file_is_empty),
                "empty.slxxa", 5), import_picked(R.id.smartkey_actions_read_mandant_rights_button, uri));
    }
}
