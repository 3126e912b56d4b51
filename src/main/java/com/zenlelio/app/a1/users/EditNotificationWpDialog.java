/*
 * Supplies the notification week-profile variant of the inherited profile-editing dialog.
 * newInstance hands the client id, user id, current profile id and listener to init. The overrides
 * give the title resource, the column names and two content URIs: the user's notification week
 * profile, addressed by client and user, and the week-profile list, addressed by client alone.
 */
package com.zenlelio.app.a1.users;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

public class EditNotificationWpDialog extends EditProfileDialog {

    // Neues Objekt kreieren und Dialog anhand der Optionen erzeugen
    public static EditNotificationWpDialog newInstance(long mandant_id, long user_id, long old_prof_id, ProfileEditEndListener listener) {
        EditNotificationWpDialog frag = new EditNotificationWpDialog();
        frag.init(mandant_id, user_id, old_prof_id, listener);
        return frag;
    }

    @Override
    protected int getTitleResId() {
        return R.string.notification_wp_label_text;
    }

    @Override
    protected String getProfileColumnId() {
        // Stored under wp_id, where the day-profile dialog uses dp_id.
        return "wp_id";
    }

    @Override
    protected String getUserColumnId() {
        return "user_id";
    }

    @Override
    protected Uri getUsersProfileUri(long mandant_id, long user_id) {
        return UriCon.getUsersNotificationWpUri(mandant_id, user_id);
    }

    @Override
    protected Uri getProfilesUri(long mandant_id) {
        return UriCon.getWeekProfilesUri(mandant_id, 0);
    }

    @Override
    protected String getColumnId() {
        return BaseColumns._ID;
    }

    @Override
    protected String getColumnName() {
        return "name";
    }
}
