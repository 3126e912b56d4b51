/*
 * Shows a DatePickerDialog and hands the chosen date to a listener together with a caller-chosen
 * date_tag. newInstance takes a 1-based month and stores it 0-based, as Calendar and
 * DatePickerDialog expect, and onDateSet turns it back to 1-based. If the values are out of range,
 * the dialog opens on today's date. On recreation the fields come back from the saved Bundle, and
 * the listener is found again by the tag it reported in onSaveInstanceState.
 */
package com.zenlelio.app.a1.dayprofiles;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.utils.Log;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = DatePickerFragment.class.getSimpleName();

    //bundle tags
    private static final String DAY = "day";
    private static final String MONTH = "month";
    private static final String YEAR = "year";
    private static final String DATE_TAG = "date_tag";
    private static final String LISTENER_TAG = "listener_tag";

    //private members
    private int day = 0;
    private int month = 0;
    private int year = 0;
    private String date_tag;
    /**
     * The listener itself is not put into the Bundle; only its getTag() result is saved, and it is
     * looked up again in onCreateDialog.
     */
    private onDateSetListener listener;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        outState.putInt(DAY, day);
        outState.putInt(MONTH, month);
        outState.putInt(YEAR, year);
        outState.putString(DATE_TAG, date_tag);
        // This calls getTag() on the listener, so a listener must be set by this point; the tag is
        // what lets the listener be found after a restore.
        outState.putString(LISTENER_TAG, listener.getTag());
    }


    public static DatePickerFragment newInstance(int day,
                                                 int month,
                                                 int year,
                                                 @NonNull String date_tag,
                                                 @NonNull onDateSetListener listener) {
        DatePickerFragment newInstance = new DatePickerFragment();
        newInstance.day = day;
        // The month is converted from 1-based to the 0-based form used by DatePickerDialog, so
        // March passed as 3 is stored as 2; a month of 0 ends up as -1.
        newInstance.month = month - 1;
        newInstance.year = year;
        newInstance.date_tag = date_tag;
        newInstance.listener = listener;
        return newInstance;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(YEAR);
            month = savedInstanceState.getInt(MONTH);
            day = savedInstanceState.getInt(DAY);
            date_tag = savedInstanceState.getString(DATE_TAG);
            // The listener fragment is looked up by its saved tag in the parent fragment manager
            // and cast to the interface, so that fragment must implement onDateSetListener.
            listener = (onDateSetListener) getParentFragmentManager()
                    .findFragmentByTag(savedInstanceState.getString(LISTENER_TAG));
        }
        else {
            // Any out-of-range part falls back to the whole current date. For example,
            // newInstance(0, 0, 0, ...) stores month -1, which triggers this branch and shows
            // today.
            if ((year < 1970) || (month < 0) || (day < 1)) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
        }
        return new DatePickerDialog(requireContext(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePickerDialog reports a 0-based month; adding 1 gives the listener a 1-based month,
        // the same form newInstance accepts.
        listener.onDateSet(day, month+1, year, date_tag);
    }

    /*
     * The fragment that receives the picked date needs to implement this interface;
     * it is looked up again by its tag after a restore.
     */
    public interface onDateSetListener {
        void onDateSet(int day, int month, int year, String date_tag);
        String getTag();
    }
}
