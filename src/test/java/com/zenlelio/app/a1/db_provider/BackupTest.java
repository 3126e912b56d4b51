/*
 * Tests backup and restore through the provider. An automatic backup is written by the boot
 * broadcast and its alarm, then restored with the right password, a wrong one or none. They also
 * restore from a stream that reports no available bytes, restore a backup picked from the admin
 * menu across an activity recreation, and refuse a file that is no backup. Each backup test
 * deletes the mandant first, so a successful restore is shown by the mandant and lock rows coming
 * back under the same id.
 */
package com.zenlelio.app.a1.db_provider;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.db_provider.DbTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DbTestSupport.DeviceFdShadow.class)
public class BackupTest {
    /**
     * The application context, for strings, folders and system services.
     */
    private Context ctx;
    /**
     * Resolver after resolver() has registered a new provider instance for this test.
     */
    private ContentResolver cr;
    /**
     * Id of the one mandant "Home", which has the lock "Door".
     */
    private long mandant;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        cr = resolver();
        mandant = insert_mandant(cr, "Home");
        insert_lock(mandant, "Door", 4711);
    }

    /** Boot arms the alarm (StartupAndUpdateReceiver); it fires AutoBackupAlarmReceiver, which writes the backup and its log. */
    private File alarm_backup(String password) throws Exception {
        // Adds an external folder so getExternalMediaDirs has a first entry for the autobackups
        // folder.
        ShadowEnvironment.addExternalDir("external");
        File dir = new File(ctx.getExternalMediaDirs()[0], "autobackups");
        File[] earlier = dir.listFiles();
        // Files left by an earlier run are removed, so exactly one new backup can be counted.
        for (int i = 0; earlier != null && i < earlier.length; i++) earlier[i].delete();
        prefs().edit()
                .putString(ctx.getString(R.string.sp_auto_backup_password), password).commit();
        // The boot broadcast makes StartupAndUpdateReceiver schedule the backup alarm.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm at once, instead of waiting for its time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        File[] backups = dir.listFiles((d, name) -> name.endsWith(".slxxb"));
        assertEquals(1, backups.length);
        // The log shares the backup's name, with the extension txt, and must end with the success
        // text.
        File log = new File(dir, backups[0].getName().replace("slxxb", "txt"));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .endsWith(ctx.getString(R.string.backup_sucessfull_created_text)));
        assertEquals(1, cr.delete(UriCon.getMandantsUri(mandant), null, null));
        // The mandant is gone before the backup is returned, so a restore has something to bring
        // back.
        assertEquals(0, count(UriCon.getMandantsUri(0)));
        return backups[0];
    }

    private void assert_restored(File backup, String password) {
        // Result code "0" means the load succeeded.
        assertEquals("0", backup(cr, UriCon.getBackupLoadUri(), backup, password)[0]);
        assertEquals("Home", first(UriCon.getMandantsUri(mandant), "name"));
        assertEquals("Door", first(UriCon.getLocksUri(mandant, 0), "name"));
    }

    @Test
    public void backup_with_password_is_restored_only_with_it() throws Exception {
        File backup = alarm_backup("secret");
        // An empty password for a password-protected backup gives code "20".
        assertEquals("20", backup(cr, UriCon.getBackupLoadUri(), backup, "")[0]);
        // A wrong password gives a message ending with the wrong-password text, and nothing is
        // restored.
        assertTrue(backup(cr, UriCon.getBackupLoadUri(), backup, "guess")[1].endsWith(ctx.getString(R.string.wrong_password)));
        assertEquals(0, count(UriCon.getMandantsUri(0)));
        assert_restored(backup, "secret");
    }

    @Test
    public void backup_without_password_is_restored_with_the_default_one() throws Exception {
        assert_restored(alarm_backup(""), "");
    }

    @Test
    public void a_backup_whose_stream_tells_no_length_is_restored() throws Exception {
        File backup = alarm_backup("");
        byte[] content = Files.readAllBytes(backup.toPath());
        // as a picked document's stream may, it reports nothing available before its end
        shadowOf(cr).registerInputStreamSupplier(Uri.parse(backup.toURI().toString()), () -> new ByteArrayInputStream(content) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        assert_restored(backup, "");
    }

    /** The window is recreated (e.g. turned) while the password dialog is open. */
    @Test
    public void restore_item_of_the_admin_menu_loads_a_picked_backup_with_its_password_after_a_turn() {
        File backup = new File(ctx.getFilesDir(), "picked.slxxb");
        // The backup is written directly through the create URI with the password "pw".
        assertEquals("0", backup(cr, UriCon.getBackupCreateUri(), backup, "pw")[0]);
        cr.delete(UriCon.getMandantsUri(mandant), null, null);
        ActivityController<AdminMainActivity> controller = Robolectric.buildActivity(AdminMainActivity.class).setup();
        AdminMainActivity activity = controller.get();
        // Starting the admin window schedules the backup alarm.
        assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        shadowOf(activity).clickMenuItem(R.id.action_load_backup);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the picker with the file's URI, which opens the password dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        type(dialog(activity, "load_backup_password"), R.id.backup_password, "pw");
        // Recreation rebuilds the activity, and the dialog is looked up again in the new one with
        // the typed password.
        activity = controller.recreate().get();
        press(dialog(activity, "load_backup_password"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.load_backup_successful_text), last_message());
        assertEquals("Home", first(UriCon.getMandantsUri(mandant), "name"));
    }

    @Test
    public void a_file_that_is_no_backup_is_refused() throws Exception {
        File other = new File(ctx.getFilesDir(), "notes.slxxb");
        try (FileOutputStream out = new FileOutputStream(other)) {
            // A file of 200 zero bytes has the backup's extension but not its content.
            out.write(new byte[200]);
        }
        String[] result = backup(cr, UriCon.getBackupLoadUri(), other, "");
        // Code "9" comes with a message naming the file and the app.
        assertEquals("9", result[0]);
        assertEquals(String.format(ctx.getString(R.string.error_file_is_not_slx_backup_text), "notes.slxxb",
                ctx.getString(R.string.app_name)), result[1]);
        // The refused load leaves the existing mandant in place.
        assertEquals(1, count(UriCon.getMandantsUri(0)));
    }
}
