/*
 * Provides an abstract single-choice dialog that assigns at most one profile to a user; subclasses
 * supply the columns, URIs and title. It lists a "not assigned" entry first and then the profiles
 * sorted by name, maps each shown name to its id, and preselects the entry whose id equals
 * profile_id. On OK it compares the chosen id with profile_id: an unchanged choice returns at
 * once, otherwise it deletes, inserts or updates the user's relation row and then reports the new
 * id and name to the listener. State survives recreation through the saved bundle, while the
 * name-to-id map is rebuilt by a fresh query each time.
 */
package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

import java.util.HashMap;
import java.util.Locale;

public abstract class EditProfileDialog extends DialogFragment {

    /**
     * profile_edit_end receives this dialog, the new profile id (0 for not assigned) and the shown
     * name, and runs only when the choice differs from profile_id.
     */
    public interface ProfileEditEndListener {
        void profile_edit_end(EditProfileDialog dialog, long profile_id, CharSequence profile_name);
        String getTag();
    }

    private static final String TAG = "EditProfileDialog";

    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_LISTENER_TAG = "listener_tag";
    private static final String ARG_PROFILE_ID = "profile_id";
    private static final String ARG_SELECTED_PROFILE = "selected_profile";

    private ProfileEditEndListener listener;
    private long mandant_id;
    private long user_id;
    private long profile_id;
    private int selected_profile;
    /**
     * Keyed by display name, so two profiles with the same name map to the id that was read last.
     */
    private final HashMap<CharSequence, Long> profiles = new HashMap<>();

    protected abstract String getColumnId();
    protected abstract String getColumnName();
    protected abstract Uri getProfilesUri(long mandant_id);
    protected abstract Uri getUsersProfileUri(long mandant_id, long user_id);
    protected abstract String getProfileColumnId();
    protected abstract String getUserColumnId();
    protected abstract @StringRes int getTitleResId();

    /**
     * Must run before the dialog is first created, because onCreateDialog reads these fields and
     * OK calls the listener.
     */
    protected void init(long mandant_id, long user_id, long profile_id, ProfileEditEndListener listener) {
        this.mandant_id = mandant_id;
        this.user_id = user_id;
        this.profile_id = profile_id;
        this.listener = listener;
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_USER_ID, user_id);
        outState.putLong(ARG_PROFILE_ID, profile_id);
        outState.putInt(ARG_SELECTED_PROFILE, selected_profile);
        outState.putString(ARG_LISTENER_TAG, listener.getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean has_saved_instance = savedInstanceState != null && !savedInstanceState.isEmpty();
        if (has_saved_instance) {
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            profile_id = savedInstanceState.getLong(ARG_PROFILE_ID);
            // Restores the unconfirmed choice; profile_id stays the originally assigned id, so OK
            // still compares against it.
            selected_profile = savedInstanceState.getInt(ARG_SELECTED_PROFILE);
            listener = (ProfileEditEndListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));
        }
        String[] projection = new String[] {
                getColumnId(),              // 0
                getColumnName()             // 1
        };
        Uri uri = getProfilesUri(mandant_id);
        Context context = requireContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, getColumnName());
        // Index 1 is the first profile row, because slot 0 is reserved for the not assigned entry.
        int index = 1;
        if (!has_saved_instance) {
            // Defaults to not assigned, which stays selected when no profile id matches
            // profile_id.
            selected_profile = 0;
        }
        String[] profile_names;
        if ((cursor != null) && cursor.moveToFirst()) {
            profile_names = new String[cursor.getCount() + 1];
            profile_names[0] = getString(R.string.not_assigned);
            // The not assigned entry maps to id 0, and OK treats 0 as having no relation row.
            profiles.put(profile_names[0], 0L);
            do {
                profile_names[index] = cursor.getString(cursor.getColumnIndexOrThrow(getColumnName()));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(getColumnId()));
                profiles.put(profile_names[index], id);
                // Example: profile_id 12 with rows "A" (5) and "B" (12) gives names [not assigned,
                // A, B] and selected_profile 2.
                if (!has_saved_instance && id == profile_id) {
                    selected_profile = index;
                }

                index++;
            } while (cursor.moveToNext());
        } else {
            // With a null cursor or no rows, only not assigned is offered.
            profile_names = new String[1];
            profile_names[0] = getString(R.string.not_assigned);
            profiles.put(profile_names[0], 0L);
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        AlertDialog.Builder profiles_builder = new AlertDialog.Builder(requireActivity());
        profiles_builder.setTitle(getTitleResId()).
                setSingleChoiceItems(profile_names, selected_profile,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selected_profile = which;
                            }
                        }).
                setPositiveButton(R.string.ok_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(TAG, "profile_name=" + profile_names[selected_profile] + " id=" + profiles.get(profile_names[selected_profile]));
                                // A missing name falls back to 0. Choosing the already assigned
                                // profile returns here without writing or notifying.
                                Long profileId_tmp = profiles.get(profile_names[selected_profile]);
                                long profile_id_tmp = profileId_tmp != null ? profileId_tmp : 0;
                                if (profile_id_tmp == profile_id) return;

                                ContentValues values = new ContentValues();
                                values.put(getProfileColumnId(), profileId_tmp);
                                int num_uris = 0;
                                Uri users_profile_uri = getUsersProfileUri(mandant_id, user_id);
                                // Choosing not assigned deletes the user's relation row. Example:
                                // profile_id 5 with not assigned chosen gives 0, which is not 5,
                                // so a delete follows.
                                if ((profileId_tmp == null) || (profileId_tmp == 0L)) {        // delete user_profile in db
                                    num_uris = requireContext().getContentResolver().delete(users_profile_uri, getUserColumnId() + "=?", new String[]{String.valueOf(user_id)});
                                    Log.d(TAG, String.format(Locale.getDefault(), "Uri=%s deleted rows=%d", users_profile_uri.toString(), num_uris));
                                } else if (profile_id == 0L) {            // insert new user-profile relation in db
                                    values.put(getUserColumnId(), user_id);
                                    Uri uri = requireContext().getContentResolver().insert(users_profile_uri, values);
                                    Log.d(TAG, String.format("inserted Uri=%s", (uri != null ?  uri.toString() : null)));
                                } else {                                    //  modify user-profile relation in db
                                    // Changes the profile column of the existing row selected by
                                    // the user column.
                                    num_uris = requireContext().getContentResolver().update(users_profile_uri, values, getUserColumnId() + "=?", new String[]{ String.valueOf(user_id) });
                                    Log.d(TAG, "Uri=" + users_profile_uri.toString() + " updated rows=" + num_uris);
                                }
                                // The listener gets 0 rather than null for not assigned; a null
                                // listener would throw here.
                                listener.profile_edit_end(EditProfileDialog.this, profileId_tmp != null ? profileId_tmp : 0, profile_names[selected_profile]);
                            }
                        }).
                setNegativeButton(R.string.cancel_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
        return profiles_builder.create();
    }
}
