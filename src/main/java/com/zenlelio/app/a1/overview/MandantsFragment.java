/*
 * Shows the mandants from the content provider in a RecyclerView and lets the user choose the
 * current one and create, rename or delete mandants. A CursorLoader queries the mandants URI
 * sorted by name. Each result goes to the adapter, is matched against the id stored in default
 * shared preferences, and is reported to the hosting activity through MandantChangedListener. In
 * normal mode a tap switches the current mandant; a long press starts an ActionMode in which taps
 * toggle a selection that the edit and delete actions work on. The adapter owns the selection set
 * and the mode flag, and this fragment keeps them in step with action_mode.
 */
package com.zenlelio.app.a1.overview;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenlelio.app.a1.EditMandantNameDialog;
import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.zip.Adler32;

/**
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class MandantsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
        , MandantViewHolder.OnRowClickedListener
        , EditMandantNameDialog.MandantNameListener {

    // the fragment initialization parameters
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String TAG = MandantsFragment.class.getSimpleName();
    // Mandants Adapter.
    private MandantsRecyclerViewAdapter mAdapter;
    // Communication-interface to the activity.
    private OnFragmentInteractionListener mListener;
    // RecyclerView Columns.
    private int mColumnCount = 1;
    private RecyclerView recyclerView;
    private TextView empty_message;
    /**
     * Built in onViewCreated and used by onLongRowClicked to start selection mode.
     */
    private ActionMode.Callback action_mode_callback;
    /**
     * Non-null only while selection mode runs: it is assigned in onPrepareActionMode and cleared
     * whenever the mode ends, so it also serves as the "selection mode active" flag.
     */
    private ActionMode action_mode;

    public MandantsFragment() {
    }

    @SuppressWarnings("unused")
    public static MandantsFragment newInstance(int columnCount) {
        MandantsFragment fragment = new MandantsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without the key yields 0, which onCreateView treats like 1, as a
            // single-column list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mandants_list, container, false);
        // Set the adapter
        recyclerView = view.findViewById(R.id.mandants_list);
        empty_message = view.findViewById(R.id.empty);
        // If the layout has no list view, all list setup, including starting the loader, is
        // skipped.
        if (recyclerView != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(),
                    DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
            Context context = view.getContext();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            mAdapter = new MandantsRecyclerViewAdapter(this);
            recyclerView.setAdapter(mAdapter);
            // anfordern cursor mit CursorLoader (CursorLoader usw implizit).
            if (LoaderManager.getInstance(this).getLoader(0) == null) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }
        }
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(Context context)");
        try {
            // The activity is cast, not the context argument. A host that does not implement the
            // interface fails here with a message naming it; otherwise it receives this screen's
            // title resource id.
            mListener = (OnFragmentInteractionListener) getActivity();
            if (mListener != null) {
                mListener.onFragmentInteraction(R.string.nav_mandants_title);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // finish() runs onDestroyActionMode, which restores normal mode in the adapter and shows
        // the FAB again.
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // The FAB belongs to the activity layout, not to this fragment's view, and the action mode
        // callback below captures it to hide and show it.
        FloatingActionButton fab = requireActivity().findViewById(R.id.fab_mandants);

        fab.setOnClickListener(vw -> {
            // The cap is 100 rows as counted by the adapter. With 100 rows shown, a snackbar
            // reports the limit and no dialog opens.
            if (mAdapter.getItemCount() >= 100) {
                Snackbar.make(vw, String.format(getText(R.string.max_amount_of_mandants_reached_message).toString(), 100), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            // Id 0L and the "new_mandant" tag request a new mandant, with this fragment as
            // listener, so the outcome comes back through the MandantNameListener methods below.
            EditMandantNameDialog.newInstance(0L, null, null, null, null, null, true, true, this).show(getParentFragmentManager(), "new_mandant");
        });
        action_mode_callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "ActionMode.Callback.onCreateActionMode()");
                mode.getMenuInflater().inflate(R.menu.mandants_actions_menu, menu);
                // The FAB stays hidden for the whole action mode and reappears in
                // onDestroyActionMode.
                fab.hide();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "ActionMode.Callback.onPrepareActionMode()");
                // Switches the adapter to selection mode. action_mode is taken from this callback,
                // and onLongRowClicked relies on it being set by the time startSupportActionMode
                // returns.
                mAdapter.set_current_mode(false);
                action_mode = mode;
                action_mode.setTitle(R.string.nav_mandants_title);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d(TAG, "ActionMode.Callback.onActionItemClicked()");
                int itemId = item.getItemId();

                if (itemId == R.id.mandants_action_delete) {
                    deleteCheckedItems();
                    return true;
                } else if (itemId == R.id.mandants_action_edit) {
                    editCheckedItem();
                    return true;
                } else {
                    return false;
                }

            }

            private void editCheckedItem() {
                Log.d(TAG, "ActionMode.onActionItemClicked().edit");
                // Editing needs exactly one selected row: with none it returns silently, and with
                // two or more it only shows a snackbar.
                if (mAdapter.get_selected_mandants().size() == 0) {
                    return;
                } else if (mAdapter.get_selected_mandants().size() > 1) {
                    Snackbar.make(requireView(), R.string.multiple_items_wrong_for_edit_short_message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    // The selection holds ids, so the single id is resolved to its item; a null
                    // result skips editing.
                    MandantItem mItem = mAdapter.get_mandant_bei_id(mAdapter.get_selected_mandants().get(0));
                    if (mItem != null) {
                        boolean auto_factory_reset_allowed = true;
                        String[] projection = new String[]{
                                "_value"
                        };
                        // Reads the per-mandant value auto_factory_reset_key from the provider.
                        // The flag stays true when the cursor is null, has no row, or holds
                        // anything other than the string "0": "1" or null give true, "0" gives
                        // false.
                        Uri mdd_uri = UriCon.getMandantDataUri(mItem.get_id(), "auto_factory_reset_key");
                        Cursor mdd_cursor = requireContext()
                                .getContentResolver()
                                .query(mdd_uri, projection, null, null, null);
                        if (mdd_cursor != null) {
                            if (mdd_cursor.moveToFirst()) {
                                String auto_factory_reset_allowed_val = mdd_cursor.getString(mdd_cursor.getColumnIndexOrThrow("_value"));
                                Log.d(TAG, "auto_factory_reset_key: " + auto_factory_reset_allowed_val);
                                auto_factory_reset_allowed = !"0".equals(auto_factory_reset_allowed_val);
                                Log.d(TAG, "parsed auto_factory_reset_key: " + auto_factory_reset_allowed);
                            }
                            if (!mdd_cursor.isClosed()) {
                                mdd_cursor.close();
                            }
                        }
                        Adler32 adler32 = new Adler32();
                        // key_hash is the Adler32 checksum, as a decimal string, of the uid
                        // written into an 8-byte buffer by ByteUtils.longToBytes. It depends only
                        // on the uid, so the same mandant always yields the same value.
                        adler32.update(ByteUtils.longToBytes(mItem.get_uid(), new byte[8], 0));
                        String key_hash = String.valueOf(adler32.getValue());
                        // Passes the current name twice and the reset flag twice, with this
                        // fragment as the MandantNameListener.
                        EditMandantNameDialog.newInstance(mItem.get_id(),
                                mItem.get_name(),
                                mItem.get_name(),
                                key_hash,
                                null,
                                null,
                                auto_factory_reset_allowed,
                                auto_factory_reset_allowed,
                                MandantsFragment.this).show(getParentFragmentManager(), "edit_mandant");
                    }
                }
            }

            private void deleteCheckedItems() {
                Log.d(TAG, "ActionMode.onActionItemClicked().delete");
                // With nothing selected the delete action does nothing; otherwise deletion happens
                // only after the user confirms.
                if (mAdapter.get_selected_mandants().size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_items_confirmation_message)
                            .setTitle(R.string.confirmation_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
                        delete_selected_mandants();
                    });
                    // A null listener only dismisses the dialog, leaving the selection and the
                    // action mode as they were.
                    builder.setNegativeButton(R.string.cancel_button_text, null);
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Log.d(TAG, "ActionMode.Callback.onDestroyActionMode()");
                // Restores normal mode however the action mode ends, and clears action_mode so the
                // next long press can start a new one.
                mAdapter.set_current_mode(true);
                action_mode = null;
                fab.show();
            }
        };
    }

    /**
     * Deletes each selected mandant through the provider, one URI per id. If the adapter's current
     * mandant is among them, the stored preference is removed, the adapter's current id becomes 0
     * and the activity is told (0, "") for no mandant. Afterwards the selection is cleared and
     * selection mode ends.
     */
    private void delete_selected_mandants() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        for (long _id : mAdapter.get_selected_mandants()) {
            int count = requireContext().getContentResolver().delete(UriCon.getMandantsUri(_id), null, null);
            Log.d(TAG, "deleted items=" + count);
            if (mAdapter.get_current_mandant_id() == _id) {
                preferences.edit().remove(getString(R.string.sp_last_admin_mandant_id)).apply();
                mAdapter.set_current_mandant_id(0L);
                if (requireActivity() instanceof MandantChangedListener) {
                    ((MandantChangedListener) requireActivity()).mandant_changed(0L, "");
                }
            }
        }
        // Cleared before the mode is finished, so rows redrawn in normal mode carry no leftover
        // selection.
        mAdapter.get_selected_mandants().clear();
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
            mAdapter.set_current_mode(true);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        String[] projection = new String[]{
                "_id",
                "mandant_uid",
                "name"};

        // The list query uses the mandants URI built with id 0L. Rows sort case-insensitively by
        // name, and that order decides which row onLoadFinished takes as the default current
        // mandant.
        return new CursorLoader(requireContext(),
                UriCon.getMandantsUri(0L),
                projection,
                null,
                null,
                "name COLLATE NOCASE");    // !!! ORDER BY CLAUSE !!!
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // The adapter must get the cursor first, because getItemId and get_mandant_bei_id below
        // read from it.
        mAdapter.setData(data);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A value of 0 means no mandant has been stored yet.
        long saved_mandant_id = preferences.getLong(getString(R.string.sp_last_admin_mandant_id), 0L);
        if (saved_mandant_id > 0) {
            mAdapter.set_current_mandant_id(saved_mandant_id);
        }
        // With no rows the activity is told there is no mandant, but the stored id is left in
        // place.
        if (data.getCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty_message.setVisibility(View.VISIBLE);
            if (requireActivity() instanceof MandantChangedListener) {
                ((MandantChangedListener) requireActivity()).mandant_changed(0L, "");
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            empty_message.setVisibility(View.GONE);
            if (requireActivity() instanceof MandantChangedListener) {
                if (saved_mandant_id > 0) {
                    // Walks the cursor looking for the stored id. If found, it reports the id with
                    // its name and returns; if not, it reports (0, "") and keeps the stored id.
                    // For example, stored 7 with rows 3 and 7 reports 7, while stored 9 reports 0.
                    data.moveToFirst();
                    do {
                        long mandant_id = data.getLong(data.getColumnIndexOrThrow("_id"));
                        if (mandant_id == saved_mandant_id) {
                            ((MandantChangedListener) requireActivity()).mandant_changed(saved_mandant_id, data.getString(data.getColumnIndexOrThrow("name")));
                            return;
                        }
                    } while (data.moveToNext());
                    ((MandantChangedListener) requireActivity()).mandant_changed(0L, "");
                } else {
                    // With no stored id, the first row in name order becomes current and is
                    // persisted, so the next load takes the branch above.
                    long mandant_id = mAdapter.getItemId(0);
                    mAdapter.set_current_mandant_id(mandant_id);
                    preferences.edit().putLong(getString(R.string.sp_last_admin_mandant_id), mandant_id).apply();
                    MandantItem mand_item = mAdapter.get_mandant_bei_id(mandant_id);
                    if (mand_item != null) {
                        ((MandantChangedListener) requireActivity()).mandant_changed(mand_item.get_id(), mand_item.get_name());
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor so it is not used after the loader closes it.
        mAdapter.setData(null);
    }

    @Override
    public void onRowClicked(MandantViewHolder mandantViewHolder) {
        Log.d(TAG, "onRowClicked() holder = " + mandantViewHolder);
        // rows of view type 1 are ignored
        if (mandantViewHolder.getItemViewType() == 1) {
            return;
        }
        // Normal mode: a tap makes the row current only if it differs from the stored id, so
        // tapping the current mandant again does nothing.
        if (mAdapter.get_current_mode()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            long mandant_id = preferences.getLong(getString(R.string.sp_last_admin_mandant_id), 0L);
            if (mandant_id != mandantViewHolder.get_item().get_id()) {
                Log.d(TAG, "onRowClicked() mandant_id=" + mandant_id + " holder.get_item().getId()=" + mandantViewHolder.get_item().get_id());
                mandant_id = mandantViewHolder.get_item().get_id();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(getString(R.string.sp_last_admin_mandant_id), mandant_id);
                editor.apply();
                mAdapter.set_current_mandant_id(mandant_id);
                if (requireActivity() instanceof MandantChangedListener) {
                    ((MandantChangedListener) requireActivity()).mandant_changed(mandant_id, mandantViewHolder.get_item().get_name());
                }
            }
        } else {
            Log.d(TAG, "onLongRowClicked() holder = " + mandantViewHolder);
            // Selection mode: the tap toggles the row's id in the adapter's selection set.
            if (mAdapter.get_selected_mandants().contains(mandantViewHolder.get_item().get_id())) {
                mAdapter.get_selected_mandants().remove(Long.valueOf(mandantViewHolder.get_item().get_id()));
                // Removing the last selected id ends selection mode instead of leaving an empty
                // action mode.
                if (mAdapter.get_selected_mandants().isEmpty()) {
                    if (action_mode != null) {
                        action_mode.finish();
                        action_mode = null;
                        mAdapter.set_current_mode(true);
                    }
                } else {
                    mAdapter.notifyItemChanged(mandantViewHolder.getBindingAdapterPosition());
                    // The subtitle shows the count; two selected ids give "2 " followed by the
                    // selected string.
                    action_mode.setSubtitle(mAdapter.get_selected_mandants().size() + " " + getText(R.string.selected));
                }
            } else {
                mAdapter.get_selected_mandants().add(mandantViewHolder.get_item().get_id());
                mAdapter.notifyItemChanged(mandantViewHolder.getBindingAdapterPosition());
                action_mode.setSubtitle(mAdapter.get_selected_mandants().size() + " " + getText(R.string.selected));
            }
        }
    }

    @Override
    public boolean onLongRowClicked(MandantViewHolder mandantViewHolder) {
        Log.d(TAG, "onLongRowClicked() holder = " + mandantViewHolder);
        // While selection mode is active the long press is not consumed, so the touch is then
        // handled as an ordinary tap, which toggles the row through onRowClicked.
        if (action_mode != null) {
            return false;
        }
        ((AppCompatActivity) requireActivity()).startSupportActionMode(action_mode_callback);
        mAdapter.set_current_mode(false);
        mAdapter.get_selected_mandants().add(mandantViewHolder.get_item().get_id());
        mAdapter.notifyItemChanged(mandantViewHolder.getBindingAdapterPosition());
        action_mode.setSubtitle(mAdapter.get_selected_mandants().size() + " " + getText(R.string.selected));
        Log.d(TAG, "onLongRowClicked() holder = " + mandantViewHolder);
        return true;
    }

    @Override
    public void onMandantNameChanged(long mandant_id, String mandant_name) {
        // Forwards the renamed mandant to the activity; this fragment keeps no name state of its
        // own.
        if (requireActivity() instanceof MandantChangedListener) {
            ((MandantChangedListener) requireActivity()).mandant_changed(mandant_id, mandant_name);
        }
    }

    @Override
    public void onNewMandantCreated(long mandant_id, String mandant_name) {
        // A newly created mandant is reported to the activity the same way as a rename.
        if (requireActivity() instanceof MandantChangedListener) {
            ((MandantChangedListener) requireActivity()).mandant_changed(mandant_id, mandant_name);
        }
    }

    /**
     * Optional for the host activity: every call site checks instanceof first, so an activity
     * without it gets no notifications. An id of 0 with an empty title means no mandant is
     * current.
     */
    public interface MandantChangedListener {
        void mandant_changed(long id, String title);
    }
}
