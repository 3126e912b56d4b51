/*
 * Tests the two main windows, key mode and admin mode. The menu item of each switches to the other
 * and finishes itself, and the mode is stored, so the password gate reopens the same mode after a
 * restart. A refused Bluetooth permission or a refused request to switch Bluetooth on is reported
 * to any attached fragment implementing I_StartServiceCancelable.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.ShellTestUtil.next_started;
import static com.zenlelio.app.a1.TestSupport.prefs;
import static com.zenlelio.app.a1.TestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivitiesTest {

    /** The window the password gate opens on a start within the timeout. */
    private static String opened_after_restart() {
        // Sets last seen to now so the gate skips the password, then returns the class of the
        // window it started; each call takes one started intent.
        prefs().edit().putLong(str(R.string.sp_app_last_seen_on), System.currentTimeMillis()).commit();
        Robolectric.buildActivity(AppPasswordActivity.class).setup();
        return next_started().getComponent().getClassName();
    }

    @Test
    public void the_menu_switches_modes_both_ways_and_the_choice_survives_a_restart() throws Exception {
        // With no mode stored yet, key mode opens, and building it stores key as the last mode.
        assertEquals(SmartkeyMainActivity2.class.getName(), opened_after_restart());
        Activity key = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        assertEquals(str(R.string.app_modus_key), prefs().getString(str(R.string.sp_last_app_modus), null));

        shadowOf(key).clickMenuItem(R.id.action_admin_mode);
        // Taken before opened_after_restart, which takes the next started intent itself; it is
        // kept to build the admin activity from the same intent.
        Intent admin_intent = next_started();
        assertEquals(AdminMainActivity.class.getName(), admin_intent.getComponent().getClassName());
        assertTrue(key.isFinishing());
        assertEquals(AdminMainActivity.class.getName(), opened_after_restart());

        Activity admin = ShellTestUtil.build(admin_intent).get();
        shadowOf(admin).clickMenuItem(R.id.action_key_mode);
        assertEquals(SmartkeyMainActivity2.class.getName(), next_started().getComponent().getClassName());
        assertTrue(admin.isFinishing());
        assertEquals(SmartkeyMainActivity2.class.getName(), opened_after_restart());
    }

    /**
     * Counts the cancel calls it receives; public and static so the fragment manager can create it
     * again with its no-argument constructor.
     */
    public static class WaitingFragment extends Fragment implements AbstractMainActivity.I_StartServiceCancelable {
        int canceled;

        @Override
        public void start_service_canceled() {
            canceled++;
        }
    }

    @Test
    public void a_refused_permission_or_bluetooth_cancels_the_waiting_fragment() {
        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        WaitingFragment waiting = new WaitingFragment();
        // commitNow attaches the fragment at once, so it is already present when a cancel is
        // reported.
        activity.getSupportFragmentManager().beginTransaction().add(waiting, "waiting").commitNow();

        // The permissions are not granted yet, so starting the service first asks for them.
        activity.start_service(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is answered as denied, delivered straight to the activity's
        // result callback.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(1, waiting.canceled);

        // permissions given, Bluetooth off: it asks to switch it on, which the user refuses
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // A disabled adapter makes the next start_service ask to switch Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        activity.start_service(false);
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // RESULT_CANCELED stands for the user refusing, which gives the second cancel.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, waiting.canceled);
    }
}
