/*
 * Lists the locks of one mandant through a CursorLoader on the locks content URI. It lets the user
 * add, edit and delete locks, and bulk-import lock names from a text file. Every name is checked
 * against a 60-character limit, the export separator, names already stored and a ceiling of 2000
 * locks. For log requests on one checked, initialised lock, and for initialisation started from
 * the edit dialog, the pending DeviceInfo is kept in a field while SLService is started or bound,
 * and service_state_changed or onResume sends the request once connected. Replies reach
 * handle_message, where a success reply only sets a flag and the later reply 11 shows the result,
 * while a failure reply ends the wait at once.
 */
package com.zenlelio.app.a1.locks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.ProgressDialog;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.DeviceInfo;
import com.zenlelio.app.a1.service.I_DeviceInfo;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.response.SapStcResponseBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseExtDeviceInfo;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Implements several callback interfaces so the edit dialog, the progress dialog, ServiceConnector
 * and the main activity all call back into this one instance; the fields below carry the state
 * those callbacks share.
 */
public class LocksFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, EditLockDialog.DialogButtonListener,
        ServiceConnector.ServiceStateListener, ServiceConnector.MessageHandler, ProgressDialog.ProgressDialogListener,
        AbstractMainActivity.I_StartServiceCancelable {

    private static final String TAG = "LocksFragment";
    /**
     * Bundle key under which newInstance stores the mandant id and onCreate reads it back.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";


    /**
     * Adapter created in fillData with no cursor; the loader callbacks swap the live cursor in and
     * out, and the action-mode callbacks switch its checkable state on and off.
     */
    private LocksCursorAdapter locks;
    /**
     * Current contextual action mode, set in onPrepareActionMode and cleared in
     * onDestroyActionMode, so onDetach can finish it if it is still open.
     */
    private ActionMode action_mode;
    private ListView listView;
    /**
     * Holds the most recent import or error dialog built here; each new dialog replaces the
     * reference.
     */
    private AlertDialog alert_dialog;
    /**
     * Progress dialogs shown while waiting for the service to answer a log request or an
     * initialisation; null when no such wait is in progress, and cleared by handle_message,
     * onPause or onDialogDismiss.
     */
    private ProgressDialog request_logs_dialog = null;
    private ProgressDialog init_lock_dialog = null;
    /**
     * Device waiting to be initialised or asked for logs; a non-null value is how onResume,
     * service_state_changed and handle_message know which action is pending.
     */
    private I_DeviceInfo lock_to_init = null;
    private I_DeviceInfo lock_to_request_logs = null;
    /**
     * True while an action waits for the service to start or bind; onPause keeps pending work only
     * while this is set, and service_state_changed returns early once it is cleared.
     */
    private boolean wait_on_service_connection = false;
    /**
     * Whether SLService was already running when the current action began; onDialogDismiss stops
     * the service only when this is false, so a service that was running beforehand is left
     * running.
     */
    private boolean service_already_runs;


    /**
     * Activity cast to OnFragmentInteractionListener in onAttach and dropped in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Id of the mandant whose locks are listed; every locks and mandants URI in this class is
     * built from it. It stays 0 if the fragment was created without arguments.
     */
    private long mandant_id;

    /**
     * The framework recreates fragments through this constructor, so all setup comes from the
     * arguments Bundle rather than constructor parameters.
     */
    public LocksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mandant_id id of the mandant.
     * @return A new instance of fragment LocksFragment.
     */
    public static LocksFragment newInstance(long mandant_id) {
        Log.d(TAG, "constructor(long mandant_id=" + mandant_id + ")");
        LocksFragment fragment = new LocksFragment();
        Bundle args = new Bundle();
        // Storing the id in the arguments lets it survive the fragment being recreated, when only
        // the empty constructor runs.
        args.putLong(ARG_MANDANT_ID, mandant_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null only when newInstance was bypassed; then mandant_id keeps its
        // default of 0 and all queries target mandant 0.
        if (getArguments() != null) {
            mandant_id = getArguments().getLong(ARG_MANDANT_ID);
        } else {
            Log.d(TAG, "onCreate() getArguments() == null");
        }
        Log.d(TAG, "onCreate() mandant_id=" + mandant_id);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_locks, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Of the three items handled in onOptionsItemSelected, the generate and ping items are
        // hidden right after inflating, so import is the one the user sees.
        inflater.inflate(R.menu.menu_locks_fragment, menu);
        // test menu
        menu.findItem(R.id.action_generate_locks).setVisible(false);
        menu.findItem(R.id.action_ping_electronic).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        // Ceiling on locks per mandant used by the generator and the import entry; the FAB
        // listener and import_locks use the same 2000 as a literal.
        int locks_amount = 2000;

        // test menu
        if (item.getItemId() == R.id.action_generate_locks) {
            String text;
            int amount;
            Uri uri;
            ContentValues newValues;
            String[] locks_projection = {"_id"};
            SecureRandom rnd;

            // The count starts from the rows currently in the list, so the loop tops the mandant
            // up to locks_amount rather than adding a fixed number of locks.
            amount = getListView().getCount();
            if (amount >= locks_amount) {
                text = String.format(getText(R.string.max_amount_of_locks_reached_message).toString(), locks_amount);
                Snackbar.make(getListView(), text, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return true;
            }
            uri = UriCon.getLocksUri(mandant_id, 0);
            newValues = new ContentValues();
            newValues.put("mandant_id", mandant_id);
            newValues.put("open_time", 6);
            newValues.put("is_initialized", 0);
            newValues.put("need_update", 1);
            rnd = new SecureRandom();
            // i only grows, so names are tried as Tür 01 to Tür 09, then Tür 10 onward, and a name
            // already in use is skipped without counting toward amount. With Tür 01 and Tür 03
            // stored and two slots free, Tür 02 and Tür 04 are added.
            int i = 0;
            while (amount < locks_amount) {
                i++;
                if (i < 10) {
                    text = "Tür 0" + i;
                } else {
                    text = "Tür " + i;
                }
                String where_name;
                Cursor locks_c;
                where_name = "name=?";
                // Names are matched exactly against this mandant's locks; a null or closed cursor
                // is treated as no match, so the name is used.
                locks_c = requireContext().getContentResolver().query(uri, locks_projection, where_name, new String[]{text}, null);
                if (locks_c != null && !locks_c.isClosed()) {
                    if (locks_c.getCount() > 0) {
                        // name is already used, try the next one
                        locks_c.close();
                        continue;
                    }
                    locks_c.close();
                }
                // newValues is reused between iterations; put replaces the previous name and
                // random_id, while the columns set before the loop stay as they are.
                newValues.put("name", text);
                /////////////////////////////////////////////////////////
                // Random ID
                /////////////////////////////////////////////////////////
                String where_rnd_id;
                // Masking with 0xffff keeps the low 16 bits, so the id lies in 0..65535; a draw of
                // -1 becomes 65535. The loop below redraws until no lock of this mandant already
                // has the id.
                int random_id = (rnd.nextInt() & 0xffff);
                uri = UriCon.getLocksUri(mandant_id, 0);
                where_rnd_id = "random_id=?";
                locks_c = requireActivity().getContentResolver().query(uri, locks_projection, where_rnd_id, new String[]{String.valueOf(random_id)}, null);
                while (locks_c != null && locks_c.getCount() > 0) {
                    if (!locks_c.isClosed()) {
                        locks_c.close();
                    }
                    random_id = (rnd.nextInt() & 0xffff);
                    locks_c = requireContext().getContentResolver().query(uri, locks_projection, where_rnd_id, new String[]{String.valueOf(random_id)}, null);
                }
                if (locks_c != null && !locks_c.isClosed()) {
                    locks_c.close();
                }

                newValues.put("random_id", random_id);

                // Each insert goes to the collection URI (lock id 0). A null result is only logged
                // and still counted in amount, so the loop always ends after reaching
                // locks_amount.
                Uri new_uri = requireContext().getContentResolver().insert(UriCon.getLocksUri(mandant_id, 0), newValues);
                Log.d(TAG, "Uri=" + ((new_uri == null) ? "null" : new_uri.toString()));
                amount++;
            }
            return true;
        } else if (item.getItemId() == R.id.action_ping_electronic) {
            // The ping is sent only when the service is already running and bound; otherwise the
            // item does nothing and is still reported as handled.
            service_already_runs = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
            if (!service_already_runs) {
                // service is not running:
                return true;
            } else {
                if (!ServiceConnector.isBound()) {
                    return true;
                }
                // -20: ping electronic
                int status = ServiceConnector.send_message(-20);
                // On a send failure the handler is removed so no stale reply reaches this fragment.
                if (status == ServiceConnector.MESSANGER_IS_NULL || status == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
                    // messenger is null or service crashed:

                    ServiceConnector.remove_handler(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.repeat_after_restart_bt_communicator_text)
                            .setTitle(R.string.error_title);
                    // Add the buttons
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }

                return true;
            }

        } else if (item.getItemId() == R.id.menu_locks_fragment_action_import) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // The ceiling is checked before the picker opens, with a fresh count from the provider
            // rather than the list view, so a full mandant gets an explanatory dialog instead of a
            // file chooser.
            if (get_amount_locks_in_current_mandant() >= locks_amount) {
                builder.setMessage(String.format(getText(R.string.max_amount_of_locks_reached_message).toString(), locks_amount));
                // Add the button
                builder.setTitle(R.string.import_locks_list_title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(R.string.ok_button_text, null);
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
            // The message is filled with the separator that lock names may not contain, the
            // 60-character name limit and the lock ceiling, the same rules import_locks enforces.
            builder.setMessage(String.format(getString(R.string.import_locks_list_message), getString(R.string.export_separator), 60, locks_amount))
                    .setTitle(R.string.import_locks_list_title)
                    .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // create intent
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                            // add category
                            intent.addCategory(Intent.CATEGORY_OPENABLE);

                            // set MIME type for filter
                            intent.setType("application/*");

                            // set MIME type for filter
                            intent.setType("text/*");

                            // Opens the system document picker through the launcher registered as
                            // a field; the chosen Uri comes back in that launcher's callback,
                            // which calls import_locks.
                            import_locks_list_launcher.launch(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        return true;
    }


    /**
     * Counts this mandant's lock rows by querying only the _id column. A null cursor is turned
     * into an IllegalStateException, which propagates to the caller because neither caller here
     * catches it.
     */
    private int get_amount_locks_in_current_mandant() {
        Uri uri = UriCon.getLocksUri(mandant_id, 0);
        String[] columns = new String[]{"_id"};
        Cursor c = requireContext().getContentResolver().query(uri, columns, null, null, null);
        if (c != null) {
            int result = c.getCount();
            if (!c.isClosed()) {
                c.close();
            }
            return result;
        } else {
            throw new IllegalStateException("cursor is null.");
        }
    }


    /**
     * Reads a text file of lock names, one per line after a header line, and inserts them only if
     * the whole file passes. Any read error, over-long name, forbidden separator or reaching the
     * ceiling aborts before anything is stored. Names repeated inside the file or already stored
     * are skipped and counted, and a summary dialog reports imported and skipped counts.
     */
    private void import_locks(Uri uri) {
        InputStream inputstream;
        ContentResolver contentResolver = requireContext().getContentResolver();
        // The display name is used only in messages; a null name, or one equal to the literal
        // <empty> or ???, stops the import at error stage 1.
        String name = ((PasswordProtectedActivity) requireActivity()).getContentName(contentResolver, uri);
        Log.d(TAG, "Name = " + name);
        if (name == null || "<empty>".equals(name) || "???".equals(name)) {
            view_error(1, getString(R.string.error_on_read_locks_import_file), ((name == null) ? "null" : name), null);
            return;
        }

        try {
            // Opening the stream can fail with FileNotFoundException, which gets its own message,
            // or with any other exception; both report stage 2, and a null stream reports stage 3.
            inputstream = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            view_error(2, getString(R.string.error_on_read_locks_import_file_not_found), name, e);
            return;
        } catch (Exception e) {
            view_error(2, getString(R.string.error_on_read_locks_import_file), name, e);
            return;
        }

        if (inputstream == null) {
            view_error(3, getString(R.string.error_on_read_locks_import_file), name, null);
            return;
        }
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android, so the file is decoded as UTF-8.
        InputStreamReader isr = new InputStreamReader(inputstream);
        BufferedReader br = new BufferedReader(isr);

        String readed_line; // wird aus Datei gelesen
        boolean unexpected_end = false;
        // lines_counter holds the 1-based number of the last line read, header included;
        // name_not_imported_cause_already_used counts names skipped as duplicates.
        int lines_counter = 0, name_not_imported_cause_already_used = 0;
        ArrayList<String> locks_list = new ArrayList<>();

        // Counted once before reading; together with locks_list.size() it decides when the ceiling
        // of 2000 is reached.
        int amount_locks_in_current_mandant = get_amount_locks_in_current_mandant();

        // the first line is the header
        try {
            // The header is read and discarded. In an empty file lines_counter stays 0 and the
            // loop ends at once on the null read, giving a successful import of nothing with
            // counts 0 and 0.
            readed_line = br.readLine();
            lines_counter = (readed_line != null) ? 1 : 0;
            Log.d(TAG, "Header, Readed line:\"" + readed_line + "\"");
        } catch (IOException e) {
            view_error(4, getString(R.string.error_on_read_locks_import_file), name, e);
            unexpected_end = true;
        }

        // The do-while(true) loop runs until a null read at end of file or a break that sets
        // unexpected_end; each continue skips the current line and reads the next.
        if (!unexpected_end) do {
            try {
                readed_line = br.readLine();
                if (readed_line == null) {
                    Log.d(TAG, "Row: " + lines_counter + " Readed line:\"" + readed_line + "\"");
                    break;
                }
                Log.d(TAG, "Row: " + lines_counter + " Readed line:\"" + readed_line + "\"");
            } catch (IOException e) {
                readed_line = null;
                view_error(5, getString(R.string.error_on_read_locks_import_file), name, e);
                unexpected_end = true;
                break;
            }
            lines_counter++;
            // The check runs on every line read, before the line is inspected, so even a blank
            // line aborts once the total is full. Example: 1995 stored plus 5 accepted names make
            // 2000, and any further line ends the import with nothing stored; end of file instead
            // breaks out first and the five are saved.
            if(locks_list.size() + amount_locks_in_current_mandant >= 2000) {

                // Format arguments are the ceiling, the stored count, the remaining free slots and
                // the file name; 1990 stored gives 10 free slots.
                String msg = String.format(getString(R.string.import_locks_max_locks_reached_before_file_end), 2000, amount_locks_in_current_mandant, 2000 - amount_locks_in_current_mandant, name);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.import_locks_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);
                alert_dialog = builder.create();
                alert_dialog.show();
                unexpected_end = true;
                break;
            }

            // Lines empty before trimming are skipped without touching the ceiling check, although
            // lines_counter still counts them.
            if (readed_line.length() == 0) {
                continue;
            }

            // eliminate whitespaces
            String new_name = readed_line.trim();
            Log.d(TAG, "new_name:\"" + new_name + "\"");

            // Length is measured after trimming, so surrounding spaces do not count toward the
            // limit; a 61-character name aborts the whole import while 60 is accepted.
            if (new_name.length() > 60) {
                /////////////////////////////////////////////////////
                // too long name => view error
                /////////////////////////////////////////////////////
                String msg = String.format(getString(R.string.import_locks_lockname_is_to_long_message), name, lines_counter, new_name, new_name.length(), 60);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.import_locks_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);
                alert_dialog = builder.create();
                alert_dialog.show();
                unexpected_end = true;
                break;
            }

            // The separator comes from the same string resource that name_ok and the import prompt
            // use; a name containing it aborts the import.
            if (new_name.contains(getString(R.string.export_separator))) {
                /////////////////////////////////////////////////////
                // name contains vorbiden separator character => view error
                /////////////////////////////////////////////////////
                String msg = String.format(getString(R.string.import_locks_lockname_contains_separator_message), name, lines_counter, new_name, getString(R.string.export_separator));
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.import_locks_list_title);
                builder.setMessage(msg);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);
                alert_dialog = builder.create();
                alert_dialog.show();
                unexpected_end = true;
                break;
            }

            // search if already imported:
            if (Collections.binarySearch(locks_list, new_name) > -1) {
                name_not_imported_cause_already_used++;
                continue;
            }
            // search if already in database
            String where_name;
            Cursor c;
            String[] locks_projection = {"_id"};
            Uri locks_uri = UriCon.getLocksUri(mandant_id, 0);
            where_name = "name=?";
            // A stored lock of this mandant with exactly this name makes the line a duplicate
            // rather than an error. A null cursor counts as no match, so the name is accepted.
            c = requireContext().getContentResolver().query(locks_uri, locks_projection, where_name, new String[]{new_name}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    if (!c.isClosed()) {
                        c.close();
                    }
                    name_not_imported_cause_already_used++;
                    continue;
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }

            // name can be imported
            locks_list.add(new_name);
            // Sorting after each add keeps the list ordered for the binarySearch above, and the
            // inserts later run in sorted name order.
            Collections.sort(locks_list);
        } while (true);

        try {
            // The stream is closed whether the loop ended normally or not; a close failure is only
            // logged and does not change the outcome.
            inputstream.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, sw.toString()); // stack trace as a string
        }
        // Every error path has already shown its own dialog, so returning here leaves the database
        // untouched.
        if (unexpected_end) {
            return;
        }

        /////////////////////////////////////////////////////////
        // success => store
        /////////////////////////////////////////////////////////
        ContentValues newValues = new ContentValues();

        // Each row is inserted before the next random_id is drawn, so the uniqueness query in
        // generate_device_random_id also sees locks added earlier in this loop. newValues is
        // cleared after each insert so no column carries over.
        for (String lock_name : locks_list) {
            newValues.put("mandant_id", mandant_id);
            newValues.put("random_id", generate_device_random_id());
            newValues.put("name", lock_name);
            newValues.put("open_time", 6);
            newValues.put("is_initialized", 0);
            newValues.put("need_update", 1);
            newValues.put("device_type", (short) 1);
            newValues.put("device_usage", (byte) 3);

            Uri new_uri = requireContext().getContentResolver().insert(UriCon.getLocksUri(mandant_id, 0), newValues);
            newValues.clear();
            Log.d(TAG, "Uri=" + ((new_uri == null) ? "null" : new_uri.toString()));
        }
        Log.d(TAG, "Locks import ok. Locks already exists: " + amount_locks_in_current_mandant + ", readed lines: " + lines_counter + ", imported locks: " + locks_list.size() + ", overriden lock names: " + name_not_imported_cause_already_used);
        // The imported count is the number of accepted names; an insert that returns null is only
        // logged and still counts as imported.
        String msg = String.format(getString(R.string.import_locks_ok_message), locks_list.size(), name_not_imported_cause_already_used);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.import_locks_list_title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok_button_text, null);
        alert_dialog = builder.create();
        alert_dialog.show();
    }

    /**
     * Logs the stack trace when an exception is given, then formats msg with the file name and
     * error_id in that order, so the resource string takes those two arguments. error_id tells
     * which stage of import_locks failed: 1 name, 2 open, 3 null stream, 4 header read, 5 line
     * read.
     */
    private void view_error(int error_id, String msg, String filename, Exception e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, sw.toString()); // stack trace as a string
        }

        String msg_f = String.format(msg, filename, error_id);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(msg_f);

        // Add the buttons
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, null);
        // Create the AlertDialog
        alert_dialog = builder.create();
        alert_dialog.show();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(Context context)");
        try {
            // An activity that does not implement OnFragmentInteractionListener becomes a
            // ClassCastException with a clearer message; on success the activity receives the
            // locks title resource.
            mListener = (OnFragmentInteractionListener) getActivity();
            if (mListener != null) {
                mListener.onFragmentInteraction(R.string.nav_locks_title);
            }
        } catch (ClassCastException e) {
            if (getActivity() == null) {
                throw new ClassCastException("parent Activity == null");
            }
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // The state listener is removed on every pause; onResume adds it back if a pending action
        // still waits for the service.
        ServiceConnector.remove_service_state_listener(this);

        // Pending work is dropped unless the fragment is waiting for the service with a device
        // queued; in that case everything is kept so onResume can carry on. Otherwise any shown
        // progress dialog is dismissed with a canceled message, naming the lock when it is known,
        // and both pending devices are cleared.
        if (!wait_on_service_connection || (lock_to_init == null && lock_to_request_logs == null)) {
            /////////////////////////////////////////////////////////////
            // Warten auf Aktion abgebrochen:
            /////////////////////////////////////////////////////////////
            if (init_lock_dialog != null) {
                // Only a dialog that is still not hidden is dismissed and followed by a cancel
                // message; a hidden one is left as it is.
                if (!init_lock_dialog.isHidden()) {
                    /////////////////////////////////////////////////////////////
                    // Warten auf init abgebrochen:
                    /////////////////////////////////////////////////////////////
                    init_lock_dialog.dismiss();
                    init_lock_dialog = null;
                    String msg;
                    if (lock_to_init != null) {
                        msg = String.format(getString(R.string.init_canceled_message), lock_to_init.get_name());
                    } else {
                        msg = getString(R.string.init_canceled_message2);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(msg);
                    builder.setTitle(R.string.init_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    builder.create().show();
                }
            }

            if (lock_to_init != null) {
                lock_to_init = null;
            }

            if (request_logs_dialog != null) {
                if (!request_logs_dialog.isHidden()) {
                    /////////////////////////////////////////////////////////////
                    // Warten auf request_logs abgebrochen:
                    /////////////////////////////////////////////////////////////
                    request_logs_dialog.dismiss();
                    request_logs_dialog = null;
                    String msg;
                    if (lock_to_request_logs != null) {
                        msg = String.format(getString(R.string.request_logs_canceled_message), lock_to_request_logs.get_name());
                    } else {
                        msg = getString(R.string.request_logs_canceled_message2);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(msg);
                    builder.setTitle(R.string.request_logs_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    builder.create().show();
                }
            }

            if (lock_to_request_logs != null) {
                lock_to_request_logs = null;
            }

            // Clearing the flag makes later service_state_changed calls return without sending
            // anything.
            wait_on_service_connection = false;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Resumes a pending init or log request after a pause. If the service is not running it is
        // started and the state listener waits. If it runs and is bound and connected, the action
        // is sent now. If it runs but is not connected, binding is requested and
        // service_state_changed sends the action.
        if (wait_on_service_connection && (lock_to_init != null || lock_to_request_logs != null)) {
            boolean service_is_running = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
            Log.d(TAG, "service already runs: " + service_already_runs);
            Log.d(TAG, "service is runing: " + service_is_running);
            // wait until service is runnig:
            if (!service_is_running) {
                // starts service:
                ServiceConnector.add_service_state_listener(this);
                ((AbstractMainActivity) requireActivity()).start_service(false);
                return;
            }
            // service is running
            Log.d(TAG, "service is bound: " + ServiceConnector.isBound());
            if (ServiceConnector.isBound() && ServiceConnector.isConnected()) {
                // The flag is cleared before sending, so service_state_changed no longer acts on
                // this wait; when both devices are set, initialisation is sent and the log request
                // is not.
                wait_on_service_connection = false;
                // Gerät muss initialisiert werden?
                if (lock_to_init != null) {
                    // Gerät initialisieren:
                    init_device();
                    return;
                }
                if (lock_to_request_logs != null) {
                    // Logs abrufen:
                    request_logs();
                    return;
                }
            } else {
                /////////////////////////////////////////////////////////////
                // bind to service
                /////////////////////////////////////////////////////////////
                ServiceConnector.add_service_state_listener(this);
                ServiceConnector.doBindService(requireContext());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Finishing the mode calls onDestroyActionMode, which turns off checkable rows and shows
        // the FAB again.
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }

        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // Starts or restarts the loader and attaches an adapter with no cursor; rows appear when
        // onLoadFinished swaps the cursor in.
        fillData();

        // The FAB is part of the activity layout, not this fragment's view, so it is looked up
        // through requireActivity.
        FloatingActionButton fab = requireActivity().findViewById(R.id.fab_locks);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ceiling check uses the rows currently shown; at 2000 a Snackbar appears
                // instead of the dialog.
                int current_amount_locks = getListView().getCount();
                if (current_amount_locks >= 2000) {
                    Snackbar.make(
                            view,
                            String.format(getText(R.string.max_amount_of_locks_reached_message).toString(), 2000),
                            Snackbar.LENGTH_LONG
                    ).setAction("Action", null).show();
                    return;
                }
                EditLockDialog dialog;
                // Lock id 0 with null names opens EditLockDialog with an open_time of 6; lock id 0
                // is also what onWrongInput treats as a new lock. This fragment is passed as the
                // DialogButtonListener that receives the result.
                dialog = EditLockDialog.newInstance(0, null, null, 6, 0, false, LocksFragment.this);
                dialog.show(getParentFragmentManager(), "new_lock");
            }
        });

        listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Cursor c;
                // For a CursorAdapter the item at a position is the cursor moved to that row, so
                // the name is read from it, while id is that row's _id.
                c = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(position);
                AssignedUsersDialog dialog = AssignedUsersDialog.newInstance(mandant_id, id, c.getString(c.getColumnIndexOrThrow("name")));
                dialog.show(getParentFragmentManager(), "send_mar_response");
            }
        });

        // Modal multiple choice starts the contextual action mode on a long press and sends check
        // changes to the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");

                // The subtitle shows the checked count, for example 3 followed by the selected
                // text, and is blanked when the last check is removed.
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");
                // Each known action goes to a helper and returns true; returning false leaves any
                // other item unhandled here.
                if (item.getItemId() == R.id.action_get_logs) {
                    request_logs_from_checked_lock();
                    return true;
                }

                if (item.getItemId() == R.id.locks_action_generate_aoi_data) {
                    generate_aoi_data();
                    return true;
                }

                if (item.getItemId() == R.id.locks_action_delete) {
                    deleteCheckedItems();
                    return true;
                }

                if (item.getItemId() == R.id.locks_action_edit) {
                    editCheckedItem();
                    return true;
                }

                return false;
            }

            // Works on exactly one checked lock: none returns silently, more than one shows a
            // Snackbar. The first checked position is found by scanning the list, the row is read
            // from the adapter, and an uninitialised lock is refused with a Snackbar.
            private void request_logs_from_checked_lock() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().get_logs");
                if (listView.getCheckedItemCount() == 0) {
                    // should not happen
                    return;
                }
                if (listView.getCheckedItemCount() > 1) {
                    Snackbar.make(getListView(), R.string.multiple_items_wrong_for_edit_short_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                // get first (only checked item):
                int pos = -1;

                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i)) {
                        pos = i;
                        break;
                    }
                }

                Cursor cursor;
                cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(pos);

                if (cursor.getInt(cursor.getColumnIndexOrThrow("is_initialized")) == 0) {
                    // device has not been initialised
                    Snackbar.make(getListView(), R.string.logs_can_be_requested_only_by_initialised_lock_short_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                // These columns come from the loader projection in onCreateLoader; a column
                // missing there would make getColumnIndexOrThrow throw.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                int random_id = cursor.getInt(cursor.getColumnIndexOrThrow("random_id"));
                long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                SapDeviceType device_type = new SapDeviceType(SapDeviceType.to_type(cursor.getShort(cursor.getColumnIndexOrThrow("device_type"))));
                // device_usage is read as a short and narrowed to byte before conversion, matching
                // the byte value written on insert.
                SapDeviceUsage device_usage = new SapDeviceUsage(SapDeviceUsage.to_usage(((byte) cursor.getShort(cursor.getColumnIndexOrThrow("device_usage")))));
                long mandant_uid;
                // get_mandant_uid shows its own error dialog before throwing, so the catch only
                // stops the action.
                try {
                    mandant_uid = get_mandant_uid();
                } catch (IllegalStateException e) {
                    // error is already showed
                    return;
                }

                // The last argument is true here, while onDialogInitDevice passes whether a new
                // random id was generated.
                I_DeviceInfo device = new DeviceInfo(mandant_id, mandant_uid, id, random_id, uid, name, device_type, device_usage, true);
                request_logs(device);
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().get_logs end");

            }


            // Builds aoi data for one checked, initialised lock from the mandant's stored key
            // pair, copies it as hex to the clipboard and shows it in a dialog. Each failure shows
            // a toast with its stage number: 1 empty mandant cursor, 2 null cursor, 3 missing
            // public key, 4 missing secret key, 5 wrapper creation, 6 generation status.
            private void generate_aoi_data() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().generate_aoi_data");
                if (listView.getCheckedItemCount() == 0) {
                    // should not happen
                    return;
                }
                if (listView.getCheckedItemCount() > 1) {
                    Snackbar.make(getListView(), R.string.multiple_items_wrong_for_edit_short_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                // get first (only checked item):
                int pos = -1;

                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i)) {
                        pos = i;
                        break;
                    }
                }

                Cursor cursor;
                cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(pos);

                if (cursor.getInt(cursor.getColumnIndexOrThrow("is_initialized")) == 0) {
                    // device has not been initialised
                    Snackbar.make(getListView(), R.string.aoi_can_be_generated_only_by_initialised_lock_short_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                int random_id = cursor.getInt(cursor.getColumnIndexOrThrow("random_id"));
                long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
                // get device type:
                SapDeviceType device_type = new SapDeviceType(SapDeviceType.to_type(cursor.getShort(cursor.getColumnIndexOrThrow("device_type"))));

                // get public and secret key and mandant uid:
                String[] mandant_projection = {"mandant_uid", "created_on", "cert_public_key", "cert_secret_key"};
                // One query on the mandant row supplies the uid, the creation time and both keys.
                Uri uri = UriCon.getMandantsUri(mandant_id);

                Cursor c = requireContext().getContentResolver().query(uri, mandant_projection, null, null, null);
                long mandant_uid;
                long mandant_created_on;
                Calendar mandant_created_on_cal;

                String public_key_string = null;
                byte[] pubKey = null;
                String secret_key_string = null;
                byte[] secKey = null;

                if (c != null) {
                    if (c.moveToFirst()) {
                        mandant_uid = c.getLong(c.getColumnIndexOrThrow("mandant_uid"));
                        mandant_created_on = c.getLong(c.getColumnIndexOrThrow("created_on"));
                        mandant_created_on_cal = Calendar.getInstance();
                        // A created_on of 0 or less leaves the calendar at the current time, so
                        // the relative year computed below becomes 0.
                        if (mandant_created_on > 0) {
                            mandant_created_on_cal.setTime(ByteUtils.utc_ms_to_local_date(mandant_created_on));
                        }
                        public_key_string = c.getString(c.getColumnIndexOrThrow("cert_public_key"));
                        secret_key_string = c.getString(c.getColumnIndexOrThrow("cert_secret_key"));
                    } else {
                        if (!c.isClosed()) {
                            c.close();
                        }
                        Log.e(TAG, "cursor is empty.");
                        Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text), 1), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                } else {
                    Log.e(TAG, "cursor is null");
                    Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text), 2), Toast.LENGTH_LONG).show();
                    return;
                }
                if (public_key_string == null || public_key_string.length() <= 0) {
                    Log.e(TAG, "authority public key is null");
                    Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text), 3), Toast.LENGTH_LONG).show();
                    return;
                }

                // Keys are stored as space-separated hex bytes; each token is parsed base 16 and
                // narrowed to a byte, so 1a becomes 26 and ff becomes 255 and then -1. A token
                // that is not hex throws NumberFormatException, which is not caught here.
                StringTokenizer st1 = new StringTokenizer(public_key_string, " ");
                int public_key_string_size = st1.countTokens();
                pubKey = new byte[public_key_string_size];
                for (int i = 0; i < public_key_string_size; i++) {
                    pubKey[i] = (byte) Short.parseShort(st1.nextToken(), 16);
                }


                // The secret key gets its own emptiness check, stage 4, and is parsed the same way
                // as the public key.
                if (secret_key_string == null || secret_key_string.length() <= 0) {
                    Log.e(TAG, "authority secret key is null");
                    Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text), 4), Toast.LENGTH_LONG).show();
                    return;
                }

                StringTokenizer st2 = new StringTokenizer(secret_key_string, " ");
                int secret_key_string_size = st2.countTokens();
                secKey = new byte[secret_key_string_size];
                for (int i = 0; i < secret_key_string_size; i++) {
                    secKey[i] = (byte) Short.parseShort(st2.nextToken(), 16);
                }


                //////////////////////////////////////////////////////
                // generate aoi_data:
                //////////////////////////////////////////////////////
                int status;
                // The output buffer holds up to 140 bytes; aoi_data_size passes the capacity in as
                // a one-element array, and its first element is read back afterwards as the
                // written length.
                byte[] aoi_data = new byte[140];
                int[] aoi_data_size = new int[1];
                aoi_data_size[0] = aoi_data.length;
                Calendar valid_from;
                Calendar valid_to;
                TimeDataRelative authorize_from;
                TimeDataRelative authorize_to;
                StpCwrapper stp_c_wrapper;
                byte seed[] = new byte[32]; // leeres 32 byte Array anlegen
                SecureRandom secure_random = new SecureRandom();
                secure_random.nextBytes(seed);  // mit Zufallszahlen füllen
                // The wrapper is seeded with 32 bytes from SecureRandom; any exception from its
                // constructor ends the action at stage 5.
                try {
                    stp_c_wrapper = new StpCwrapper(seed);
                }catch (Exception e) {
                    Log.e(TAG, "exception by init stp_c_wrapper.");
                    e.printStackTrace();
                    Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text), 5), Toast.LENGTH_LONG).show();
                    return;
                }

                byte uid_array[] = new byte[8];
                // The mandant uid is written as 8 bytes into uid_array for the generator.
                uid_array = ByteUtils.longToBytes(mandant_uid, uid_array, 0);
                valid_from = Calendar.getInstance();
                // The window starts 30 seconds from now. The year is given relative to the mandant
                // creation year, so a mandant created three years earlier yields 3; MONTH comes
                // straight from Calendar and is zero-based, so March is 2.
                valid_from.add(Calendar.SECOND, 30);

                authorize_from = new TimeDataRelative(
                        valid_from.get(Calendar.YEAR) - mandant_created_on_cal.get(Calendar.YEAR),
                        valid_from.get(Calendar.MONTH),
                        valid_from.get(Calendar.DAY_OF_MONTH),
                        valid_from.get(Calendar.HOUR_OF_DAY),
                        valid_from.get(Calendar.MINUTE),
                        valid_from.get(Calendar.SECOND),
                        valid_from.getTimeZone().inDaylightTime(valid_from.getTime())
                );
                Log.d(TAG, "valid_from = " + authorize_from);

                // valid_to is 60 seconds after valid_from
                valid_to = valid_from;
                // valid_to is the same Calendar object as valid_from, so adding 60 seconds moves
                // both. authorize_from was built before this, so it keeps the earlier time. At
                // 10:00:00 the window runs from 10:00:30 to 10:01:30.
                valid_to.add(Calendar.SECOND, 60);
                authorize_to = new TimeDataRelative(
                        valid_to.get(Calendar.YEAR) - mandant_created_on_cal.get(Calendar.YEAR),
                        valid_to.get(Calendar.MONTH),
                        valid_to.get(Calendar.DAY_OF_MONTH),
                        valid_to.get(Calendar.HOUR_OF_DAY),
                        valid_to.get(Calendar.MINUTE),
                        valid_to.get(Calendar.SECOND),
                        valid_to.getTimeZone().inDaylightTime(valid_to.getTime())
                );
                Log.d(TAG, "valid_to = " + authorize_to);
                // The window is passed with the value from get_admin_phablet_random_id, the device
                // type, the lock's random_id and the low 32 bits of its uid. The (int) cast drops
                // the upper bits, so a uid of 0x100000005 becomes 5. A non-zero status stops the
                // action at stage 6.
                status = stp_c_wrapper.aoiw_v1_gen_tlv(secKey, pubKey, uid_array, aoi_data, aoi_data_size, aoi_data.length, 1,
                        authorize_from.get_timedata(),
                        authorize_to.get_timedata(),
                        SapImType.ImType.S_PHONE.get_type(),
                        AbstractMainActivity.get_admin_phablet_random_id(requireContext(), mandant_id),
                        device_type.getType().getType(),
                        random_id,
                        (int) uid);

                if (status != 0) {
                    Log.e(TAG, "generate_aoi_data() returns " + status);
                    Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.toast_error_text) + " generate_aoi_data() returns: " + status, 6) , Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the first aoi_data_size[0] bytes are kept, so a 98-byte result in the
                // 140-byte buffer gives a 98-byte array before hex conversion.
                byte[] aoi_data_resized = new byte[aoi_data_size[0]];
                if (aoi_data_size[0] > 0) {
                    System.arraycopy(aoi_data, 0, aoi_data_resized, 0, aoi_data_size[0]);
                }
                String aoi_data_as_hex_string = ByteUtils.byteArrayToHexString(aoi_data_resized, null, false);
                Log.d(TAG, "aoi_data = " + aoi_data_as_hex_string);


                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("AOI data", aoi_data_as_hex_string);

                // When no clipboard is available, the data is neither copied nor shown in the
                // dialog below.
                if (clipboard == null || clip == null) {
                    if (clipboard == null) {
                        Toast.makeText(requireContext(), "clipboard is NULL -> NOT Saved to clip board", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(requireContext(), "clip is NULL -> NOT Saved to clip board", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), "Saved to clip board", Toast.LENGTH_LONG).show();

                //////////////////////////////////////////////////////////////
                // show data:
                //////////////////////////////////////////////////////////////
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setMessage(aoi_data_as_hex_string)
                        .setTitle(R.string.aoi_data_title);

                // Add the button
                builder.setIconAttribute(android.R.attr.dialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().generate_aoi_data end");
            }


            // Opens EditLockDialog for the single checked lock, passing the stored name and
            // open_time both as current and as old values, so onDialogEditLockOkClick can compare
            // the edited values against them and write only what changed.
            private void editCheckedItem() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit");
                if (listView.getCheckedItemCount() == 0) {
                    // should not happen
                    return;
                }
                if (listView.getCheckedItemCount() > 1) {
                    Snackbar.make(getListView(), R.string.multiple_items_wrong_for_edit_short_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                // get first (only checked item):
                int pos = -1;

                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i)) {
                        pos = i;
                        break;
                    }
                }

                Cursor cursor;
                cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(pos);
                EditLockDialog dialog;
                dialog = EditLockDialog.newInstance(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("open_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("open_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_initialized")) != 0,
                        LocksFragment.this);
                dialog.show(getParentFragmentManager(), "edit_lock");

                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit end");

            }


            // Asks for confirmation first; the checked ids are read only when OK is pressed, from
            // the list's checks at that moment.
            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");
                // Perform the action for the selected item
                if (listView.getCheckedItemCount() > 0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(R.string.delete_items_confirmation_message).setTitle(R.string.confirmation_title);
                        // Add the buttons
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete_selected_locks();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_button_text, null);
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (IllegalStateException e) {
                        // requireContext throws IllegalStateException when the fragment is not
                        // attached; here that only prints the trace and no dialog appears.
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                // Creating the mode inflates the lock actions and hides the aoi entry; the FAB
                // stays hidden while the mode is active and is shown again in onDestroyActionMode.
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.locks_actions_menu, menu);
                menu.findItem(R.id.locks_action_generate_aoi_data).setVisible(false);

                fab.hide();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");
                // Leaving the mode turns off the adapter's checkable rows and forgets the mode, so
                // onDetach has nothing to finish.
                locks.setCheckable(false);
                action_mode = null;
                fab.show();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");
                // Runs when the mode is prepared or invalidated: it turns on checkable rows,
                // remembers the mode for onDetach and refreshes the subtitle.
                locks.setCheckable(true);
                action_mode = mode;
                mode.setTitle(R.string.nav_locks_title);
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }

                return true;
            }
        });
    }

    /**
     * Loader id 0 is created on first use and restarted when it already exists, as after the view
     * is recreated, so each new view triggers a fresh query. The adapter maps the name column to
     * the row's name view, and its cursor starts null.
     */
    private void fillData() {
        Log.d(TAG, "fillData()");
        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.locks_row_lock_name};

        Loader loader = LoaderManager.getInstance(this).getLoader(0);

        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }

        locks = new LocksCursorAdapter(getActivity(), R.layout.fragment_locks_row, null, from, to, 0);
        setListAdapter(locks);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        // The projection covers every column read from the adapter's cursor elsewhere in this
        // fragment, plus _id, which CursorAdapter needs.
        String[] projection = {
                "_id",
                "random_id",
                "uid",
                "name",
                "open_time",
                "is_initialized",
                "need_update",
                "device_type",
                "device_usage"
        };
        String where = null;

        // All locks of the mandant (collection URI, id 0), sorted by name without regard to case,
        // so alpha, Beta and gamma appear in that order.
        return new CursorLoader(requireContext(), UriCon.getLocksUri(mandant_id, 0), projection, where, null, "name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // swapCursor returns the previous cursor, which is closed here if still open; the new
        // cursor stays with the adapter until the next swap.
        data = locks.swapCursor(data);
        if (data != null) {
            if (!data.isClosed()) {
                data.close();
            }
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
        // Swapping in null detaches the adapter from the loader's cursor before that cursor is
        // released.
        Cursor cursor = locks.swapCursor(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Trims the name, then validates it and open_time; each failure shows a dialog and returns 0.
     * It inserts the lock with a fresh random id and the same default values import_locks uses,
     * and returns the row id parsed from the last segment of the returned URI, or 0 when the
     * insert fails or that segment is not a number.
     */
    @Override
    public long onDialogNewLockOkClick(String lock_name, int open_time) {
        Log.d(TAG, "onDialogNewLockOkClick(String lock_name, int open_time) lock_name=" + lock_name + " open_time=" + open_time);
        /////////////////////////////////////////////////////////////////////////////
        // Achtung: lock_id ist hier ein dummy der nicht verwendet wird, daher 0
        /////////////////////////////////////////////////////////////////////////////
        String name = lock_name.trim();
        // Lock id 0 makes onWrongInput reopen the dialog as a new-lock dialog holding the entered
        // values.
        if (!name_ok(0, "", name, 0, open_time, false)) {
            return 0;
        }
        if (!open_time_ok(0, "", name, 0, open_time, false)) {
            return 0;
        }


        ContentValues newValues = new ContentValues();
        newValues.put("mandant_id", mandant_id);
        newValues.put("random_id", generate_device_random_id());
        newValues.put("name", name);
        newValues.put("open_time", open_time);
        newValues.put("is_initialized", 0);
        newValues.put("need_update", 1);
        newValues.put("device_type", (short) 1);
        newValues.put("device_usage", (byte) 3);

        Uri uri = requireActivity().getContentResolver().insert(UriCon.getLocksUri(mandant_id, 0), newValues);
        Log.d(TAG, "Uri=" + ((uri == null) ? "null" : uri.toString()));
        long lock_id = 0;
        if (uri != null) {
            String s_id = uri.getLastPathSegment();
            if (s_id != null && !s_id.isEmpty()) {
                try {
                    lock_id = Long.parseLong(s_id);
                } catch (NumberFormatException e) {
                    lock_id = 0;
                }

            }
        }
        return lock_id;
    }

    /**
     * Draws 16-bit ids from SecureRandom until one is not used by any lock of this mandant,
     * closing each cursor before the next query. With a null cursor the first draw is returned
     * unchecked. Example: a draw of 0x7fff1234 masks to 0x1234, which is 4660.
     */
    private int generate_device_random_id() {
        int result;
        Cursor c;
        String[] projection = {"_id"};
        SecureRandom rnd;
        String where_rnd_id;
        rnd = new SecureRandom();
        result = rnd.nextInt() & 0xffff;

        Uri uri = UriCon.getLocksUri(mandant_id, 0);

        where_rnd_id = "random_id=?";
        c = requireActivity().getContentResolver().query(uri, projection, where_rnd_id, new String[]{String.valueOf(result)}, null);
        while (c != null && c.getCount() > 0) {
            if (!c.isClosed()) {
                c.close();
            }
            result = rnd.nextInt() & 0xffff;
            c = requireContext().getContentResolver().query(uri, projection, where_rnd_id, new String[]{String.valueOf(result)}, null);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return result;
    }

    /**
     * Returns lock_id when nothing changed or the update ran, and 0 when a changed value fails
     * validation; in that case the helper has already shown the error and reopened the dialog.
     */
    @Override
    public long onDialogEditLockOkClick(long lock_id, String name, String old_name, int open_time, int old_open_time, boolean is_initialised) {
        Log.d(TAG, "onDialogEditLockOkClick(long lock_id, String old_name, String name, int old_open_time, int open_time) lock_id=" + lock_id + " old_name=" + old_name + " name=" + name + " old_open_time=" + old_open_time + " open_time=" + open_time);
        name = name.trim();

        if (old_name.equals(name) && old_open_time == open_time) {
            return lock_id;
        }

        // The name check runs only on a real change, since name_ok would otherwise find this
        // lock's own row and report the name as taken.
        if (!old_name.equals(name)) {
            if (!name_ok(lock_id, old_name, name, old_open_time, open_time, is_initialised)) {
                // name war nicht ok, Fehlermeldung wurde bereits angezeigt.
                return 0;
            }
        }

        if (old_open_time != open_time) {
            if (!open_time_ok(lock_id, old_name, name, old_open_time, open_time, is_initialised)) {
                // open_time war nicht ok, Fehlermeldung wurde bereits angezeigt.
                return 0;
            }
        }


        // Only changed columns are written. A new open_time also sets need_update to 1, while a
        // rename alone leaves need_update as it was. Example: same name and open_time changed from
        // 6 to 10 writes open_time=10 and need_update=1.
        ContentValues newValues = new ContentValues();

        if (!old_name.equals(name)) {
            newValues.put("name", name);
        }
        if (old_open_time != open_time) {
            newValues.put("open_time", open_time);
            newValues.put("need_update", 1);
        }
        // The update targets this lock's item URI, so no selection is passed; the updated row
        // count is only logged.
        Uri uri = UriCon.getLocksUri(mandant_id, lock_id);
        int updated = requireContext().getContentResolver().update(uri, newValues, null, null);
        Log.d(TAG, "Uri=" + uri + " updated rows=" + updated);

        return lock_id;
    }

    /**
     * Looks up the mandant uid and the lock's stored random_id, uid, type and usage, then takes
     * either a new or the stored random id and queues the device in lock_to_init. It sends at once
     * if the service is bound and connected; otherwise it starts or binds the service and lets
     * service_state_changed send the request later.
     */
    @Override
    public void onDialogInitDevice(long lock_id, String name, boolean generate_new_random_id) {
        long mandant_uid;
        try {
            mandant_uid = get_mandant_uid();
        } catch (IllegalStateException e) {
            // error is already showed
            return;
        }
        String[] projection = {"random_id", "uid", "device_type", "device_usage"};
        Uri uri = UriCon.getLocksUri(mandant_id, lock_id);

        Cursor c = requireActivity().getContentResolver().query(uri, projection, null, null, null);
        int random_id = 0;
        long uid = 0;
        SapDeviceType device_type = null;
        SapDeviceUsage device_usage = null;
        if (c != null) {
            if (c.moveToFirst()) {
                random_id = c.getInt(c.getColumnIndexOrThrow("random_id"));
                uid = c.getLong(c.getColumnIndexOrThrow("uid"));
                device_type = new SapDeviceType(SapDeviceType.to_type(c.getShort(c.getColumnIndexOrThrow("device_type"))));
                device_usage = new SapDeviceUsage(SapDeviceUsage.to_usage(((byte) c.getShort(c.getColumnIndexOrThrow("device_usage")))));
                Log.d(TAG, "onDialogInitDevice(), get random_id, uid, device type and device usage: random_id = " + random_id + " uid = " + uid + " device type = " + device_type + " device usage = " + device_usage);
            } else {
                // E3 means the lock row was not found; E4 below means the provider returned no
                // cursor.
                Log.d(TAG, "ERROR: random_id, uid, device type and device usage for lock_id=" + lock_id + " not found");
                if (!c.isClosed()) {
                    c.close();
                }
                // Anmerkung: Fehler sollte nicht möglich sein; datenbank ist inkonsistent oder App
                //            wurde inkorrekt implementiert.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(getString(R.string.general_error_repeat_after_restart_text) + " (E3)")
                        .setTitle(R.string.error_title);
                // Add the buttons
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
            if (!c.isClosed()) {
                c.close();
            }
        } else {
            Log.d(TAG, "ERROR: cursor == null; random_id, uid, device type and device usage for lock_id=" + lock_id + " not found");
            // Anmerkung: Fehler sollte nicht möglich sein; datenbank ist inkonsistent oder App
            //            wurde inkorrekt implementiert.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(getString(R.string.general_error_repeat_after_restart_text) + " (E4)")
                    .setTitle(R.string.error_title);
            // Add the buttons
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        int id_to_use;
        if (generate_new_random_id) {
            id_to_use = generate_device_random_id();
        } else {
            id_to_use = random_id;
        }

        lock_to_init = new DeviceInfo(mandant_id, mandant_uid, lock_id, id_to_use, uid, name, device_type, device_usage, generate_new_random_id);
        // Recorded so onDialogDismiss knows whether to stop the service afterwards.
        service_already_runs = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
        if (!service_already_runs) {
            wait_on_service_connection = true;
            // starts service:
            ServiceConnector.add_service_state_listener(this);
            ((AbstractMainActivity) requireActivity()).start_service(false);
        } else if (ServiceConnector.isBound() && ServiceConnector.isConnected()) {
            init_device();
        } else {
            // bind to service
            wait_on_service_connection = true;
            ServiceConnector.add_service_state_listener(this);
            ServiceConnector.doBindService(requireContext());
        }
    }


    /**
     * Reads mandant_uid from the first mandant row, sorted by _id. On an empty result (E1) or a
     * null cursor (E2) it shows an error dialog and then throws, so callers catch the exception
     * only to stop quietly.
     */
    private long get_mandant_uid() throws IllegalStateException {
        String[] projection = {"mandant_uid"};
        Uri uri = UriCon.getMandantsUri(mandant_id);
        String sortOrder = BaseColumns._ID;
        Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, sortOrder);
        long mandant_uid;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mandant_uid = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_uid"));
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return mandant_uid;
            } else {
                Log.d(TAG, "ERROR: mandant_uid for mandant_id=" + mandant_id + " not found");
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // Anmerkung: Fehler sollte nicht möglich sein; datenbank ist inkonsistent oder App
            //            wurde inkorrekt implementiert.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(getString(R.string.general_error_repeat_after_restart_text) + " (E1)")
                    .setTitle(R.string.error_title);
            // Add the buttons
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
            throw new IllegalStateException("mandant_uid for mandant_id=" + mandant_id + " not found.");
        } else {
            Log.d(TAG, "ERROR: cursor == null; mandant_uid for mandant_id=" + mandant_id + " not found");
            // Anmerkung: Fehler sollte nicht möglich sein; datenbank ist inkonsistent oder App
            //            wurde inkorrekt implementiert.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(getString(R.string.general_error_repeat_after_restart_text) + " (E2)")
                    .setTitle(R.string.error_title);
            // Add the buttons
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        throw new IllegalStateException("cursor == null; mandant_uid for mandant_id=" + mandant_id + " not found");
    }


    /**
     * Set by reply 21 and checked when reply 11 arrives; only both together count as a successful
     * initialisation.
     */
    private boolean init_device_ok;

    /**
     * Registers this fragment for replies 21, 22 and 11 before sending request 20 with
     * lock_to_init, so replies to it can reach handle_message. If the send fails, the handler is
     * removed and an error dialog shown; otherwise the ok flag is reset and a ProgressDialog waits
     * for the reply.
     */
    private void init_device() {
        ArrayList<Integer> message_ids = new ArrayList<>();
        // 21: device initialised, 22: device initialisation failed, 11: bt communication not available
        message_ids.add(21);
        message_ids.add(22);
        message_ids.add(11);
        ServiceConnector.add_or_modify_message_handler(this, message_ids);

        // 20: initialise device
        int status = ServiceConnector.send_message(20, lock_to_init);

        if (status == ServiceConnector.MESSANGER_IS_NULL || status == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
            // messenger is null or service crashed:
            ServiceConnector.remove_handler(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.repeat_after_restart_bt_communicator_text)
                    .setTitle(R.string.error_title);
            // Add the buttons
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // Create the AlertDialog
            builder.create().show();
            return;
        }

        init_device_ok = false;

        // sent successful:
        init_lock_dialog = ProgressDialog.newInstance(getString(R.string.init_title), String.format(getString(R.string.init_lock_dialog_text), lock_to_init.get_name()), this);
        init_lock_dialog.show(getParentFragmentManager(), "init_lock_dialog");
        // ok: wait for answer.
    }


    /**
     * Queues the device for a log request and sends it now if the service is bound and connected;
     * otherwise it starts or binds the service and waits. service_already_runs is recorded for
     * onDialogDismiss.
     */
    private void request_logs(I_DeviceInfo device) {
        lock_to_request_logs = device;

        service_already_runs = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
        if (!service_already_runs) {

            wait_on_service_connection = true;
            // starts service:
            ServiceConnector.add_service_state_listener(this);
            ((AbstractMainActivity) requireActivity()).start_service(false);
        } else if (ServiceConnector.isBound() && ServiceConnector.isConnected()) {
            request_logs();
        } else {
            // bind to service
            wait_on_service_connection = true;
            ServiceConnector.add_service_state_listener(this);
            ServiceConnector.doBindService(requireContext());
        }
    }

    /**
     * Set by reply 41 and consumed when reply 11 arrives.
     */
    private boolean request_logs_ok;

    /**
     * Follows the same sequence as init_device, with request 40 on lock_to_request_logs and
     * replies 41, 42 and 11.
     */
    private void request_logs() {
        ArrayList<Integer> message_ids = new ArrayList<>();
        // 41: request logs successful, 42: request logs failed, 11: bt communication not available
        message_ids.add(41);
        message_ids.add(42);
        message_ids.add(11);
        ServiceConnector.add_or_modify_message_handler(this, message_ids);

        // 40: request logs
        int status = ServiceConnector.send_message(40, lock_to_request_logs);

        if (status == ServiceConnector.MESSANGER_IS_NULL || status == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
            // messenger is null or service crashed:
            ServiceConnector.remove_handler(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.repeat_after_restart_bt_communicator_text)
                    .setTitle(R.string.error_title);
            // Add the buttons
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // Create the AlertDialog
            builder.create().show();
            return;
        }

        request_logs_ok = false;

        // sent successful:
        request_logs_dialog = ProgressDialog.newInstance(getString(R.string.request_logs_title), String.format(getString(R.string.request_logs_dialog_text), lock_to_request_logs.get_name()), this);
        request_logs_dialog.show(getParentFragmentManager(), "request_logs_dialog");
        // ok: wait for answer.
    }


    /**
     * Always throws UnsupportedOperationException after logging; this fragment does not reset
     * devices.
     */
    @SuppressWarnings("RedundantThrows")
    @Override
    public void onDialogResetDevice(I_DeviceInfo lock_to_reset) throws UnsupportedOperationException {
        Log.d(TAG, "onDialogResetDevice() lock_to_reset=" + lock_to_reset);
        throw new UnsupportedOperationException("Not jet implemented.");
    }

    /**
     * Deletes each checked lock through its item URI; getCheckedItemIds gives row ids because a
     * CursorAdapter reports stable ids. deleted holds only the count of the latest delete, which
     * is logged for each lock.
     */
    private void delete_selected_locks() {


        long ids[] = listView.getCheckedItemIds();
        int deleted = 0;
        Uri uri;

        for (long id : ids) {
            uri = UriCon.getLocksUri(mandant_id, id);
            deleted = requireContext().getContentResolver().delete(uri, null, null);
            Log.d(TAG, "deleted items=" + deleted);
        }
    }


    /**
     * Rejects an empty name, one longer than 60 characters, one containing the export separator,
     * or one already used by a lock of this mandant; each rejection shows a dialog through
     * onWrongInput and returns false. Example: 60 characters pass and 61 are rejected.
     */
    private boolean name_ok(long lock_id, String old_name, String new_name, int old_open_time, int new_open_time, boolean is_initialised) {
        if (new_name.isEmpty()) {
            String msg = getString(R.string.name_is_empty_message);
            onWrongInput(msg, lock_id, old_name, new_name, old_open_time, new_open_time, is_initialised);
            return false;
        }
        if (new_name.length() > 60) {
            String msg = String.format(getText(R.string.name_is_to_long_message).toString(), 60);
            onWrongInput(msg, lock_id, old_name, new_name, old_open_time, new_open_time, is_initialised);
            return false;
        }

        if (new_name.contains(getString(R.string.export_separator))) {
            String msg = String.format(getString(R.string.name_contains_vorbidden_sign), getString(R.string.export_separator));
            onWrongInput(msg, lock_id, old_name, new_name, old_open_time, new_open_time, is_initialised);
            return false;
        }

        /////////////////////////////////////////////////////
        // prüfen ob Name bereits vergeben
        /////////////////////////////////////////////////////
        Cursor c;
        String where_name;
        String[] locks_projection = {"_id"};
        Uri uri;

        uri = UriCon.getLocksUri(mandant_id, 0);
        where_name = "name=?";
        c = requireContext().getContentResolver().query(uri, locks_projection, where_name, new String[]{new_name}, null);
        if (c != null) {
            if (c.getCount() > 0) {
                onWrongInput(getString(R.string.name_already_exists_message), lock_id, old_name, new_name, old_open_time, new_open_time, is_initialised);
                c.close();
                return false;
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Accepts 4 to 60 inclusive: 3 and 61 are rejected, while 4 and 60 pass.
     */
    private boolean open_time_ok(long lock_id, String old_name, String name, int old_open_time, int open_time, boolean is_initialized) {
        if (open_time < 4 || open_time > 60) {
            String msg = getString(R.string.value_out_of_range_message);
            onWrongInput(msg, lock_id, old_name, name, old_open_time, open_time, is_initialized);
            return false;
        }
        return true;
    }

    /**
     * Shows the error and, on OK, reopens EditLockDialog with the entered values as current and
     * the originals as old values. It is tagged edit_lock for an existing lock (id above 0) and
     * new_lock for id 0, so the user can correct the input without retyping it.
     */
    private void onWrongInput(String error_message, long lock_id, String old_lock_name, String new_lock_name, int old_open_time, int new_open_time, boolean is_initialized) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(error_message)
                .setTitle(R.string.wrong_input_title);
        // Add the buttons
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditLockDialog edit_lock_dialog;
                edit_lock_dialog = EditLockDialog.newInstance(lock_id, new_lock_name, old_lock_name, new_open_time, old_open_time, is_initialized, LocksFragment.this);
                if (lock_id > 0) {
                    edit_lock_dialog.show(getParentFragmentManager(), "edit_lock");
                } else {
                    edit_lock_dialog.show(getParentFragmentManager(), "new_lock");
                }
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Ignores state changes unless a pending action waits for the service. On CONNECTED it removes
     * itself as listener, clears the wait and sends the queued initialisation, or else the queued
     * log request; other states leave it waiting.
     */
    @Override
    public void service_state_changed(int state) {
        Log.d(TAG, "service_state_changed() state = " + state);
        if (!wait_on_service_connection) {
            // wait action canceld, do not start action.
            return;
        }

        // 2: service is bound
        if (state == CONNECTED) {
            ServiceConnector.remove_service_state_listener(this);
            wait_on_service_connection = false;
            if (lock_to_init != null) {
                // Gerät muss initialisiert werden
                init_device();
                return;
            }
            if (lock_to_request_logs != null) {
                // Logs abrufen
                request_logs();
                return;
            }
            Log.w(TAG, "service_state_changed() called without lock_to_init and without lock_to_get_logs setted.");
        }
    }

    /**
     * Dispatches service replies. 22 and 42 end the wait at once: the handler is removed, the
     * progress dialog dismissed, the pending device cleared and an error shown. 21 and 41 only set
     * the ok flag, and the result dialog appears when 11 arrives. Any other id removes the
     * handler.
     */
    @Override
    public void handle_message(Message msg) {
        Log.d(TAG, "Message: what = " + msg.what + " arg1 =" + msg.arg1 + " arg2 = " + msg.arg2 + " obj = " + msg.obj);
        String error_text;

        if (msg.what == 22) { // device initialisation failed
            ServiceConnector.remove_handler(this);
            init_lock_dialog.dismiss();
            init_lock_dialog = null;
            // arg1 selects the failure cause and its message; causes 6, 9 and 10 also use arg2 or
            // obj for details.
            if (msg.arg1 == 2) {
                error_text = getString(R.string.init_device_fail_cause_already_initialised_message);
                Log.d(TAG, "device init fail: device is already initialized.");
            } else if (msg.arg1 == 3) {
                error_text = getString(R.string.init_device_fail_cause_initialised_with_foreign_mandant);
                Log.d(TAG, "device init fail: device is already initialized with foreign mandant.");
            } else if (msg.arg1 == 6) { // error by deserialize job response
                if (msg.obj == null) {
                    error_text = String.format(Locale.getDefault(), getString(R.string.lock_init_error_by_deserialize_job_response), msg.arg2);
                } else {
                    if (msg.obj instanceof Exception) {
                        error_text = String.format(Locale.getDefault(), getString(R.string.lock_init_exception_by_deserialize_job_response), msg.obj);
                    } else {
                        error_text = getString(R.string.lock_init_data_format_error_by_deserialize_job_response);
                    }
                }
                Log.d(TAG, error_text);
            } else if (msg.arg1 == 7) { // data empty
                error_text = getString(R.string.lock_init_data_empty_error);
                Log.d(TAG, error_text);
            } else if (msg.arg1 == 9) { // lock with same uid exists
                // For cause 9, obj carries the DeviceInfo of the existing lock, whose name goes
                // into the message.
                error_text = String.format(Locale.getDefault(), getString(R.string.lock_init_error_same_uid_already_exists),
                        ((I_DeviceInfo) msg.obj).get_name());
                Log.d(TAG, error_text);
            } else if (msg.arg1 == 1) { // internal error
                error_text = getString(R.string.lock_init_internal_error);
                Log.d(TAG, error_text);
            } else if (msg.arg1 == 10) { // sap error, msg.arg2 = sap response statuscode
                // For cause 10, arg2 is the response status code. Codes without a case here are
                // shown as the plain number, and every branch except the disconnect case is
                // wrapped in the lock_init_sap_error text.
                if (msg.arg2 == -8233) { // disconnected
                    error_text = getString(R.string.device_init_or_reset_error_no_connection);
                } else {
                    if (msg.arg2 == -8292) {
                        error_text = String.format(getString(R.string.you_are_not_admin_text), msg.arg2);
                    } else if (msg.arg2 == -8232) {
                        error_text = "STATUS_EEXT_DEVICE";
                        // When obj carries extended device info, each field is appended only if
                        // the config reports it with exactly the value compared here.
                        if (msg.obj instanceof I_SapResponseExtDeviceInfo) {
                            I_SapResponseExtDeviceInfo dev_info = (I_SapResponseExtDeviceInfo) msg.obj;
                            error_text = error_text + "; status = " + SapStcResponseBody.toLocalisedString(dev_info.get_statuscode(), requireContext());

                            if (dev_info.get_config() != null) {
                                if (dev_info.get_config().get_dev_type_available() == 64) {
                                    error_text = error_text + "; device type = " + ((SapDeviceType.is_valid_type(dev_info.get_dev_type())) ? SapDeviceType.to_type(dev_info.get_dev_type()).toString() : "Unknown device type(" + dev_info.get_dev_type() + ")");
                                }
                                if (dev_info.get_config().get_dev_usage_available() == 256) {
                                    error_text = error_text + "; device usage = " + ((SapDeviceUsage.is_valid_usage(dev_info.get_dev_usage())) ? SapDeviceUsage.to_usage(dev_info.get_dev_usage()).toString() : "Unknown device usage(" + dev_info.get_dev_usage() + ")");
                                }
                                if (dev_info.get_config().get_api_version_size_in_bit() == 1024) {
                                    error_text = error_text + "; api version = " + dev_info.get_api_version();
                                }
                                if (dev_info.get_config().get_dev_id_size_in_bit() == 4096) {
                                    error_text = error_text + "; device id = " + dev_info.get_dev_id();
                                }
                                if (dev_info.get_config().get_device_uid_size_in_bit() == 16384) {
                                    error_text = error_text + "; device_uid = " + dev_info.get_dev_uid();
                                }
                            }
                        }

                    } else if (msg.arg2 == -1) {
                        error_text = String.format(getString(R.string.device_is_already_initialised_text), msg.arg2);
                    } else if (msg.arg2 == -8262) {
                        error_text = SapStcResponseBody.toLocalisedString(msg.arg2, requireContext());
                    } else if (msg.arg2 == -8242) {
                        error_text = SapStcResponseBody.toLocalisedString(msg.arg2, requireContext());
                    } else {
                        error_text = String.valueOf(msg.arg2);
                    }
                    error_text = String.format(Locale.getDefault(), getString(R.string.lock_init_sap_error), error_text);
                }
                Log.d(TAG, error_text);
            } else {
                error_text = getString(R.string.repeat_after_error_text) + " (E5)";
                Log.d(TAG, "device init fail: cause = " + msg.arg1 + ", " + msg.arg2);
            }

            // Clearing lock_to_init keeps a later reply 11 from reporting success for this device.
            init_device_ok = false;
            lock_to_init = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(error_text)
                    .setTitle(R.string.error_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (msg.what == 21) { // device initialised
            init_device_ok = true;
        } else if (msg.what == 42) { // request logs failed
            ServiceConnector.remove_handler(this);
            request_logs_dialog.dismiss();
            request_logs_dialog = null;
            request_logs_ok = false;
            lock_to_request_logs = null;
            error_text = getString(R.string.repeat_after_error_text) + " (E5)";
            Log.d(TAG, "request logs fail: cause = " + msg.arg1 + ", " + msg.arg2);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(error_text)
                    .setTitle(R.string.error_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (msg.what == 41) { // request logs successful
            request_logs_ok = true;
        } else if (msg.what == 11) { // bt communication not available (finished)
            // Reply 11 ends the exchange: the handler is removed first, and a success dialog
            // appears only if the matching ok flag was set earlier, checking initialisation before
            // logs.
            ServiceConnector.remove_handler(this);
            if (lock_to_init != null && init_device_ok) {
                init_device_ok = false;
                if (init_lock_dialog != null) {
                    init_lock_dialog.dismiss();
                    init_lock_dialog = null;
                }
                Log.d(TAG, "device init successful.");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(String.format(getString(R.string.init_lock_successful), lock_to_init.get_name()))
                        .setTitle(R.string.init_title);
                builder.setPositiveButton(R.string.ok_button_text, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                lock_to_init = null;
            } else if (lock_to_request_logs != null && request_logs_ok) {
                request_logs_ok = false;
                if (request_logs_dialog != null) {
                    request_logs_dialog.dismiss();
                    request_logs_dialog = null;
                }
                Log.d(TAG, "request logs was successful.");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(String.format(getString(R.string.request_logs_successful), lock_to_request_logs.get_name()))
                        .setTitle(R.string.request_logs_title);
                builder.setPositiveButton(R.string.ok_button_text, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                lock_to_request_logs = null;
            }

        } else {
            ServiceConnector.remove_handler(this);
            Log.d(TAG, "WARNUNG: unknown MSG: " + msg.what);
        }
    }

    /**
     * Runs when a progress dialog is dismissed. It sends message 60, drops the message handler and
     * both dialog references, and stops the service only if it was not running when the action
     * began. A failed send is only logged.
     */
    @Override
    public void onDialogDismiss() {
        Log.d(TAG, "onDialogDismiss()");
        // close service, if service has not been started before.
        // 60: sleep
        int status = ServiceConnector.send_message(60);
        if (status == ServiceConnector.MESSANGER_IS_NULL) {
            Log.d(TAG, "Warning: MESSANGER_IS_NULL");
        } else if (status == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
            Log.d(TAG, "Warning: REMOTE_EXCEPTION_SERVICE_IS_CRASHED");
        }

        ServiceConnector.remove_handler(this);
        init_lock_dialog = null;
        request_logs_dialog = null;
        if (!service_already_runs) {
            ((AbstractMainActivity) requireActivity()).stop_service(false);
        }
    }

    /**
     * The main activity calls this when starting the service was canceled; clearing the flag and
     * both devices makes a later CONNECTED state do nothing.
     */
    @Override
    public void start_service_canceled() {
        wait_on_service_connection = false;
        lock_to_init = null;
        lock_to_request_logs = null;
    }

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. Only RESULT_OK with a non-null data Intent and a
     * non-null Uri starts import_locks.
     */
    ActivityResultLauncher<Intent> import_locks_list_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(getTag(), "onActivityResult() requestCode=REQUEST_IMPORT_LOCKS_LIST, result=" + result.toString());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Log.d(getTag(), "onActivityResult() requestCode=REQUEST_IMPORT_LOCKS_LIST, data=" + data);
                        if(data != null) {

                            // the returned Uri object
                            Uri uri = data.getData();

                            Log.d(getTag(), "Uri: " + ((uri != null) ? uri.toString() : "null"));
                            Log.d(getTag(), "Uri: " + ((uri != null) ? uri.getLastPathSegment() : "null"));
                            if (uri != null) {
                                import_locks(uri);
                            }
                        }
                    }
                }
            });

}
