/*
 * Receives the results of EditUserNameDialog, checks them, and writes them through the content
 * resolver. A new name is inserted as a user row with default flags, and the new id is passed to
 * listener.editUser. A changed name updates only the changed columns, then calls the end listener.
 * If the input is invalid, name_ok shows an error alert whose OK button reopens the dialog with
 * the original values. parent is the listener given to that reopened dialog, so it also passes
 * back through this class.
 */
package com.zenlelio.app.a1.users;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

class EditUserNameListener implements EditUserNameDialog.DialogButtonListener {
    private static final String TAG = "EditUserNameListener";
    private final long mandant_id;
    private final FragmentActivity activity;
    private final OnFragmentInteractionListener listener;
    private final NameEditEndListener ee_listener;
    /**
     * Listener for the dialog reopened after a wrong input. It is usually the object that routes
     * back to this instance.
     */
    private final EditUserNameDialog.DialogButtonListener parent;

    interface NameEditEndListener {
        void name_edit_end(String new_name, String new_forename);
    }

    EditUserNameListener(long mandant_id, FragmentActivity activity, OnFragmentInteractionListener listener, NameEditEndListener ee_listener, EditUserNameDialog.DialogButtonListener parent) {
        this.mandant_id = mandant_id;
        this.activity = activity;
        this.listener = listener;
        this.ee_listener = ee_listener;
        this.parent = parent;
    }

    @Override
    public void onDialogNewUserOkClick(String new_name, String new_forename) {
        Log.d(TAG, "onDialogNewUserOkClick(String name, String forename) name=" + new_name + " forename=" + new_forename);
        // Surrounding spaces are removed before every check and before storing, so "  Doe " is
        // stored as "Doe".
        String name = new_name.trim();
        String forename = new_forename.trim();

        // User id 0 is passed, so any existing user with the same name and forename counts as a
        // duplicate.
        if (!name_ok(0, "", name, "", forename))
            return;

        ContentValues cv = new ContentValues();

        cv.put("mandant_id", mandant_id);
        cv.put("name", name);
        cv.put("forename", forename);
        // A new user starts with all flag bytes cleared and medium_type 1, which KeyType shows as
        // "not assigned".
        cv.put("notification_flags", 0);
        cv.put("permanent_flags", 0);
        cv.put("alarm_flags", 0);
        cv.put("medium_type", 1);
        cv.put("medium_id", 0);

        Uri user_uri = activity.getContentResolver().insert(UriCon.getUsersUri(mandant_id, 0), cv);
        Log.d(TAG, "Uri=" + (user_uri == null ? "null" : user_uri.toString()));

        if (user_uri != null) {
            try {
                if (user_uri.getLastPathSegment() != null) {
                    // The provider's returned Uri is expected to end in the new row id. For
                    // example, a last segment "42" gives user_id 42. A non-numeric segment is
                    // logged and skipped.
                    long user_id = Long.parseLong(user_uri.getLastPathSegment());

                    if (listener != null)
                        listener.editUser(user_id, true);
                }
            } catch (NumberFormatException nfex) {
                Log.e(TAG, "Last path segment isn't a long data type.", nfex);
            }
        }
    }

    @Override
    public void onDialogEditUserNameOkClick(long user_id, String new_name, String old_name, String new_forename, String old_forename) {
        String name = new_name.trim();
        String forename = new_forename.trim();

        Log.d(TAG, "onDialogEditUserNameOkClick(long user_id, String old_name, String name, String old_forename, String forename) user_id=" + user_id + " old_name=" + old_name + " name=" + name + " old_forename=" + old_forename + " forename=" + forename);

        // No change after trimming means no write and no end callback.
        if (old_name.equals(name) && old_forename.equals(forename))
            return;

        if (!name_ok(user_id, old_name, name, old_forename, forename))
            return;

        ContentValues cv = new ContentValues();

        // Only changed columns go into the update.
        if (!old_name.equals(name))
            cv.put("name", name);

        if (!old_forename.equals(forename))
            cv.put("forename", forename);

        Uri user_uri = UriCon.getUsersUri(mandant_id, user_id);

        int row_count = activity.getContentResolver().update(user_uri, cv, null, null);

        Log.d(TAG, "Uri=" + user_uri + " updated rows=" + row_count);

        if (ee_listener != null)
            ee_listener.name_edit_end(name, forename);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty name, name over 60
     * chars, name containing the export separator, then the same three for the forename, then
     * duplicates. Lengths are checked after trimming.
     */
    private boolean name_ok(long user_id, String old_name, String name, String old_forename, String forename) {
        if (name.isEmpty()) { //name can't be empty
            onWrongNameInput(activity.getString(R.string.name_is_empty_message), user_id, old_name, old_forename);
            return false;
        }
        else if (name.length() > 60) { //name is to long
            onWrongNameInput(String.format(activity.getString(R.string.name_is_to_long_message), 60), user_id, old_name, old_forename);
            return false;
        }
        else if (name.contains(activity.getString(R.string.export_separator))) { //name contains forbidden sign
            onWrongNameInput(String.format(activity.getString(R.string.name_contains_vorbidden_sign), activity.getString(R.string.export_separator)), user_id, old_name, old_forename);
            return false;
        }
        else if (forename.isEmpty()) { //forename can't be empty
            onWrongNameInput(activity.getString(R.string.forename_is_empty_message), user_id, old_name, old_forename);
            return false;
        }
        else if (forename.length() > 60) { //forename is to long
            onWrongNameInput(String.format(activity.getString(R.string.forename_is_to_long_message), 60), user_id, old_name, old_forename);
            return false;
        }
        else if (forename.contains(activity.getString(R.string.export_separator))) { //forename contains forbidden sign
            onWrongNameInput(String.format(activity.getString(R.string.forename_contains_vorbidden_sign), activity.getString(R.string.export_separator)), user_id, old_name, old_forename);
            return false;
        }
        else { //test if name exists
            long chk_user_id;
            String[] projection = {"_id"};
            Uri user_uri = UriCon.getUsersUri(mandant_id, 0);
            // lower() makes the duplicate check case-insensitive, so "Doe" and "doe" clash. Only
            // the first matching row is examined.
            Cursor cur = activity.getContentResolver().query(user_uri, projection, "lower(name)=lower(?) AND lower(forename)=lower(?)", new String[] {name, forename}, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    chk_user_id = cur.getLong(cur.getColumnIndexOrThrow("_id"));

                    // A match on the same id is allowed, so a user can change only the letter case
                    // of their own name.
                    if (chk_user_id != user_id) { //another user already has this name
                        onWrongNameInput(activity.getString(R.string.name_already_exists_message), user_id, old_name, old_forename);
                        cur.close();
                        return false;
                    }
                }

                if (!cur.isClosed())
                    cur.close();
            }
        }

        return true;
    }

    /**
     * The OK button of the error alert discards the rejected input. It reopens the edit dialog
     * with the original name and forename as both current and old values, using the tag
     * "edit_username" for an existing user and "new_user" otherwise.
     */
    private void onWrongNameInput(String error_message, long user_id, String old_name, String old_forename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(error_message)
                .setTitle(R.string.wrong_input_title);


        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditUserNameDialog dialog2 = EditUserNameDialog.newInstance(user_id, old_name, old_name, old_forename, old_forename, parent);

                if (user_id > 0)
                    dialog2.show(activity.getSupportFragmentManager(), "edit_username");
                else
                    dialog2.show(activity.getSupportFragmentManager(), "new_user");
            }
        });

        builder.create()
               .show();
    }

    @Override
    public String getTag() {
        // Always null, so a dialog using this listener saves no listener tag.
        return null;
    }
}
