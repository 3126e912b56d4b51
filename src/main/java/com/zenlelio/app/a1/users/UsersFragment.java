/*
 * Lists the users of one mandant, whose id arrives through the fragment arguments, using a
 * CursorLoader on the users content URI sorted case-insensitively by name and then forename. Users
 * are added through the floating button's dialog, whose results this fragment passes on to an
 * EditUserNameListener; they are edited by tapping a row and deleted in bulk through a modal
 * multi-choice action mode. A menu action imports users from a text file chosen in the document
 * picker: each line is checked, unique pairs are gathered in a sorted list, and the pairs are
 * inserted only if no line failed. Each load also gathers the ids of phablets flagged need_update
 * and hands them to the adapter before the new cursor is swapped in. When the view is created, a
 * user's editor may be opened straight away from an intent extra or a stored preference set.
 */
package com.zenlelio.app.a1.users;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Acts as its own loader callback and as the dialog button listener; the dialog callbacks only
 * forward to eund_listener.
 */
public class UsersFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        EditUserNameDialog.DialogButtonListener {
    private static final String TAG = "UsersFragment";

    /**
     * Key under which newInstance stores the mandant id and onCreate reads it back.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";

    /**
     * Upper bound on the number of users, checked by the generator, the importer and the floating
     * button, and formatted into their messages.
     */
    private static final int MAX_USERS			=	3000;
    /**
     * Largest allowed length of an imported forename or name, measured after trimming.
     */
    private static final int MAX_NAME_FORENAME_LEN	=   60;

    /**
     * Stays 0 when the fragment has no arguments; every users and phablets URI here is built from
     * it.
     */
    private long mandant_id;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; row taps and the startup checks
     * call editUser on it.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Built in onViewCreated; receives the new-user and edit-name results this fragment gets from
     * EditUserNameDialog.
     */
    private EditUserNameDialog.DialogButtonListener eund_listener;

    private ListView listView;

    /**
     * Created in fillData with no cursor; the loader callbacks swap cursors into it and the action
     * mode toggles whether its rows are checkable.
     */
    private UsersCursorAdapter usersAdapter;

    /**
     * Set in onPrepareActionMode and cleared in onDestroyActionMode, so onDetach can end a
     * selection that is still open.
     */
    private ActionMode action_mode;

    /**
     * Holds the most recent dialog shown by the importer or by view_error.
     */
    private AlertDialog alert_dialog;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments carry the state instead.
     */
    public UsersFragment() {

    }

