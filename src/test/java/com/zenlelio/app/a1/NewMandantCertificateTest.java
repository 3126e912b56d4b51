package com.zenlelio.app.a1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.db_provider.MandantProvider;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.slprovider.Contract.I_DbDataTable;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.ByteUtils;
import com.zenlelio.stpcwrapper.StpCwrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Create a mandant from the overview: root keys by EditMandantNameDialog, admin certificate by AbstractMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewMandantCertificateTest {

    private ContentResolver cr;
    private ActivityController<AdminMainActivity> controller;
    private AdminMainActivity activity;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(MandantProvider.class).create("com.zenlelio.app.a1.dbprovider");
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        controller = Robolectric.buildActivity(AdminMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Fab of the overview → dialog → OK; gives the mandant's row (name, keys, certificate) or null. */
    private String[] create(String name) {
        activity.findViewById(R.id.fab_mandants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("new_mandant")).getDialog();
        ((EditText) dialog.findViewById(R.id.name_editor)).setText(name);
        ((EditText) dialog.findViewById(R.id.frk_editor)).setText("12345678");
        ((EditText) dialog.findViewById(R.id.frk_confirm_editor)).setText("12345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = cr.query(UriCon.getMandantsUri(0), new String[]{"_id", "cert_public_key", "cert_secret_key",
                "cert_signatur", "cert_data", "mandant_uid"}, "name=?", new String[]{name}, null)) {
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)};
        }
    }

    private static byte[] bytes(String hex) {
        String[] parts = hex.trim().split(" ");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    @Test
    public void a_new_mandant_gets_root_keys_and_the_admin_certificate() throws Exception {
        String[] m1 = create("Haus A");
        assertNotNull(m1);
        assertEquals(32, bytes(m1[1]).length);
        assertEquals(32, bytes(m1[2]).length);
        // the admin phone's certificate verifies with the mandant's root key and names the phone's STP key
        long mandant_id = Long.parseLong(m1[0]);
        byte[] stp_public_key = activity.init_stp();
        int admin_id = AbstractMainActivity.get_admin_phablet_random_id(activity, mandant_id);
        byte[] cert = bytes(m1[4]);
        StpCwrapper w = new StpCwrapper(new byte[32]);
        assertEquals(0, w.idrw_device_end_cert_check(bytes(m1[1]),
                ByteUtils.longToBytes(Long.parseLong(m1[5]), new byte[8], 0), stp_public_key, bytes(m1[3]),
                cert, cert.length, 1, SapDeviceType.Type.S_PHONE.getType(),
                (short) SapDeviceUsage.Usage.ADMIN_TOP.getUsage(), 0, admin_id, SapImType.ImType.S_PHONE.get_type(), admin_id));
        w.free();

        String[] m2 = create("Haus B");
        assertNotEquals(m1[1], m2[1]);
        assertNotEquals(m1[2], m2[2]);
        assertNotEquals(m1[4], m2[4]);
    }

    @Test
    public void a_failed_certificate_removes_just_the_new_mandant() {
        assertNotNull(create("Haus A"));
        // a stored phone key that can't be read makes init_stp, and so the certificate, fail
        ContentValues values = new ContentValues();
        values.put("_value", "zz");
        cr.update(UriCon.getDbDataUri(I_DbDataTable.KEY_STP), values, null, null);
        assertNull(create("Haus B"));
        try (Cursor c = cr.query(UriCon.getMandantsUri(0), new String[]{"name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Haus A", c.getString(0));
        }
    }
}
