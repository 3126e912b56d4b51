/*
 * Creates mandants through the admin UI while the stored phone key is first unreadable, then
 * absent, then unreadable again, and after each creation checks the mandants table and the last
 * admin mandant preference.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.ShellTestUtil.create_mandant;
import static com.zenlelio.app.a1.TestSupport.prefs;
import static com.zenlelio.app.a1.TestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zenlelio.app.a1.db_provider.MandantProvider;
import com.zenlelio.slprovider.Contract.I_DbDataTable;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new mandant whose admin certificate can't be made is removed again, and only that one, with its mark as last admin mandant. */
@RunWith(RobolectricTestRunner.class)
public class MandantCertificateFailureTest {

    /** Fab of the overview → dialog → OK; gives the _id of the mandant of that name, or null. */
    private static String create(AdminMainActivity activity, String name) {
        // The mandant was removed again when no row of that name is left, and then null is
        // returned.
        create_mandant(activity, name);
        try (Cursor c = activity.getContentResolver().query(UriCon.getMandantsUri(0), new String[]{"_id"},
                "name=?", new String[]{name}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void a_failed_certificate_removes_just_the_new_mandant() {
        // Registers the provider under this authority so the application's content resolver
        // reaches it.
        Robolectric.buildContentProvider(MandantProvider.class).create("com.zenlelio.app.a1.dbprovider");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ActivityController<AdminMainActivity> controller = Robolectric.buildActivity(AdminMainActivity.class).setup();
        String last_admin_mandant = str(R.string.sp_last_admin_mandant_id);

        // a stored phone key that can't be read makes init_stp, and so the certificate, fail
        ContentValues values = new ContentValues();
        values.put("_key", I_DbDataTable.KEY_STP);
        values.put("_value", "zz");
        // The insert Uri has no key; the key goes in the _key column of the values.
        cr.insert(UriCon.getDbDataUri(null), values);
        assertNull(create(controller.get(), "Haus B"));
        // a failed first mandant leaves no last admin mandant behind, so the next one becomes it
        assertFalse(prefs().contains(last_admin_mandant));
        // Without a stored key, the next creation succeeds, which parseLong below depends on,
        // because a null id would throw.
        cr.delete(UriCon.getDbDataUri(I_DbDataTable.KEY_STP), null, null);
        String a = create(controller.get(), "Haus A");
        assertEquals(Long.parseLong(a), prefs().getLong(last_admin_mandant, 0));

        // The values now hold only _value, so this update writes the unreadable value over the
        // stored key again.
        values.remove("_key");
        cr.update(UriCon.getDbDataUri(I_DbDataTable.KEY_STP), values, null, null);
        assertNull(create(controller.get(), "Haus B"));
        // The failed mandant leaves the earlier one as the last admin mandant.
        assertEquals(Long.parseLong(a), prefs().getLong(last_admin_mandant, 0));
        try (Cursor c = cr.query(UriCon.getMandantsUri(0), new String[]{"name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Haus A", c.getString(0));
        }
        // Takes the activity through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy();
    }
}