    /**
     * Stores the id in the arguments bundle so it survives when the framework recreates the
     * fragment.
     */
    public static UsersFragment newInstance(long mandant_id) {
        UsersFragment fragment = new UsersFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_MANDANT_ID, mandant_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the id keeps its default of 0.
        if (getArguments() != null) {
            mandant_id = getArguments().getLong(ARG_MANDANT_ID);
        }

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        inflater.inflate(R.menu.menu_users_fragment, menu);

        MenuItem item_generate_users = menu.findItem(R.id.action_generate_users);

        // The generate item is hidden each time this menu is built.
        item_generate_users.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        Log.d(TAG, "onOptionsItemSelected");
        // The generator fills the list up to MAX_USERS with a fixed forename and a numbered,
        // zero-padded name: number 7 gets "00" before it, 42 gets "0", and 123 gets nothing. Pairs
        // that already exist are skipped, and the counter moves on.
        if (item.getItemId() == R.id.action_generate_users) { // Generate users
            // The row count of the list, that is, the number of users the loader has currently
            // delivered.
            int users_amount = getListView().getCount();
            // A full list gets only a snackbar and nothing is inserted; the item still counts as
            // handled.
            if (users_amount >= MAX_USERS) {
                String msg = String.format(getText(R.string.max_amount_of_users_reached_message).toString(), MAX_USERS);
                Snackbar.make(getListView(), msg, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                return true;
            }

            String[] select_columns = new String[]{
                    "_id"
            };

            // Row id 0 is what this fragment passes when querying or inserting into a mandant's
            // user list, while delete passes a real row id.
            Uri uri = UriCon.getUsersUri(mandant_id, 0);

            // One ContentValues is reused; only name and forename change between inserts, and the
            // other columns keep these constant values.
            ContentValues cv = new ContentValues();
            cv.put("mandant_id", mandant_id);
            cv.put("notification_flags", 0);
            cv.put("permanent_flags", 0);
            cv.put("alarm_flags", 0);
            cv.put("medium_type", 1);
            cv.put("medium_id", 0);

            // Users
            int new_user_amount = MAX_USERS;
            int user_number = 0;
            // Example: with 2990 users present, the loop inserts until users_amount reaches 3000,
            // so ten more users if no generated pair already exists.
            while (users_amount < new_user_amount) {
                user_number++;
                String nn;

                if (user_number < 10) {
                    nn = "Nachname 00";
                } else if (user_number < 100) {
                    nn = "Nachname 0";
                } else {
                    nn = "Nachname ";
                }

                nn += user_number;

                String selection = "name=? AND forename=?";
                String[] selectionArgs = new String[]{nn, "Vorname"};

                // An exact match on the name and forename pair means this number is already taken.
                Cursor user = requireContext().getContentResolver().query(uri, select_columns, selection, selectionArgs, null);
                if (user != null && user.getCount() > 0) {
                    if (!user.isClosed()) {
                        user.close();
                    }
                    // users_amount is not raised here, so the next number takes the free slot.
                    continue;
                }

                cv.put("name", nn);
                cv.put("forename", "Vorname");

                Uri uri1 = requireContext().getContentResolver().insert(UriCon.getUsersUri(mandant_id, 0), cv);

                Log.d(TAG, "Uri=" + (uri1 == null ? "null" : uri1.toString()));

                // Counted whether or not the insert returned a URI.
                users_amount++;
            }
        } else if (item.getItemId() == R.id.menu_users_fragment_action_import) {
            // The message template takes the separator, the length limit twice, and the user cap,
            // in that order.
            String msg = String.format(getString(R.string.import_users_list_message), getString(R.string.export_separator), MAX_NAME_FORENAME_LEN, MAX_NAME_FORENAME_LEN, MAX_USERS);
            new AlertDialog.Builder(requireContext())
                    .setMessage(msg)
                    .setTitle(R.string.import_users_list_title)
                    .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("application/*");
                            intent.setType("text/*");

                            // The picked document comes back through import_users_list_launcher.
                            import_users_list_launcher.launch(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button_text, null)
                    .create()
                    .show();
        }

        return true;
    }

    /**
     * Registered as a field initializer, that is, during construction, because
     * registerForActivityResult must be called before the fragment is created. The callback
     * imports only when the result is RESULT_OK and carries a non-null data URI.
     */
    ActivityResultLauncher<Intent> import_users_list_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(getTag(), "onActivityResult() requestCode=REQUEST_IMPORT_USERS_LIST, result=" + result.toString());

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Log.d(getTag(), "onActivityResult() requestCode=REQUEST_IMPORT_USERS_LIST, data=" + data);
                        if (data != null) {
                            Uri uri = data.getData();
                            // handle
                            Log.d(getTag(), "Uri: " + (uri == null ? "null" : uri.toString()));
                            Log.d(getTag(), "Uri: " + (uri == null ? "null" : uri.getLastPathSegment()));

                            if (uri != null) {
                                import_users(uri);
                            }
                        }
                    }
                }
            });

    /**
     * Checks the document's display name through the host activity, so the host must be a
     * PasswordProtectedActivity. It then opens the stream, drops the first line, and reads the
     * rest line by line. Any rejected line shows a dialog, stops reading, and prevents all
     * inserts. Otherwise every collected pair is inserted and a summary is shown.
     */
    private void import_users(Uri uri) {
        ContentResolver resolver = requireContext().getContentResolver();
        String name = ((PasswordProtectedActivity)requireActivity()).getContentName(resolver, uri);

        Log.d(TAG, "Name = " + name);

        // These three name values are rejected as an unreadable import file, with error point 1.
        if (name == null || "<empty>".equals(name) || "???".equals(name)) {
            // The point number (1 to 5) is formatted into the message so each failure spot can be
            // told apart.
            view_error(1, getString(R.string.error_on_read_users_import_file), name == null ? "null" : name, null);

            return;
        }

        InputStream imported_users_stream;
        try {
            // A missing file gets its own message; any other failure to open uses the general read
            // error.
            imported_users_stream = resolver.openInputStream(uri);
        } catch(FileNotFoundException e) {
            view_error(2, getString(R.string.error_on_read_users_import_file_not_found), name, e);

            return;
        } catch (Exception e) {
            view_error(2, getString(R.string.error_on_read_users_import_file), name, e);

            return;
        }

        if (imported_users_stream == null) {
            view_error(3, getString(R.string.error_on_read_users_import_file), name, null);

            return;
        }

        // InputStreamReader without a charset decodes with the platform default charset.
        InputStreamReader imported_users_stream_reader = new InputStreamReader(imported_users_stream);
        BufferedReader imported_users_reader = new BufferedReader(imported_users_stream_reader);

        ArrayList<String> users_list = new ArrayList<>();
        boolean error = false;
        int number_of_read_lines = 0;
        // Current list size; together with the pairs collected so far it is checked against
        // MAX_USERS.
        int user_amount = getListView().getCount();
        int toal_amount_of_users = user_amount;
        int number_of_overriden_users = 0;

        // Skip first (caption) line
        try {
            // The first line is a caption and is discarded; an empty file leaves the list empty,
            // so nothing is inserted and the summary reports 0.
            if (imported_users_reader.readLine() != null) {
                number_of_read_lines += 1;
            }
        } catch (IOException e) {
            view_error(4, getString(R.string.error_on_read_users_import_file), name, e);
        }

        // The same separator resource is later used to join and re-split the collected pairs.
        String separator = getString(R.string.export_separator);

        while (true) {
            String line;

            try {
                line = imported_users_reader.readLine();
                if (line == null) {
                    break;
                }
            } catch (IOException e) {
                error = true;

                view_error(5, getString(R.string.error_on_read_users_import_file), name, e);

                break;
            }

            number_of_read_lines += 1;

            // Checked on every line read, including blank ones and duplicates. Example: 2998
            // existing users plus 2 collected makes 3000, so one more line of any kind aborts the
            // whole import, while a file that ends exactly there passes.
            if (user_amount + users_list.size() >= MAX_USERS) {
                error = true;
                String msg = String.format(getString(R.string.import_users_max_users_reached_before_file_end), MAX_USERS, user_amount, MAX_USERS - user_amount, name);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            // 1. check user name length
            // 2. check format
            if (line.length() == 0) {
                continue;
            }

            // split treats the separator as a regular expression and drops trailing empty fields.
            // So "Anna" with a separator but no name yields one field and fails the format check,
            // as does a line with three fields. Field 0 is the forename and field 1 the name.
            String[] forename_name = line.split(separator);

            if (forename_name.length != 2) {
                error = true;
                String msg = String.format(getString(R.string.import_users_wrong_line_format_message), name, number_of_read_lines, line);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            // Both parts are trimmed before the empty-field and length checks, so a line of only
            // spaces around the separator counts as empty.
            String forename = forename_name[0].trim();
            String name1 = forename_name[1].trim();

            if (forename.length() == 0) {
                error = true;
                String msg = String.format(getString(R.string.import_users_forename_is_empty_message), name, number_of_read_lines, line);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            if (name1.length() == 0) {
                error = true;
                String msg = String.format(getString(R.string.import_users_name_is_empty_message), name, number_of_read_lines, line);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            // A trimmed forename of 61 characters exceeds the limit of 60 and aborts the import.
            if (forename.length() > MAX_NAME_FORENAME_LEN) {
                error = true;
                String msg = String.format(getString(R.string.import_users_forename_is_to_long_message), name, number_of_read_lines, forename, forename.length(), MAX_NAME_FORENAME_LEN);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            if (name1.length() > MAX_NAME_FORENAME_LEN) {
                error = true;
                String msg = String.format(getString(R.string.import_users_name_is_to_long_message), name, number_of_read_lines, name1, name1.length(), MAX_NAME_FORENAME_LEN);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.import_users_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text,
                        null);
                alert_dialog = builder.create();
                alert_dialog.show();

                break;
            }

            // binarySearch is valid only because the list is re-sorted after every add; a
            // non-negative index means the pair was already collected from an earlier line, and it
            // is counted as overridden instead of inserted twice.
            if (Collections.binarySearch(users_list, forename + separator + name1) > -1) { // User already exists.
                number_of_overriden_users += 1;

                continue;
            }

            // Check if user already exists in database
            {
                String[] select_columns = new String[]{
                        "_id"
                };
                Uri uri1 = UriCon.getUsersUri(mandant_id, 0);
                String selection = "forename=? AND name=?";
                String[] selectionArgs = new String[]{forename, name1};

                Cursor cursor1 = requireContext().getContentResolver().query(uri1, select_columns, selection, selectionArgs, null);
                // A null cursor is treated as "not stored", so the pair is collected.
                if (cursor1 != null) {
                    if (cursor1.getCount() > 0) {
                        // User already exists.

                        if (!cursor1.isClosed()) {
                            cursor1.close();
                        }

                        number_of_overriden_users += 1;

                        continue;
                    }

                    if (!cursor1.isClosed()) {
                        cursor1.close();
                    }
                }
            }

            // Stores the pair joined in forename-separator-name order; sorting keeps the
            // binarySearch above correct.
            users_list.add(forename + separator + name1);
            Collections.sort(users_list);
        }

        try {
            // Closing the underlying stream is enough for the readers wrapped around it; a close
            // failure is only logged.
            imported_users_stream.close();
        } catch(IOException e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));

            Log.e(TAG, errors.toString());
        }

        // Nothing from the file is inserted if any line was rejected or reading failed.
        if (error) {
            return;
        }

        // Insert
        ContentValues users_cv = new ContentValues();

        // Each joined key is split again with the same separator; index 1 is the name and index 0
        // the forename, mirroring the order used when joining.
        for (String forename_name : users_list) {
            String[] forename_name1 = forename_name.split(separator);

            users_cv.put("mandant_id", mandant_id);
            users_cv.put("name", forename_name1[1]);
            users_cv.put("forename", forename_name1[0]);
            users_cv.put("notification_flags", 0);
            users_cv.put("permanent_flags", 0);
            users_cv.put("alarm_flags", 0);
            users_cv.put("medium_type", 1);
            users_cv.put("medium_id", 0);

            Uri uri1 = requireContext().getContentResolver().insert(UriCon.getUsersUri(mandant_id, 0), users_cv);

            // Cleared so each insert starts from an empty set of values; every column is put again
            // on the next pass.
            users_cv.clear();

            Log.d(TAG, "Uri=" + (uri1 == null ? "null" : uri1.toString()));
        }

        Log.d(TAG, "Users import ok. Users already exists: " + toal_amount_of_users + ", readed lines: " + number_of_read_lines + ", imported users: " + users_list.size() + ", overriden user names: " + number_of_overriden_users);

        // Reports how many pairs were inserted and how many were skipped as already present.
        String msg = String.format(getString(R.string.import_users_ok_message), users_list.size(), number_of_overriden_users);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(R.string.import_users_list_title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok_button_text,
                null);
        alert_dialog = builder.create();
        alert_dialog.show();
    }

    /**
     * Logs the stack trace when there is an exception, then shows msg as a format string filled
     * with the file name first and the point number second.
     */
    private void view_error(int point, String msg, String filename, Exception e) {
        if (e != null) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));

            Log.e(TAG, errors.toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setMessage(String.format(msg, filename, point));
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text,
                null);
        alert_dialog = builder.create();
        alert_dialog.show();
    }

    /**
     * A host that does not implement OnFragmentInteractionListener fails here with a
     * ClassCastException that names the activity; otherwise the host is told to show the users
     * title.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.d(TAG, "onAttach(Context context)");
        try {
            listener = (OnFragmentInteractionListener) getActivity();

            if (listener != null) {
                listener.onFragmentInteraction(R.string.nav_users_title);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Finishing the action mode also runs onDestroyActionMode, which clears action_mode and shows
     * the button again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    /**
     * fillData runs first so usersAdapter exists before the action-mode callbacks touch it, and
     * eund_listener is built from the listener set in onAttach.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        Log.d(TAG, "onViewCreated()");

        fillData();

        eund_listener = new EditUserNameListener(mandant_id, requireActivity(), listener, null, this);

        // The button belongs to the activity's layout, not to this fragment's view.
        FloatingActionButton fab = requireActivity().findViewById(R.id.fab_users);
        fab.setOnClickListener(v -> {
            if (getListView().getCount() >= MAX_USERS) {
                String msg = String.format(getText(R.string.max_amount_of_users_reached_message).toString(), MAX_USERS);
                Snackbar.make(v, msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                return;
            }

            // Id 0 with null names opens the dialog for a new user; its OK result returns through
            // onDialogNewUserOkClick.
            EditUserNameDialog.newInstance(0, null, null, null, null, this).show(getParentFragmentManager(), "new_user");
        });

        // id is the row's _id from the cursor, which is passed to the host to open that user for
        // editing.
        getListView().setOnItemClickListener((parent, view1, position, id) -> {
                Log.d(TAG, "onItemClick() parent=" + parent + " view=" + view1 + " position=" + position + " id=" + id);

                listener.editUser(id, false);
            });

        listView = getListView();
        // In modal multi-choice mode, a long press starts the contextual action mode handled
        // below.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) { // position: row in list, id: row id
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");

                // With two rows checked, the subtitle reads "2" plus the selected text.
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");

                } else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");
                // Respond to clicks on the actions in the CAB
                if (item.getItemId() == R.id.users_action_delete) {
                    deleteCheckedItems();
                    return true;
                } else {
                    return false;
                }
            }

            // Asks for confirmation only when at least one row is checked; the local alert_dialog
            // here is separate from the field.
            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");

                int selected_items_count = listView.getCheckedItemCount();
                if (selected_items_count > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                    builder.setMessage(R.string.delete_items_confirmation_message).setTitle(R.string.confirmation_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text,
                            (dialog, id) -> {
                                // delete checked items
                                delete_selected_users();
                            });
                    builder.setNegativeButton(R.string.cancel_button_text,
                            null);

                    AlertDialog alert_dialog = builder.create();
                    alert_dialog.show();
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.users_actions_menu, menu);

                // The button stays hidden while rows are being selected and returns in
                // onDestroyActionMode.
                fab.hide();

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Here you can make any necessary updates to the activity when
                // the CAB is removed. By default, selected items are deselected/unchecked.
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");

                // Rows stop showing as checkable once the selection mode ends.
                usersAdapter.setCheckable(false);

                action_mode = null;

                fab.show();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");

                // Called when the mode starts and again on invalidate, so the adapter shows
                // checkable rows and action_mode tracks the live mode.
                usersAdapter.setCheckable(true);

                action_mode = mode;

                mode.setTitle(R.string.nav_users_title);

                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }

                return true;
            }
        });

        // If the activity intent carries this extra, its long value is a user id and that user's
        // editor opens directly; otherwise the first entry the stored string set's iterator yields
        // is parsed as a user id.
        if (Objects.requireNonNull(getActivity(), "getActivity() must be not null.").getIntent().hasExtra(getString(R.string.sp_mar_sms_response_recived))) {
            Bundle extras = Objects.requireNonNull(requireActivity().getIntent().getExtras(), "getExtras()  must be not null.");
            long id = extras.getLong(getString(R.string.sp_mar_sms_response_recived));

            listener.editUser(id, false);
        } else {
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getContext());

            Set<String> set = sharedPreference.getStringSet(getString(R.string.sp_mar_sms_response_recived), null);

            if (set != null && !set.isEmpty()) {
                Iterator<String> iterator = set.iterator();

                listener.editUser(Long.parseLong(iterator.next()), false);
            }
        }
    }

    /**
     * Starts the loader when none exists and restarts it otherwise, so a recreated view gets a
     * fresh query. The adapter starts with no cursor and gets one in onLoadFinished.
     */
    private void fillData() {
        Log.d(TAG, "fillData()");
        // Fields from the database (projection)
        String[] from = new String[] { "name", "forename"};
        // Fields on the UI to which we map
        int[] to = new int[] { R.id.fragment_users_row_user_name, R.id.fragment_users_row_user_forename };

        // Create the loader. The loader will take care of the query.
        // It does its best to keep the data fresh: if something changes in the database, content resolver will notify the loader
        // so it can re-run the query and update the UI.
        if(LoaderManager.getInstance(this).getLoader(0) == null){
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }

        usersAdapter = new UsersCursorAdapter(getActivity(), R.layout.fragment_users_row, null, from, to, 0);
        setListAdapter(usersAdapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        // Query to only include the defined fields.
        String[] projection_in = new String[] {
                "_id",
                "name",
                "forename",
                "medium_type",
                "medium_id"
        };

        // Loads all of the mandant's users in the chosen columns, sorted by name and then
        // forename, ignoring case.
        CursorLoader cursor_loader = new CursorLoader(requireContext(),
                UriCon.getUsersUri(mandant_id, 0),
                projection_in,         // Projection
                null,               // Selection
                null,        // Selection args
                "name COLLATE NOCASE, forename COLLATE NOCASE");

        return cursor_loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");

        // First fetch the phablets whose need_update flag is set
        Uri uri = UriCon.getPhabletsUri(mandant_id);
        ArrayList<Long> phablets = new ArrayList<>();

        // Define projection: which columns from the database you will actually use after this query.
        String[] projection = {
                "_id"
        };

        // Defines a string to contain the selection clause
        String selection = "need_update=1";

        // Runs on every load result, so the adapter's phablet list is refreshed together with the
        // user rows.
        Cursor cursor_phablets = requireActivity().getContentResolver().query(uri, projection, selection, null, "_id");
        if (cursor_phablets != null) {
            if (cursor_phablets.moveToFirst()) {
                do {
                    phablets.add(cursor_phablets.getLong(cursor_phablets.getColumnIndexOrThrow("_id")));

                } while (cursor_phablets.moveToNext());
            }

            if (!cursor_phablets.isClosed()) {
                cursor_phablets.close();
            }
        }

        // Set before the swap so rows bound from the new cursor already see the current phablet
        // ids.
        usersAdapter.set_phablets(phablets);

        // swapCursor returns the previous cursor, which is closed here if it is still open.
        Cursor cursor = usersAdapter.swapCursor(data);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");

        // This is called when the data need to be deleted
        Cursor cursor = usersAdapter.swapCursor(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * getCheckedItemIds returns the stable row ids of the checked rows, and each is deleted
     * through its own user URI, one delete call per id.
     */
    private void delete_selected_users() {
        long[] ids = listView.getCheckedItemIds();

        for (long id : ids) {
            // Get Uri of user
            Uri uri = UriCon.getUsersUri(mandant_id, id);

            int items_deleted = requireContext().getContentResolver().delete(uri, null, null);

            Log.d(TAG, "deleted items=" + items_deleted);
        }
    }

    /**
     * Both dialog callbacks hand their arguments unchanged to the listener built in onViewCreated.
     */
    @Override
    public void onDialogNewUserOkClick(String name, String forename) {
        eund_listener.onDialogNewUserOkClick(name, forename);
    }

    @Override
    public void onDialogEditUserNameOkClick(long id, String name, String forename, String old_name, String old_forename){
        eund_listener.onDialogEditUserNameOkClick(id, name, forename, old_name, old_forename);
    }
}
