package com.zenlelio.app.a1.service;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.service.ServiceTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;

import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.response.SapResponseUpdateFile;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.standin.LockGattServerShadow;
import com.zenlelio.standin.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockGattServerShadow.class)
public class LockSessionTest {
    private SLService service;
    private ContentResolver cr;
    private long mandant_id;
    private long lock_id;
    private final StandInLock lock = new StandInLock();

    @Before
    public void setUp() {
        cr = resolver();
        mandant_id = insert_mandant("M");
        lock_id = insert_lock(mandant_id, "door", 0);
    }

    @After
    public void tearDown() {
        stop_service(service);
    }

    private DeviceInfo lock_to_init() {
        return new DeviceInfo(mandant_id, 0x0102030405060708L, lock_id, 0x1234, 0, "door",
                new SapDeviceType(SapDeviceType.Type.DKC), new SapDeviceUsage(SapDeviceUsage.Usage.ACCESS_UNIT), true);
    }

    private List<Message> run_job(int what, Object obj, Integer... answers) {
        List<Message> got = listen(answers);
        ServiceConnector.send_message(what, obj);
        idle();
        if (service.is_advertising()) {
            lock.connect_to(SLService.getGattServer(), adapter(), "00:11:22:33:44:55");
        } else {
            lock.appear(adapter(), "00:11:22:33:44:55");
        }
        run_session();
        return got;
    }

