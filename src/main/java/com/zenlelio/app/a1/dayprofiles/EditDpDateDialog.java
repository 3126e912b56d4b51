/*
 * Lets the user enter a new day-profile date range or edit an existing one, with two tappable date
 * fields and a comment box. A date_id below 1 marks a new range: both dates default to today, the
 * title says new, and OK reports through onDialogNewDateOkClick; otherwise onDialogEditDateOkClick
 * also gets the id and the old values. Tapping a date opens a DatePickerFragment whose choice
 * returns through onDateSet. The platform recreates the fragment without newInstance, so
 * onSaveInstanceState stores the values and the listener's tag for onCreateDialog to read back.
 */
package com.zenlelio.app.a1.dayprofiles;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

import java.util.Calendar;

public class EditDpDateDialog extends DialogFragment
implements TextView.OnEditorActionListener, View.OnClickListener, DatePickerFragment.onDateSetListener {
    private static final String TAG = "EditDpDateDialog";
    /**
     * Bundle keys under which onSaveInstanceState stores each value so onCreateDialog can rebuild
     * the dialog after recreation.
     */
    private static final String COMMENT = "comment";
    private static final String OLD_COMMENT = "old_comment";
    private static final String LISTENER_TAG = "listener_tag";
    private static final String DATE_ID = "date_id";
        private static final String DATE_FROM = "date_from";
    private static final String DATE_TO = "date_to";
    private static final String OLD_DATE_FROM = "old_date_from";
    private static final String OLD_DATE_TO = "old_date_to";

    /**
     * Row id of the edited range; any value below 1 selects the new-range path for title, defaults
     * and callback.
     */
    private long date_id;
        private DayProfileDate date_from = null;
    private DayProfileDate date_to = null;
    /**
     * Values the range had before editing; they are never changed here and are handed back next to
     * the new ones in the edit callback.
     */
    private DayProfileDate old_date_from = null;
    private DayProfileDate old_date_to = null;
    private String comment = null;
    private String old_comment = null;
    private EditText comment_editor = null;
    private TextView date_view_from = null;
    private TextView date_view_to = null;
        private DialogButtonListener mListener = null;

    /**
     * Receiver of the OK result. getTag must return the tag under which the listener fragment is
     * registered in the parent fragment manager, since that tag is the only way to find it again
     * after recreation.
     */
    public interface DialogButtonListener {
        void onDialogNewDateOkClick (DayProfileDate date_from, DayProfileDate date_to, String comment);
        void onDialogEditDateOkClick (long date_id, DayProfileDate date_from, DayProfileDate old_date_from,
                                      DayProfileDate date_to, DayProfileDate old_date_to, String comment, String old_comment);
        String getTag();
    }

    /**
     * A date that is null gets no key at all, so the restore in onCreateDialog leaves it null too.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        Log.d(TAG, "onSaveInstanceState()");
        out.putLong(DATE_ID, date_id);
        if (date_from != null)
            out.putInt(DATE_FROM, date_from.getDate());
        if (old_date_from != null)
            out.putInt(OLD_DATE_FROM, old_date_from.getDate());
        if (date_to != null)
            out.putInt(DATE_TO, date_to.getDate());
        if (old_date_to != null)
            out.putInt(OLD_DATE_TO, old_date_to.getDate());
        // The live editor text is saved instead of the comment field, so typing survives
        // recreation; null text becomes an empty string.
        out.putString(COMMENT, comment_editor.getText() == null ? "" : comment_editor.getText().toString());
        out.putString(OLD_COMMENT, old_comment);
        // Only the tag is stored, because the listener object cannot go into a Bundle;
        // onCreateDialog looks the listener up again by this tag.
        final String tag = mListener.getTag();
        if (tag != null)
            out.putString(LISTENER_TAG, tag);
        else
            Log.e(TAG, "onSaveInstanceState(): mListener.getTag() is null.");
    }

    /**
     * Fields are set directly on the new fragment, and a null comment or old comment becomes an
     * empty string so the editor starts with text rather than null.
     */
    public static EditDpDateDialog newInstance(long date_id, DayProfileDate date_from, DayProfileDate old_date_from,
                                               DayProfileDate date_to, DayProfileDate old_date_to,
                                               String comment, String old_comment, DialogButtonListener mListener) {
        EditDpDateDialog frag = new EditDpDateDialog();
        frag.date_id = date_id;
        frag.date_from = date_from;
        frag.old_date_from = old_date_from;
        frag.date_to = date_to;
        frag.old_date_to = old_date_to;
        frag.comment = comment == null ? "" : comment;
        frag.old_comment = old_comment == null ? "" : old_comment;
        frag.mListener = mListener;
        return frag;
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");
        super.onCreateDialog(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View dialog_view = inflater.inflate(R.layout.edit_dpdate_dialog, null);
        date_view_from = (TextView) dialog_view.findViewById(R.id.edit_dp_date_from);
        date_view_to = (TextView) dialog_view.findViewById(R.id.edit_dp_date_to);
        comment_editor = (EditText) dialog_view.findViewById(R.id.dp_comment);

        @SuppressWarnings("ReplaceNullCheck")
        final boolean bundle_b = savedInstanceState != null && !savedInstanceState.isEmpty();
        if (bundle_b) {
            date_id = savedInstanceState.getLong(DATE_ID);
            if (savedInstanceState.containsKey(DATE_FROM))
                date_from = new DayProfileDate(savedInstanceState.getInt(DATE_FROM));
            if (savedInstanceState.containsKey(OLD_DATE_FROM))
                old_date_from = new DayProfileDate(savedInstanceState.getInt(OLD_DATE_FROM));
            if (savedInstanceState.containsKey(DATE_TO))
                date_to = new DayProfileDate(savedInstanceState.getInt(DATE_TO));
            if (savedInstanceState.containsKey(OLD_DATE_TO))
                old_date_to = new DayProfileDate(savedInstanceState.getInt(OLD_DATE_TO));
            comment = savedInstanceState.getString(COMMENT);
            old_comment = savedInstanceState.getString(OLD_COMMENT);
            // Finds the listener fragment by the saved tag; if no fragment has that tag, mListener
            // becomes null and the OK actions only log an error.
            mListener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(
                    savedInstanceState.getString(LISTENER_TAG));
        } else {
            // Defaults apply to a new range only: each date left null by the caller becomes today,
            // while an edit keeps whatever dates it was given.
            if (date_id < 1) {
                // new date
                final Calendar calendar_now = Calendar.getInstance();
                final int year = calendar_now.get(Calendar.YEAR);
                // Calendar months run 0 to 11, so one is added; in March the field gives 2 and the
                // stored month is 3.
                final int month = calendar_now.get(Calendar.MONTH) + 1;
                final int day = calendar_now.get(Calendar.DAY_OF_MONTH);
                if (date_from == null)
                    date_from = new DayProfileDate(day, month, year);
                // The end date starts as a DayProfileDate built from the start date, so a new
                // range defaults to a single day.
                if (date_to == null)
                    date_to = new DayProfileDate(date_from);
            }
        }
        if (mListener == null)
            Log.e(TAG, "onCreateDialog(): mListener is null.");

        if (date_from != null)
            date_view_from.setText(date_from.toString());
        if (date_to != null)
            date_view_to.setText(date_to.toString());
        comment_editor.setText(comment);

        date_view_from.setOnClickListener(this);
        date_view_to.setOnClickListener(this);
        comment_editor.setOnEditorActionListener(this);

        // Add action buttons
        builder.setView(dialog_view)
                // Add ok button
                .setPositiveButton(R.string.ok_button_text, (dialog_, id) -> {
                    // OK reads the comment from the editor at the moment of the click and passes
                    // the date objects as they stand after any picker changes.
                    if (mListener != null) {
                        if (date_id < 1) {
                            mListener.onDialogNewDateOkClick(date_from, date_to,
                                    comment_editor.getText() == null ? "" : comment_editor.getText().toString());
                        } else {
                            mListener.onDialogEditDateOkClick(date_id, date_from, old_date_from, date_to, old_date_to,
                                (comment_editor.getText() == null ? "" : comment_editor.getText().toString()),
                                (old_comment == null ? "" : old_comment));
                        }
                    } else
                        Log.e(TAG, "mListener is null.");
                })
                // Add cancel button
                .setNegativeButton(R.string.cancel_button_text, (dialog_, id) -> {
                    // nothing to do
                })
                .setTitle(date_id < 1 ? R.string.new_title : R.string.edit_title);
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        // getWindow can return null, so the keyboard is asked to show only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Any editor action, such as Done on the keyboard, acts like OK: the same callback is sent,
     * the dialog closes, and true marks the event as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mListener != null) {
            if (date_id < 1) {
                mListener.onDialogNewDateOkClick(date_from, date_to,
                        comment_editor.getText() == null ? "" : comment_editor.getText().toString());
            } else {
                mListener.onDialogEditDateOkClick(date_id, date_from, old_date_from, date_to, old_date_to,
                    (comment_editor.getText() == null ? "" : comment_editor.getText().toString()),
                    (old_comment == null ? "" : old_comment));
            }
        } else
            Log.e(TAG, "mListener is null.");
        dismiss();
        return true;
    }

    /**
     * Opens a date picker for the tapped field, seeded with that field's current day, month and
     * year; the key string it carries tells onDateSet which date to update. Any other view throws.
     */
    @Override
    public void onClick(View view) {
        DatePickerFragment date_fragment = null;
        if (date_view_from.equals(view))
            date_fragment = DatePickerFragment.newInstance(date_from.getDay(), date_from.getMonth(), date_from.getYear(),
                    "date_from", this);
        else if (date_view_to.equals(view))
            date_fragment = DatePickerFragment.newInstance(date_to.getDay(), date_to.getMonth(), date_to.getYear(),
                    "date_to", this);
        if (date_fragment == null)
            throw new IllegalArgumentException("Unknown view.");
        date_fragment.show(getParentFragmentManager(), "data_picker");
    }

    /**
     * Writes the picked day, month and year into the matching DayProfileDate and refreshes its
     * label; an unknown key changes nothing.
     */
    @Override
    public void onDateSet(int day, int month, int year, String from_input) {
        if ("date_from".equalsIgnoreCase(from_input)) {
            date_from.setDay(day);
            date_from.setMonth(month);
            date_from.setYear(year);
            date_view_from.setText(date_from.toString());
        } else if ("date_to".equals(from_input)) {
            date_to.setDay(day);
            date_to.setMonth(month);
            date_to.setYear(year);
            date_view_to.setText(date_to.toString());
        }
    }
}
