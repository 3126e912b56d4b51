/*
 * Helpers shared by the users tests. insert_named puts a row holding a mandant id and a name at
 * any provider uri. It returns the new row's id, parsed from the last segment of the uri the
 * insert gives back. view_user opens ViewUserActivity on one mandant and user, run by setup()
 * through create, start, resume and visible.
 */
package com.zenlelio.app.a1.users;

import static com.zenlelio.app.a1.TestSupport.idle;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps of the users tests: rows made as the screens make them, the user view. */
final class UsersTestSupport {
    private UsersTestSupport() {}

    static long insert_named(Uri uri, long m, String name) {
        ContentValues v = new ContentValues();
        v.put("mandant_id", m);
        v.put("name", name);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v).getLastPathSegment());
    }

    static ActivityController<ViewUserActivity> view_user(long m, long u) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewUserActivity.class)
                .putExtra(ViewUserActivity.ARG_MANDANT_ID, m).putExtra(ViewUserActivity.ARG_USER_ID, u);
        ActivityController<ViewUserActivity> controller = Robolectric.buildActivity(ViewUserActivity.class, intent).setup();
        idle();
        return controller;
    }
}
