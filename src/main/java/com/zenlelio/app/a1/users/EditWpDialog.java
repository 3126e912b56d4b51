/*
 * Configures EditProfileDialog for week profiles. It supplies the week-profile Uris, the column
 * names and the title string that the base class uses to list the profiles and link one to a user.
 */
package com.zenlelio.app.a1.users;

import android.net.Uri;

import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

public class EditWpDialog extends EditProfileDialog {
    /**
     * Creates the dialog through the base class's init, which receives the mandant, user and
     * week-profile ids and the end listener.
     */
    public static EditWpDialog newInstance(long mandant_id, long user_id, long wp_id, ProfileEditEndListener ee_listener) {
        EditWpDialog result = new EditWpDialog();

        result.init(mandant_id, user_id, wp_id, ee_listener);
        return result;
    }

    @Override
    protected Uri getProfilesUri(long mandant_id) {
        return UriCon.getWeekProfilesUri(mandant_id, 0);
    }

    @Override
    protected Uri getUsersProfileUri(long mandant_id, long user_id) {
        return UriCon.getUsersWpUri(mandant_id, user_id);
    }

    @Override
    protected String getColumnId() {
        return "_id";
    }

    @Override
    protected String getColumnName() {
        return "name";
    }

    @Override
    protected String getUserColumnId() {
        return "user_id";
    }

    @Override
    protected String getProfileColumnId() {
        return "wp_id";
    }

    @Override
    protected int getTitleResId() {
        return R.string.wp_label_text;
    }
}
