/*
 * Lists external mandant access-right rows from a content provider and lets the user answer an
 * access request by sharing a generated response file with another app. A CursorLoader with id 0
 * feeds rows into a SmartkeyArCursorAdapter. Each finished load also looks up the newest unviewed
 * request and opens SendMarResponseDialog for it, unless a dialog is already held in
 * send_mar_response_dialog. The dialog calls back into onSendMarResponseClick or
 * onDeleteMarRequestClick. send_response_mar reads the install id file and stp public key, builds
 * the message, writes it base64 encoded to a file, stores the row id in xtrn_mar_id and launches
 * an ACTION_SEND intent; the launcher callback then deletes that file and stamps
 * mar_response_sended_on on the stored row.
 */
package com.zenlelio.app.a1.smartkey;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.util.Base64;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.users.SLFileProvider;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.InstallIdentity;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.Adler32;

/**
 * Acts as the loader callback for its own list cursor and as the SendMarResponseDialog listener,
 * so the dialog's buttons land in this fragment.
 */
public class SmartkeyAccessRightsFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SendMarResponseDialog.SendMarResponseListener {
    private static final String TAG = SmartkeyAccessRightsFragment.class.getSimpleName();

    /**
     * Non-null only while the multi-select contextual mode is active: set in onPrepareActionMode,
     * cleared in onDestroyActionMode, and finished in onDetach so the mode does not outlive the
     * fragment.
     */
    private ActionMode action_mode;
    /**
     * Created in fillData without a cursor; the loader callbacks swap cursors in and out, and its
     * checkable flag follows the action mode.
     */
    private SmartkeyArCursorAdapter accessrights;
    private ListView listView;
    /**
     * Row id of the request whose response is currently being shared. It is set just before the
     * share intent is launched and read by the launcher callback after the other app returns. A
     * value of 0 means nothing is pending and makes the callback skip the database update. It is
     * not saved in instance state, so after fragment recreation it is 0 again.
     */
    private long xtrn_mar_id = 0;
    /**
     * Dialog opened automatically by onLoadFinished. While it is non-null, further reloads do not
     * open another one. It is cleared only through onSendMarResponseDialogPause.
     */
    private DialogFragment send_mar_response_dialog = null;

    public SmartkeyAccessRightsFragment() {
        Log.d(TAG, "empty constructor " + TAG + "()");
    }

    /**
     * Attaches an empty arguments bundle; no state is passed to the fragment.
     */
    public static SmartkeyAccessRightsFragment newInstance() {
        Log.d(TAG, "newInstance()");

        SmartkeyAccessRightsFragment fragment = new SmartkeyAccessRightsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // attachToRoot is false because the fragment manager inserts the returned view itself;
        // getListView later requires this layout to contain the ListFragment list view.
        return inflater.inflate(R.layout.fragment_smartkey_access_rights, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends an open contextual mode so its menu and checkable adapter state do not stay bound
        // to a detached fragment.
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

        // Runs before getListView so that the loader is started and the adapter is already set
        // when the choice mode and listener are installed.
        this.fillData();

        listView = getListView();

        // Modal multiple choice starts the contextual action mode on long press; the checked row
        // ids it tracks are what the delete action later reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.xtrn_ar_actions_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");

                // Switches the adapter into checkable rows and records the mode; this runs when
                // the mode starts and again whenever it is invalidated.
                accessrights.setCheckable(true);
                action_mode = mode;

                mode.setTitle(R.string.app_name);

                // if the count is 0 it is being reset and we don't want to display "0 selected"
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(getListView().getCheckedItemCount() + " " + getText(R.string.selected));
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");
                boolean return_flag = false;
                // Only the delete item is handled; returning false for any other id leaves it to
                // default handling.
                int id = item.getItemId();
                if (id == R.id.xtrn_ar_action_delete) {
                    deleteCheckedItems();
                    return_flag = true;
                } else {
                    return_flag = false;
                }
                return return_flag;
            }

            // Only logs; nothing in this listener calls it.
            private void editCheckedItem() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit");
            }

