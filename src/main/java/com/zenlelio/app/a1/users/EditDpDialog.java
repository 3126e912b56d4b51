/*
 * Supplies the day-profile variant of the inherited profile-editing dialog. newInstance passes the
 * client id, user id, current profile id and listener to init. The overrides return the title
 * resource, the column names and two content URIs: one addressed by client and user, and one
 * listing profiles by client only.
 */
package com.zenlelio.app.a1.users;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

public class EditDpDialog extends EditProfileDialog {


    // Neues Objekt kreieren und Dialog anhand der Optionen erzeugen
    public static EditDpDialog newInstance(long mandant_id, long user_id, long old_prof_id, ProfileEditEndListener listener) {
        EditDpDialog frag = new EditDpDialog();
        frag.init(mandant_id, user_id, old_prof_id, listener);
        return frag;
    }

    @Override
    protected int getTitleResId() {
        return R.string.dp_label_text;
    }

    @Override
    protected String getProfileColumnId() {
        return "dp_id";
    }

    @Override
    protected String getUserColumnId() {
        return "user_id";
    }

    @Override
    protected Uri getUsersProfileUri(long mandant_id, long user_id) {
        // Unlike getProfilesUri, this URI needs the user id as well as the client id.
        return UriCon.getUsersDpUri(mandant_id, user_id);
    }

    @Override
    protected Uri getProfilesUri(long mandant_id) {
        return UriCon.getDaysProfilesUri(mandant_id, 0);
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