    /** 20 → the lock gets the init job, 21 and the lock row holds its uid; 11 when the session ends. */
    @Test
    public void init_lock() {
        service = start_service(false);
        List<Message> got = run_job(20, lock_to_init(), 21, 22, 11);
        assertEquals(Arrays.asList(21, 11), whats(got));
        assertTrue(lock.initialised);
        assertEquals(0x1234, lock.device_id);
        assertEquals(0x0102030405060708L, lock.mandant_uid);
        assertNotEquals(0, lock.time_data); // the lock's time request is answered
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1, lock.weekday);
        try (Cursor c = cr.query(UriCon.getLocksUri(mandant_id, lock_id), new String[]{"uid", "is_initialized"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(lock.uid, c.getLong(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /** The lock's uid belongs to another lock of the mandant already: 22 with cause 9 and that lock, no row changed. */
    @Test
    public void init_of_a_lock_whose_uid_is_known_fails() {
        ContentValues values = new ContentValues();
        values.put("mandant_id", mandant_id);
        values.put("random_id", 0x999);
        values.put("uid", lock.uid);
        values.put("name", "old door");
        values.put("open_time", 6);
        values.put("is_initialized", 1);
        values.put("need_update", 0);
        values.put("device_type", (short) 1);
        values.put("device_usage", (byte) 3);
        cr.insert(UriCon.getLocksUri(mandant_id, 0), values);
        service = start_service(false);
        List<Message> got = run_job(20, lock_to_init(), 21, 22, 11);
        assertEquals(Arrays.asList(22, 11), whats(got));
        assertEquals(9, got.get(0).arg1);
        assertEquals("old door", ((I_DeviceInfo) got.get(0).obj).get_name());
        try (Cursor c = cr.query(UriCon.getLocksUri(mandant_id, lock_id), new String[]{"is_initialized"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    /** The phone as GATT server (pref_bluetooth_use_advertiser_key): the lock connects and the same job runs. */
    @Test
    public void init_lock_with_the_phone_advertising() {
        service = start_service(true);
        assertNotNull(SLService.getGattServer());
        List<Message> got = run_job(20, lock_to_init(), 10, 21, 22, 11);
        assertEquals(Arrays.asList(10, 21, 11), whats(got));
        assertTrue(lock.initialised);
    }

    /** A lock that is initialised already refuses the init job: 22 with cause 2. */
    @Test
    public void init_of_an_initialised_lock_fails() {
        lock.initialised = true;
        service = start_service(false);
        List<Message> got = run_job(20, lock_to_init(), 21, 22, 11);
        assertEquals(Arrays.asList(22, 11), whats(got));
        assertEquals(2, got.get(0).arg1);
    }

    private void make_lock_initialised() {
        lock.initialised = true;
        lock.device_id = 0x1234;
        ContentValues values = new ContentValues();
        values.put("random_id", 0x1234);
        values.put("is_initialized", 1);
        cr.update(UriCon.getLocksUri(mandant_id, lock_id), values, null, null);
    }

    /** 40 → the lock runs the log job and pushes its logs: 41, then 11. */
    @Test
    public void read_logs() {
        make_lock_initialised();
        lock.log_entries.add(new byte[]{0, 0, 0, 0, 1, 3, 7, 0});
        service = start_service(false);
        List<Message> got = run_job(40, lock_to_init(), 41, 42, 11);
        assertEquals(Arrays.asList(41, 11), whats(got));
    }

    /** Without a screen's job an initialised lock of the admin mandant gets its data, is asked its hardware and gets a newer firmware file named by the scheme; a file with a short SHA value is refused. */
    @Test
    public void session_with_an_initialised_lock() throws Exception {
        make_lock_initialised();
        prefs().edit().putLong(str(com.zenlelio.app.a1.R.string.sp_last_admin_mandant_id), mandant_id).apply();
        ShadowEnvironment.addExternalDir("sdcard");
        File media_dir = app().getExternalMediaDirs()[0];
        ShadowEnvironment.setExternalStorageEmulated(media_dir, true);
        File firmware_dir = new File(media_dir, "firmware");
        firmware_dir.mkdirs();
        byte[] file = "a newer firmware".getBytes();
        StringBuilder sha = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sha.append("ab");
        }
        Files.write(new File(firmware_dir, "firmware_type_2_id_30000_v_300_pcbid_4386_cpuid_1_sha_" + sha + ".ufb").toPath(), file);
        File short_sha = new File(firmware_dir, "firmware_type_2_id_30000_v_301_pcbid_4386_cpuid_1_sha_abab.ufb");
        Files.write(short_sha.toPath(), "newest".getBytes());
        service = start_service(false);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.format(
                str(com.zenlelio.app.a1.R.string.sha_value_in_fw_filename_have_false_length), short_sha.getPath(), 4)));
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertEquals(data_state(), lock.data_revision);
        assertArrayEquals(file, lock.firmware);
        try (Cursor c = cr.query(UriCon.getLockHwInfoRequestUri(mandant_id, lock_id), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /** A lock that answers the hardware request with an error keeps the new request, so the next session does not ask again. */
    @Test
    public void a_lock_without_hardware_info_is_not_asked_again() {
        service = start_service(false);
        new HwInfoManager(service, mandant_id, lock_id, 1, 2).set_hwinfo(null);
        assertFalse(HwInfoManager.info_need_update(service, mandant_id, lock_id));
    }

    /** A user's phone given the lock's permission reaches the lock in the next session; unchanged data sends nothing. */
    @Test
    public void session_brings_the_lock_its_new_data() {
        make_lock_initialised();
        prefs().edit().putLong(str(com.zenlelio.app.a1.R.string.sp_last_admin_mandant_id), mandant_id).apply();
        service = start_service(false);
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        long revision = lock.data_revision;
        assertEquals(data_state(), revision);
        assertEquals(1, lock.phones.size()); // the admin's phone
        assertTrue(lock.data.containsKey(0x0b01)); // and the level-1 configs

        // as the user screens: a user, its phone (as EditPhabletFragment2, answered), the lock's permission
        ContentValues values = new ContentValues();
        values.put("mandant_id", mandant_id);
        values.put("name", "Smith");
        values.put("forename", "F");
        values.put("notification_flags", 0);
        values.put("permanent_flags", 0);
        values.put("alarm_flags", 0);
        values.put("medium_type", 3);
        values.put("medium_id", 0);
        long user = Long.parseLong(cr.insert(UriCon.getUsersUri(mandant_id, 0), values).getLastPathSegment());
        values = new ContentValues();
        values.put("medium_id", 0x0666);
        values.put("wait_on_android_id", false);
        values.put("user_id", user);
        values.put("need_update", true);
        values.put("phone_nr", "");
        values.put("installation_id", "0123456789abcdef");
        cr.insert(UriCon.getUsersPhabletUri(mandant_id, user), values);
        values = new ContentValues();
        values.put("user_id", user);
        values.put("lock_id", lock_id);
        cr.insert(UriCon.getUserLocksPermissionsUri(mandant_id, user), values);
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertTrue(lock.phones.contains(0x0666));
        assertNotEquals(revision, lock.data_revision);
        assertEquals(data_state(), lock.data_revision);

        lock.data.clear();
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertTrue(lock.data.isEmpty());
    }

    /** The data state of the lock's newest access-rights transfer. */
    private long data_state() {
        try (Cursor c = cr.query(UriCon.getArTransfersUri2(mandant_id, lock_id), new String[]{"data_state_id"}, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** The lock stops answering: the session ends after the communication timeout of the settings (45 s), with "0" never. */
    @Test
    public void session_ends_after_the_communication_timeout() {
        String key = str(com.zenlelio.app.a1.R.string.pref_bt_communication_timeout_key);
        prefs().edit().putString(key, "45").apply();
        service = start_service(false);
        List<Message> got = listen(11);
        lock_goes_silent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(11), whats(got));

        prefs().edit().putString(key, "0").apply();
        lock_goes_silent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, got.size());
    }

    /** The lock connects and answers the app's first message, then sends nothing more. */
    private void lock_goes_silent() {
        lock.received.clear();
        lock.appear(adapter(), "00:11:22:33:44:55");
        while (lock.received.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        lock.connected = false;
    }

    /** The hidden menu's ping (-20) in a session reaches the lock, which answers it; the session goes on to its end (11). */
    @Test
    public void ping_the_lock() {
        service = start_service(false);
        List<Message> got = listen(11);
        lock.appear(adapter(), "00:11:22:33:44:55");
        while (lock.received.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ServiceConnector.send_message(-20);
        run_session();
        assertEquals(1, lock.pings);
        assertEquals(Arrays.asList(11), whats(got));
    }

    /** 30 with an initialised lock: 10 when the link is up, then 31 with the card's uid. */
    @Test
    public void init_mifare_card() {
        make_lock_initialised();
        prefs().edit().putLong(str(com.zenlelio.app.a1.R.string.sp_last_admin_mandant_id), mandant_id).apply();
        service = start_service(false);
        List<Message> got = run_job(30, new MifareInfo(0, 0x0777, null, "card", 5), 10, 31, 32);
        assertEquals(Arrays.asList(10, 31), whats(got));
        I_MifareInfo card = (I_MifareInfo) got.get(1).obj;
        assertEquals("04 11 22 33 44 55 66", card.get_uid());
        assertEquals(0x0777, card.get_random_id());
        assertEquals(5, card.get_user_id());
        assertEquals(Arrays.asList(0x0777), lock.cards);
    }

    /** Key mode, 80 on: the lock lets a phone it lists in (12) and keeps out one it doesn't (13). */
    @Test
    public void manual_open() {
        lock.phones.add(0x0555);
        insert_key_lock(lock, null);
        service = start_service(false);
        List<Message> got = listen(12, 13, 11);
        ServiceConnector.send_message(80, 1, 0);
        idle();
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertEquals(Arrays.asList(12, 11), whats(got));
        assertTrue(lock.opened);

        lock.phones.clear();
        got.clear();
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertEquals(Arrays.asList(13, 11), whats(got));
        assertFalse(lock.opened);
    }

    /** Key mode: the phone brings a lock the update file the admin sent for it; the lock takes its data state. */
    @Test
    public void key_brings_the_update_file() {
        byte[] frame = new SapResponseUpdateFile(new SapUpdateFileCfg((byte) 1), new SapUpdateFileContCfg((byte) 1, (byte) 4),
                new SapDeviceType(SapDeviceType.Type.DKC), 0x4321, 9, new ArrayList<>()).serialize();
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) {
            hex.append(String.format("%02x", b));
        }
        insert_key_lock(lock, hex.toString());
        service = start_service(false);
        lock.appear(adapter(), "00:11:22:33:44:55");
        run_session();
        assertArrayEquals(frame, lock.update_file);
        assertEquals(9, lock.data_revision);
    }
}
