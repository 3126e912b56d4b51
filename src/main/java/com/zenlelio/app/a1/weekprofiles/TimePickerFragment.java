/*
 * A dialog fragment wrapping the platform TimePickerDialog that hands the chosen time, together
 * with this fragment's own tag, to an onTimeSetListener. newInstance sets the title, the starting
 * hour and minute, and the listener. A negative hour starts the picker at the current time. After
 * recreation the title comes back from the bundle, and the listener is found again as a fragment
 * in the parent fragment manager by its saved tag. The clock uses 24-hour format whenever the
 * device setting does.
 */
package com.zenlelio.app.a1.weekprofiles;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.utils.Log;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    private static final String TAG = TimePickerFragment.class.getSimpleName();

    private static final String TAG_TITLE = "tag_title";
    private static final String TAG_LISTENER = "tag_listener";

    /**
     * Shown as the dialog message, because onCreateDialog clears the real title.
     */
    private String title;
    private int hour;
    private int minute;

    public static final String TAG_FROM = "timePickerFrom";
    public static final String TAG_TO = "timePickerTo";

    private onTimeSetListener listener;

    public interface onTimeSetListener
    {
        void onTimeSet(int hourOfDay, int minute, String tag);
        /**
         * Its result is stored in the bundle and used with findFragmentByTag to find the listener
         * again.
         */
        String getTag();
    }

    public static TimePickerFragment newInstance(String aTitle, int aHour, int aMinute, onTimeSetListener aListener)
    {
        TimePickerFragment tpf = new TimePickerFragment();
        tpf.title = aTitle;
        tpf.hour = aHour;
        tpf.minute = aMinute;
        tpf.listener = aListener;
        return tpf;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        outState.putString(TAG_TITLE, title);
        // The saved listener tag is how onCreateDialog reconnects the listener on a recreated
        // instance.
        outState.putString(TAG_LISTENER, listener.getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current time as the default values for the picker

        if(hour < 0)
        {
            // Reached when newInstance got a negative hour, such as -1; both hour and minute are
            // then taken from the current clock.
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        if(savedInstanceState != null)
        {
            title = savedInstanceState.getString(TAG_TITLE);
            // The cast requires the fragment with that tag to implement onTimeSetListener.
            listener = (onTimeSetListener)getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(TAG_LISTENER));
        }

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timedialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        // Clears the title so that title appears only as the message.
        timedialog.setTitle(null);
        timedialog.setMessage(title);

        return timedialog;
    }

    /**
     * Passes getTag() so that a listener serving several pickers can tell which one reported the
     * time.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // Pass the chosen time on to the listener
        listener.onTimeSet(hourOfDay, minute, getTag());
    }
}
