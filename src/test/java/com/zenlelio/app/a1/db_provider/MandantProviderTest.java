/*
 * Robolectric tests of the mandant content provider and of the SQLite schema behind it. Most tests
 * go through the resolver field, insert rows with shared helpers and read them back by UriCon
 * URIs. Two tests open the database directly through MandantDbHelper to run raw SQL. The upgrade
 * test puts the database back into its version-70 shape, closes the helper, takes a new resolver
 * and expects version 71 on the next access.
 */
package com.zenlelio.app.a1.db_provider;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.db_provider.DbTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MandantProviderTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = resolver();
    }

    @Test
    public void fresh_install_creates_the_schema() {
        // The version is stored as text in db_data, hence the string "71". Mandant id 0 in the URI
        // addresses the whole table.
        assertEquals("71", first(UriCon.getDbDataUri("database_version"), "_value"));
        assertEquals(0, count(UriCon.getMandantsUri(0)));
    }

    /** A fresh schema refuses a second mandant with the same certificate key. */
    @Test
    public void fresh_install_refuses_a_certificate_key_twice() {
        SQLiteDatabase db = new MandantDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only name and mandant_uid differ between the two inserts; cert_public_key is 'AA BB'
        // both times.
        String insert = "insert into mandant(name, mandant_uid, created_on, data_last_modified, data_state_id, cert_public_key) values (?, ?, 0, 0, 0, 'AA BB')";
        db.execSQL(insert, new Object[]{"A", 1});
        assertThrows(SQLiteException.class, () -> db.execSQL(insert, new Object[]{"B", 2}));
    }

    /** The received-on rows of a transfer's day profiles are read by their own columns. */
    @Test
    public void day_profile_receipts_of_a_transfer_are_queried() {
        long m = insert_mandant(cr, "Home");
        // With no transfer rows the cursor is empty, but the query still has to accept both
        // projected columns, since SQLite rejects an unknown column name.
        try (Cursor c = cr.query(UriCon.getArTransfersDPsRecivedInfoUri(m, 1), new String[]{"dp_state_id", "received_on_ts"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void schema_is_upgraded_from_version_70() {
        long m = insert_mandant(cr, "Kept");
        long lock = insert_lock(m, "Door", 4711);
        MandantDbHelper helper = new MandantDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // version 70 had ar_transfers2 without mifare_config_hash
        db.execSQL("DROP TABLE ar_transfers2");
        db.execSQL("create table ar_transfers2 (_id integer primary key autoincrement, mandanten_id integer not null, "
                + "transfer_created_ts integer not null, lock_id integer not null, lock_random_id integer not null, "
                + "opening_time integer not null, data_state_id integer not null, device_sap_api_version integer not null default -1)");
        // Both the db_data row and SQLite's user_version are set to 70, so the next open of the
        // helper finds version 70 on disk.
        db.execSQL("UPDATE db_data SET _value = '70' WHERE _key = 'database_version'");
        db.setVersion(70);
        // Closing the helper ends this connection, so the next access opens the database again and
        // reads the lowered version.
        helper.close();

        cr = resolver();
        assertEquals("71", first(UriCon.getDbDataUri("database_version"), "_value"));
        assertEquals("Kept", first(UriCon.getMandantsUri(m), "name"));
        try (Cursor c = cr.query(UriCon.getArTransfersUri2(m, lock), null, null, null, null)) {
            // getColumnIndex returns -1 for a missing column, so a non-negative index shows that
            // the upgrade added mifare_config_hash.
            assertTrue(c.getColumnIndex("mifare_config_hash") >= 0);
        }
    }

    @Test
    public void mandant_with_data_lock_and_user_inserted_queried_updated_deleted() {
        long m = insert_mandant(cr, "Home");
        long lock = insert_lock(m, "Door", 4711);
        long user = insert_user(m, "Smith", "F");

        assertEquals("Home", first(UriCon.getMandantsUri(m), "name"));
        // A new mandant comes with its own data rows, such as auto_factory_reset_key set to 1 and
        // an admin_phablet_random_id.
        assertEquals("1", first(UriCon.getMandantDataUri(m, "auto_factory_reset_key"), "_value"));
        assertNotNull(first(UriCon.getMandantDataUri(m, "admin_phablet_random_id"), "_value"));
        assertEquals("Door", first(UriCon.getLocksUri(m, lock), "name"));
        assertEquals("Smith", first(UriCon.getUsersUri(m, user), "name"));

        ContentValues v = new ContentValues();
        v.put("name", "Office");
        // update returns the number of changed rows, so 1 means the id in the URI matched exactly
        // one row.
        assertEquals(1, cr.update(UriCon.getMandantsUri(m), v, null, null));
        v.put("name", "Gate");
        assertEquals(1, cr.update(UriCon.getLocksUri(m, lock), v, null, null));
        v.clear();
        v.put("name", "Jones");
        assertEquals(1, cr.update(UriCon.getUsersUri(m, user), v, null, null));
        assertEquals("Office", first(UriCon.getMandantsUri(m), "name"));
        assertEquals("Gate", first(UriCon.getLocksUri(m, lock), "name"));
        assertEquals("Jones", first(UriCon.getUsersUri(m, user), "name"));

        assertEquals(1, cr.delete(UriCon.getUsersUri(m, user), null, null));
        assertEquals(0, count(UriCon.getUsersUri(m, 0)));
        // Deleting the mandant leaves none of its locks or mandant data rows behind; the null key
        // addresses all data rows of m.
        assertEquals(1, cr.delete(UriCon.getMandantsUri(m), null, null));
        assertEquals(0, count(UriCon.getMandantsUri(0)));
        assertEquals(0, count(UriCon.getLocksUri(m, 0)));
        assertEquals(0, count(UriCon.getMandantDataUri(m, null)));
    }

    @Test
    public void deleting_the_xtrn_locks_of_one_xtrn_mandant_keeps_the_others() {
        long first = insert_xtrn_mandant(1), second = insert_xtrn_mandant(2);
        // Lock id 0 addresses all xtrn locks of the first mandant, which has exactly one.
        assertEquals(1, cr.delete(UriCon.getXtrnLocksUri(first, 0), null, null));
        assertEquals(0, count(UriCon.getXtrnLocksUri(first, 0)));
        assertEquals(1, count(UriCon.getXtrnLocksUri(second, 0)));
    }

    /** As SmartkeyActionsActivity and Email_Data: an external mandant with one lock. */
    private long insert_xtrn_mandant(int uid) {
        ContentValues v = new ContentValues();
        v.put("mandant_name", "M" + uid);
        v.put("mandant_uid", uid);
        v.put("passwd", "p");
        v.put("mar_recived_on", 0);
        v.put("mar_viewed", false);
        v.put("admin_tel_nr", "0");
        // The provider answers an insert with a URI ending in the new row's id, which keys the
        // lock inserted below.
        long id = Long.parseLong(cr.insert(UriCon.getXtrnMandantsUri(0), v).getLastPathSegment());
        v.clear();
        v.put("mandant_id", id);
        v.put("uid", uid);
        v.put("random_id", uid);
        v.put("name", "L" + uid);
        v.put("data_state_id", 0);
        cr.insert(UriCon.getXtrnLocksUri(id, 0), v);
        return id;
    }
}
