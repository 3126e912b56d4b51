/*
 * Adapts the preference framework's data store to a content provider, so settings are read and
 * written as rows tied to one mandant_id and a key. A mandant_id of 0 disables it: reads return
 * the default and writes do nothing. Booleans are stored as "1" or "0" through getString and
 * putString. Those two may drop the binder calling identity around the provider calls and restore
 * it before returning.
 */
package com.zenlelio.app.a1;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import androidx.preference.PreferenceDataStore;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

public class MfrConfigDataStore extends PreferenceDataStore {

    private Context context;
    private long mandant_id;

    private MfrConfigDataStore() {
    }

    public MfrConfigDataStore(Context context, long mandant_id) {
        this.context = context;
        this.mandant_id = mandant_id;
    }

    @Override
    public void putString(String key, String value) {
        Log.d(MfrConfigDataStore.class.getSimpleName(), "putString() key='" + key +"', value='" + value + "'");
        if (mandant_id == 0) return;

        // The current value decides whether a write becomes a delete, an insert or an update.
        String old_value = getString(key, null);

        long token=0;
        boolean callerLazy = false;
        // Inside a binder call from another process or uid, the identity is cleared so the
        // provider sees this app as the caller; each return path below restores it so the rest of
        // that call runs under the original identity again.
        if ((android.os.Process.myPid() != Binder.getCallingPid()) || (android.os.Process.myUid() != Binder.getCallingUid())) {
            callerLazy = true;
            token = Binder.clearCallingIdentity();
        }

        // An empty or null value deletes the row if one exists; the check runs before trimming, so
        // a value of only spaces is stored as an empty string.
        if (value == null || value.length() == 0) {
            if (old_value != null) {
                Uri uri = UriCon.getMifareConfigUri(mandant_id, key);
                ContentResolver cr = context.getContentResolver();
                cr.delete(uri, null, null);
            }
            if (callerLazy) {
                Binder.restoreCallingIdentity(token);
            }
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("value", value.trim());

        // A new row needs the mandant and key as columns; an existing row is addressed by the key
        // in the URI and only its value changes.
        if (old_value == null) {
            cv.put("mandanten_id", mandant_id);
            cv.put("key", key);
            Uri uri = UriCon.getMifareConfigUri(mandant_id, null);
            ContentResolver cr = context.getContentResolver();

            cr.insert(uri, cv);
            if (callerLazy) {
                Binder.restoreCallingIdentity(token);
            }
            return;
        }

        Uri uri = UriCon.getMifareConfigUri(mandant_id, key);
        ContentResolver cr = context.getContentResolver();
        cr.update(uri, cv, null, null);

        if (callerLazy) {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        Log.d(MfrConfigDataStore.class.getSimpleName(), "getString() key='" + key + "', defValue='" + defValue + "'");
        if (mandant_id == 0) return defValue;

        long token=0;
        boolean callerLazy = false;
        if ((android.os.Process.myPid() != Binder.getCallingPid()) || (android.os.Process.myUid() != Binder.getCallingUid())) {
            callerLazy = true;
            token = Binder.clearCallingIdentity();
        }

            String result = defValue;

            String[] projection = { "value" };
            Uri uri = UriCon.getMifareConfigUri(mandant_id, key);
            ContentResolver cr = context.getContentResolver();

            Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (callerLazy) {
                Binder.restoreCallingIdentity(token);
            }

            return result;
    }

    @Override
    public void putBoolean(String key, boolean value){
        Log.d(MfrConfigDataStore.class.getSimpleName(), "putBoolean() key='" + key +"', value='" + value + "'");
        putString(key, value ? "1" : "0");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue){
        Log.d(MfrConfigDataStore.class.getSimpleName(), "getBoolean() key='" + key + "', defValue='" + defValue + "'");
        String result = getString(key, defValue ? "1" : "0");
        // Any stored value other than "0" counts as true, so "1" or "yes" give true; a null value
        // falls back to defValue.
        return result != null ? !(result.equals("0")) : defValue;
    }

}