            // Asks for confirmation and does nothing when no row is checked. The checked ids are
            // read only when OK is pressed, inside delete_selected_xtrn_mandants.
            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");

                if (listView.getCheckedItemCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_items_confirmation_message)
                            .setTitle(R.string.confirmation_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
                        delete_selected_xtrn_mandants();
                    });
                    builder.setNegativeButton(R.string.cancel_button_text, null);
                    AlertDialog dialog_delete_confirmation = builder.create();

                    dialog_delete_confirmation.show();
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");

                // Turns checkable rows off again and forgets the mode, so onDetach has nothing
                // left to finish.
                accessrights.setCheckable(false);
                action_mode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");
                // if the count is 0 it is being reset and we don't want to display "0 selected"
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(getListView().getCheckedItemCount() + " " + getText(R.string.selected));
                }
            }
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "onListItemClick()");
        // The adapter is cursor-backed, so the item is the cursor positioned on the tapped row.
        // The "send again" lambdas use the row id passed in, since this shared cursor may have
        // moved or closed by the time the button is pressed.
        Cursor c = (Cursor) l.getItemAtPosition(position);
        int nameColumnIndex = c.getColumnIndexOrThrow("mandant_name");
        String name = c.getString(nameColumnIndex);

        int mar_viewedColumnIndex = c.getColumnIndexOrThrow("mar_viewed");
        boolean viewed = c.getInt(mar_viewedColumnIndex) != 0;

        int mandant_uidColumnIndex = c.getColumnIndexOrThrow("mandant_uid");
        long mandant_uid = c.getLong(mandant_uidColumnIndex);

        // Derives a 32-bit Adler-32 checksum over the 8 bytes of mandant_uid and formats it as an
        // unsigned decimal string. The result, between 0 and 4294967295, is inserted into each
        // status message so it can be shown next to the name.
        Adler32 adler32 = new Adler32();
        byte[] mandant_uid_bytes = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);
        adler32.update(mandant_uid_bytes);
        String mandant_uid_check = String.valueOf(adler32.getValue());

        String mar_response_sended_on_string = null;
        String mar_response_delivered_on_string = null;
        String lar_last_recived_string = null;

        // The pattern comes from a resource and is applied in the device's default locale; all
        // three timestamps below share this formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pattern_data_time_ms), Locale.getDefault());

        // A NULL column or a value of 0 or below counts as "not set" and leaves the string null.
        // That null is what steers the branch choice further down. Stored values are UTC
        // milliseconds converted to a local date before formatting.
        int mar_response_sended_on_columnIndex = c.getColumnIndexOrThrow("mar_response_sended_on");
        if (!c.isNull(mar_response_sended_on_columnIndex)) {
            long mar_response_sended_on = c.getLong(mar_response_sended_on_columnIndex);
            if (mar_response_sended_on > 0) {
                mar_response_sended_on_string = sdf.format(ByteUtils.utc_ms_to_local_date(mar_response_sended_on));
            }
        }

        int mar_response_delivered_on_columnIndex = c.getColumnIndexOrThrow("mar_response_delivered_on");
        if (!c.isNull(mar_response_delivered_on_columnIndex)) {
            long mar_response_delivered_on = c.getLong(mar_response_delivered_on_columnIndex);
            if (mar_response_delivered_on > 0) {
                mar_response_delivered_on_string = sdf.format(ByteUtils.utc_ms_to_local_date(mar_response_delivered_on));
            }
        }

        int lar_last_recived_columnIndex = c.getColumnIndexOrThrow("lar_last_recived");
        if (!c.isNull(lar_last_recived_columnIndex)) {
            long lar_last_recived = c.getLong(lar_last_recived_columnIndex);
            if (lar_last_recived > 0) {
                lar_last_recived_string = sdf.format(ByteUtils.utc_ms_to_local_date(lar_last_recived));
            }
        }

        Log.d("SmartkeyArCursorAdapter", "onListItemClick() name = \"" + name + "\" uid = " + mandant_uid +
                " hash = \"" + mandant_uid_check + "\" viewed = " + viewed + " response_sended = \""
                + mar_response_sended_on_string + "\" respose_delivered = \"" + mar_response_delivered_on_string
                + "\" ar_recived = \"" + lar_last_recived_string + "\".");

        // Example: a row with both mar_response_sended_on and mar_response_delivered_on set, but
        // no lar_last_recived, falls into the "delivered" branch. A set lar_last_recived always
        // wins and offers no resend button.
        if (lar_last_recived_string != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.access_rights_recived_message),
                    mandant_uid_check));
            builder.setTitle(name);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (mar_response_delivered_on_string != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.mar_response_from_admin_recived_message),
                    mandant_uid_check));
            builder.setTitle(name);
            builder.setPositiveButton(R.string.ok_button_text, null);
            // "Send again" repeats the whole send_response_mar flow for this row, through the same
            // listener method the dialog uses.
            builder.setNeutralButton(R.string.send_again_button_text, ((dialog1, which) ->
                    onSendMarResponseClick(id)));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (mar_response_sended_on_string != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.mar_response_on_admin_sended_message),
                    mandant_uid_check));
            builder.setTitle(name);
            builder.setPositiveButton(R.string.ok_button_text, null);
            builder.setNeutralButton(R.string.send_again_button_text, ((dialog1, which) ->
                    onSendMarResponseClick(id)));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // With no timestamps, the dialog is shown directly. It is not stored in
            // send_mar_response_dialog, so it does not suppress the automatic dialog in
            // onLoadFinished.
            SendMarResponseDialog.newInstance(id, this).show(
                    getParentFragmentManager(), "send_mar_response");
        }
    }

    /**
     * Starts or restarts loader 0 and installs a fresh adapter without a cursor. Rows appear only
     * once onLoadFinished swaps the loaded cursor in.
     */
    private void fillData() {
        Log.d(TAG, "fillData()");

        // Fields from the database (projection)
        String[] from = new String[]{"mandant_name"};
        // Fields on the UI to which we map
        int[] to = new int[]{R.id.frgmnt_sk_ar_row_mandant_name};

        // If a loader with id 0 already exists (for example when the view is recreated), it is
        // restarted so it queries again instead of reusing its old arguments.
        Loader<Cursor> loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }

        // Only mandant_name is bound automatically to the row view. Flags 0 means the adapter
        // registers no content observer of its own; refreshes come through the loader instead.
        accessrights = new SmartkeyArCursorAdapter(
                requireContext(),
                R.layout.fragment_smartkey_ar_row,
                null,
                from,
                to,
                0
        );

        // Assign adapter to ListView
        setListAdapter(accessrights);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        String[] projection = {
                "_id",
                "mandant_uid",
                "mandant_name",
                "mar_recived_on",
                "mar_viewed",
                "mar_response_sended_on",
                "mar_response_delivered_on",
                "lar_last_recived"
        };

        Uri uri = UriCon.getXtrnMandantsUri(0);
        return new CursorLoader(requireContext(), uri, projection, null, null,
                "mandant_name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // swapCursor hands back the previous cursor without closing it, unlike changeCursor, so it
        // is closed here once the new one is in place.
        Cursor old_data = accessrights.swapCursor(data);
        if (old_data != null && !old_data.isClosed()) {
            old_data.close();
        }

        String[] projection = {"_id"};
        Uri uri = UriCon.getXtrnMandantsUri(0);

        // This is a second, synchronous query on the calling thread for unviewed requests, newest
        // mar_recived_on first; only the first row's _id is used.
        Cursor c = requireContext().getContentResolver().query(uri, projection,
                "mar_viewed=?", new String[]{String.valueOf(0)},
                "mar_recived_on DESC");

        // Stays 0 when no unviewed row exists, and 0 means there is nothing to prompt for.
        long id = 0;

        if (c != null && !c.isClosed()) {
            if (c.moveToFirst()) {
                int column_id_index = c.getColumnIndexOrThrow("_id");
                id = c.getLong(column_id_index);
            }
            c.close();
        }
        Log.d(TAG, "id = " + id + " send_mar_response_dialog = " + send_mar_response_dialog +
                " isVisible() = " + (send_mar_response_dialog != null && send_mar_response_dialog.isVisible()));
        // Because this runs after every load, including reloads triggered by data changes, the
        // guard keeps at most one automatic dialog at a time. Once the field is cleared, the next
        // load can open it again for the same unviewed row.
        if (id > 0 && send_mar_response_dialog == null) {
            send_mar_response_dialog = SendMarResponseDialog.newInstance(id, this);
            send_mar_response_dialog.show(getParentFragmentManager(), "send_mar_response");
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The loader's cursor is about to become invalid, so the adapter is detached from it and
        // the old cursor is closed.
        Log.d(TAG, "onLoaderReset()");
        Cursor old_data = accessrights.swapCursor(null);
        if (old_data != null && !old_data.isClosed()) {
            old_data.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Deletes each checked row with its own provider call, using that row's URI. An empty
     * selection means no calls at all.
     */
    private void delete_selected_xtrn_mandants() {
        long[] ids = listView.getCheckedItemIds();
        for (long id : ids) {
            Uri uri = UriCon.getXtrnMandantsUri(id);
            int count = requireContext().getContentResolver().delete(uri, null, null);
            Log.d(TAG, "deleted items=" + count);
        }
    }

    @Override
    public void onSendMarResponseClick(long id) {
        send_response_mar(id);
    }

    @Override
    public void onDeleteMarRequestClick(long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.delete_mar_confirmation_message)
                .setTitle(R.string.confirmation_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(R.string.ok_button_text, ((dialog1, which) -> {
            Uri uri = UriCon.getXtrnMandantsUri(id);
            int count = requireContext().getContentResolver().delete(uri, null, null);

            Log.d(TAG, "deleted items=" + count);
        }));
        builder.setNegativeButton(R.string.cancel_button_text, null);
        AlertDialog delete_mar_dialog = builder.create();

        delete_mar_dialog.show();
    }

    /**
     * Runs a chain of steps in which the first failure fills msg and every later check runs only
     * while msg is still null. Each failure passes its own distinct number into the error message
     * format. Errors before the message is built are grouped and shown in two places; later
     * failures each show a dialog and return at once.
     */
    private void send_response_mar(long xtrn_mar_id) {
        String msg = null;

        // These stay 0 if the row lookup fails; they are used only after both error checks have
        // passed.
        long mandant_uid = 0;
        int own_random_id = 0;

        String[] project = {"mandant_uid", "own_random_id"};
        Uri alr_uri = UriCon.getXtrnMandantsUri(xtrn_mar_id);
        Cursor c = requireContext().getContentResolver().query(alr_uri, project, null, null, null);
        // An empty cursor (the row no longer exists) gets the same error as a missing one.
        if (c != null && !c.moveToFirst()) {
            c.close();
            msg = String.format(requireContext().getString(R.string.error_on_send_mnd_acs_rsp_message), 10);
        } else if (c != null) {
            int index = c.getColumnIndexOrThrow("mandant_uid");
            mandant_uid = c.getLong(index);

            index = c.getColumnIndexOrThrow("own_random_id");
            own_random_id = c.getInt(index);

            c.close();
        } else {
            Log.d(TAG, " !!!!!!!!!!!!!! cursor == null !!!!!!!!!!!!!!!!!");
            msg = String.format(requireContext().getString(R.string.error_on_send_mnd_acs_rsp_message), 10);
        }

        // Makes sure the install id file exists before it is checked; it must then be a readable
        // regular file of exactly 32 bytes.
        InstallIdentity.make_install_id_file(requireContext());
        File db_data_path = requireContext().getFilesDir();
        String file_name = getString(R.string.install_id_file_name);
        File file = new File(db_data_path, file_name);
        if (msg == null) {
            if (!file.exists()) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 20);
            } else if (!file.canRead()) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 30);
            } else if (!file.isFile()) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 40);
            } else if (file.length() != 32) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 50);
            }
        }

        FileInputStream fis = null;
        if (msg == null) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 60);
                e.printStackTrace();
            }
        }

        // A single read is used, and if it returns fewer than 32 bytes that is reported as a
        // separate failure below.
        byte[] install_id_read = new byte[32];

        int l = 0;
        if (msg == null) {
            try {
                l = fis.read(install_id_read);
                fis.close();
            } catch (IOException e) {
                msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 70);
                e.printStackTrace();
            }
        }

        if (msg == null && l != 32) {
            msg = String.format(requireContext().getString(R.string.error_by_read_install_id_message), 80);
        }

        // Shows the first collected error and stops; nothing is written or sent.
        if (msg != null) {
            Log.d(TAG, msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(msg)
                    .setTitle(R.string.error_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }

        // Converts the 32 raw install id bytes to the hex string the Sms object expects.
        String install_id = ByteUtils.byteArrayToHexString(install_id_read, null, false);

        try {
            ((AbstractMainActivity) requireActivity()).init_stp();   // makes the stp key pair on first use
        } catch (Exception e) {
            Log.e(TAG, "init_stp() failed: " + e);
        }
        String stp_public_key = null;
        String[] vproject = {"_value"};
        Uri dd_uri = UriCon.getDbDataUri("stp_key");
        c = requireContext().getContentResolver().query(dd_uri, vproject, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int column_value_index = c.getColumnIndexOrThrow("_value");
                Log.d(TAG, "STP key found: " + c.getString(column_value_index));
                String stp_public_keys = c.getString(column_value_index);
                // The stored value must hold exactly two keys separated by ';'; otherwise an
                // IllegalStateException is thrown out of this method. Only the first key is used,
                // with all spaces removed, e.g. "AB CD;EF" gives "ABCD".
                StringTokenizer st = new StringTokenizer(stp_public_keys, ";");
                if (st.countTokens() != 2) {
                    throw new IllegalStateException(String.format("ERROR: stp keys have bad length = %d but must be 2 !!!",
                            st.countTokens()));
                }
                stp_public_key = st.nextToken();
                stp_public_key = stp_public_key.replace(" ", "");
            } else {
                msg = String.format(requireContext().getString(R.string.error_on_send_mnd_acs_rsp_message), 90);
            }
            if (!c.isClosed()) {
                c.close();
            }
        } else {
            msg = String.format(requireContext().getString(R.string.error_on_send_mnd_acs_rsp_message), 100);
        }

        // Second error gate, covering the stp key lookup.
        if (msg != null) {
            Log.d(TAG, msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(msg)
                    .setTitle(R.string.error_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }

        // Lowercase hex of mandant_uid without leading zeros, e.g. 255 gives "ff"; a negative uid
        // gives the 16-digit two's complement form.
        String admin_id = Long.toHexString(mandant_uid);
        I_Sms s = new Sms();
        s.setMandant_uid(admin_id);
        s.setInstallation_id(install_id);
        s.set_stp_public_key(stp_public_key);
        s.set_random_id(own_random_id);

        String sms_text;
        try {
            // Creation failures are split into three catch blocks that differ only in the number
            // shown. Each appends the stack trace to the message and returns without writing a
            // file.
            sms_text = s.create("2");
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_internal_message)
                    + "\n\n" + sw, 110));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_internal_message)
                    + "\n\n" + sw, 120));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_internal_message)
                    + "\n\n" + sw, 130));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }

        Log.d(TAG, "message = " + sms_text);

        // NO_PADDING drops trailing '=', so 4 input bytes give 6 characters instead of 8. Without
        // NO_WRAP, Android's encoder still inserts a line break every 76 output characters.
        String base64Text = Base64.encodeToString(sms_text.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
        Log.d(TAG, "encoded = " + base64Text);

        // Round-trip check that only logs; a mismatch does not stop the send.
        String original = new String(Base64.decode(base64Text, Base64.NO_PADDING), StandardCharsets.UTF_8);
        Log.d(TAG, "decoded = " + original);

        if (sms_text.equals(original)) {
            Log.d(TAG, "message equals decoded.");
        } else {
            Log.e(TAG, "message NOT equals decoded.");
        }

        File response_file = null;
        File WorkDir;
        try {
            // Prefers the app's external files directory and falls back to internal storage when
            // that is unavailable.
            WorkDir = requireContext().getExternalFilesDir(null);
            if (WorkDir == null) WorkDir = requireContext().getFilesDir();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 140));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }
        Log.d(TAG, " ***** WorkDir: " + WorkDir + " *****");

        // Reached only if the internal fallback also returned null.
        if (WorkDir == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 150));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }

        // Storage figures are logged only; no free-space limit is enforced.
        long totalSpace = WorkDir.getTotalSpace();
        Log.d(TAG, "Total space: " + totalSpace);
        long freeSpace = WorkDir.getFreeSpace();
        Log.d(TAG, "Free space: " + freeSpace);
        long usableSpace = WorkDir.getUsableSpace();
        Log.d(TAG, "Usable space: " + usableSpace);

        // The new way for API > 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager storageManager = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                try {
                    UUID appSpecificInternalDirUuid = storageManager.getUuidForPath(WorkDir);
                    long availableBytes = storageManager.getAllocatableBytes(appSpecificInternalDirUuid);
                    Log.d(TAG, "Allocatable bytes: " + availableBytes);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 160));
                    builder.setTitle(R.string.info_title);
                    builder.setIconAttribute(android.R.attr.dialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    AlertDialog ar_recived_dialog = builder.create();
                    ar_recived_dialog.show();
                    return;
                }
            }
        }

        // Recursively logs the whole work directory tree for diagnostics.
        list_files(WorkDir, 0);

        // mkdir creates only this one level, so the work directory itself must already exist.
        String data_path = WorkDir + File.separator + getString(R.string.data_to_send_path);
        File data_dir = new File(data_path);
        if (!data_dir.exists()) {
            if (!data_dir.mkdir()) {
                Log.e(TAG, "data_path not exist and can't be created.");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 170));
                builder.setTitle(R.string.info_title);
                builder.setIconAttribute(android.R.attr.dialogIcon);
                builder.setPositiveButton(R.string.ok_button_text, null);
                AlertDialog ar_recived_dialog = builder.create();
                ar_recived_dialog.show();
                return;
            }
        }

        String file_name1 = getString(R.string.mandant_access_permission_response_file_name) + "." +
                getString(R.string.mandant_access_permission_file_extension);

        try {
            // Replaces any previous response file of the same name with the new base64 text.
            FileOutputStream fos = new FileOutputStream(data_path + File.separator + file_name1);
            fos.getChannel().truncate(0);
            fos.write(base64Text.getBytes(StandardCharsets.UTF_8));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 180));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }

        response_file = new File(data_path, file_name1);
        // Exposes the file through SLFileProvider as a content URI, so the receiving app can read
        // it with the permission granted below.
        Uri response_file_uri = SLFileProvider.getUriForFile(requireContext(), response_file);

        String mime_data;
        try {
            mime_data = requireContext().getContentResolver().getType(response_file_uri);
        } catch (IllegalStateException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 190));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
            return;
        }
        // The resolver may not know a type for this extension, so a generic MIME type is used
        // instead of a null type in the intent.
        if (mime_data == null) mime_data = "multipart/mixed";

        Log.d(TAG, " ################# MIME: " + mime_data);
        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
        sendMailIntent.setType(mime_data);
        sendMailIntent.putExtra(Intent.EXTRA_STREAM, response_file_uri);
        // setFlags replaces any existing flags; the read grant is what lets the target app open
        // the content URI.
        sendMailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Must be stored before launching, because the result callback has no other way to learn
        // which row was answered.
        this.xtrn_mar_id = xtrn_mar_id;

        try {
            send_mandant_access_response_launcher.launch(sendMailIntent);
        } catch (IllegalStateException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(String.format(getString(R.string.error_on_send_mnd_acs_rsp_message), 200));
            builder.setTitle(R.string.info_title);
            builder.setIconAttribute(android.R.attr.dialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog ar_recived_dialog = builder.create();
            ar_recived_dialog.show();
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment reaches the created state. The callback runs for any result code and does not
     * inspect result, so the row is stamped as sent even if the user backs out of the share.
     */
    ActivityResultLauncher<Intent> send_mandant_access_response_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "send_mandant_access_launcher.onActivityResult() result = " + result);

                // Delete the exported response file from internal and external storage
                File db_data_path = requireContext().getFilesDir();
                list_files(db_data_path, 0);
                String file_name = getString(R.string.mandant_access_permission_response_file_name) + "." +
                        getString(R.string.mandant_access_permission_file_extension);
                File file_delete_path = new File(db_data_path + File.separator + getString(R.string.data_to_send_path));
                File file_to_delete = new File(file_delete_path, file_name);

                Log.d(TAG, file_to_delete + " exists: " + file_to_delete.exists());
                if (file_to_delete.exists()) {
                    Log.d(TAG, file_to_delete + " deleted: " + file_to_delete.delete());
                }

                db_data_path = requireContext().getExternalFilesDir(null);
                if (db_data_path != null) {
                    list_files(db_data_path, 0);
                    file_delete_path = new File(db_data_path + File.separator + getString(R.string.data_to_send_path));
                    file_to_delete = new File(file_delete_path, file_name);
                    // delete() simply returns false if the file does not exist, so no existence
                    // check is needed for the log.
                    Log.d(TAG, file_to_delete + " deleted: " + file_to_delete.delete());
                }

                ContentValues values = new ContentValues();
                // Current local time converted to UTC milliseconds, the same form onListItemClick
                // later converts back for display.
                values.put("mar_response_sended_on", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));

                // Guards against a callback without a pending send, such as one arriving after the
                // fragment was recreated and the field reset to 0.
                if (xtrn_mar_id == 0) {
                    Log.e(TAG, "send_mandant_access_response_launcher.onActivityResult() xtrn_mar_id is 0.");
                    return;
                }
                Uri uri = UriCon.getXtrnMandantsUri(xtrn_mar_id);
                int count = requireContext().getContentResolver().update(uri, values, null, null);
                Log.d(TAG, "mandant access response sended, rows_updated=" + count);
                // Cleared only after the update, so a later result without a new launch does not
                // stamp the same row again.
                xtrn_mar_id = 0;
            }
    });

    /**
     * Logs a directory tree depth-first, indenting four spaces per level. listFiles returns null
     * for a non-directory or on an I/O error, and that case is logged as 0 files.
     */
    private void list_files(File dir_data, int indent) {
        File[] files = dir_data.listFiles();
        StringBuilder indents = new StringBuilder();
        for (int i = indent; i > 0; --i) {
            indents.append("    ");
        }
        Log.d(TAG, indents + "***** " + (files == null ? 0 : files.length) + " files found: ******");

        if (files != null) {
            for (File file : files) {
                Log.d(TAG, indents + file.getName() +
                        " IsDir:" + file.isDirectory() +
                        " IsHiden:" + file.isHidden() +
                        " Size:" + file.length() +
                        " last modified:" + new Date(file.lastModified()));
                if (file.isDirectory()) {
                    list_files(file, indent + 1);
                }
            }
        }
        Log.d(TAG, indents + "***** files end *****");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSendMarResponseDialogPause() {
        if (send_mar_response_dialog != null) {
            send_mar_response_dialog = null;
        }
    }
}
