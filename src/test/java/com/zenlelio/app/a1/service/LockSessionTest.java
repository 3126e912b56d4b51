package com.zenlelio.app.a1.service;

import static com.zenlelio.app.a1.service.ServiceTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;

import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.db_provider.MandantProvider;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.standin.LockGattServerShadow;
import com.zenlelio.standin.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        Robolectric.buildContentProvider(MandantProvider.class).create("com.zenlelio.app.a1.dbprovider");
        cr = app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "M");
        mandant_id = Long.parseLong(cr.insert(UriCon.getMandantsUri(0), values).getLastPathSegment());
        values = new ContentValues();
        values.put("mandant_id", mandant_id);
        values.put("random_id", 0);
        values.put("name", "door");
        values.put("open_time", 6);
        values.put("is_initialized", 0);
        values.put("need_update", 1);
        values.put("device_type", (short) 1);
        values.put("device_usage", (byte) 3);
        lock_id = Long.parseLong(cr.insert(UriCon.getLocksUri(mandant_id, 0), values).getLastPathSegment());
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
        try (Cursor c = cr.query(UriCon.getLocksUri(mandant_id, lock_id), new String[]{"uid", "is_initialized"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(lock.uid, c.getLong(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /** The phone as GATT server (pref_bluetooth_use_advertiser_key): the lock connects and the same job runs. */
    @Test
    public void init_lock_with_the_phone_advertising() {
        service = start_service(true);
        assertNotNull(SLService.getGattServer());
        List<Message> got = run_job(20, lock_to_init(), 21, 22, 11);
        assertEquals(Arrays.asList(21, 11), whats(got));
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
}
