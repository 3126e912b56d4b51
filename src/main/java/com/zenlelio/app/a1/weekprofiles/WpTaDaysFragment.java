/*
 * Shows and edits one time area of a week profile: its start and end times and the weekdays it
 * applies to. Data comes in through newInstance arguments, saved instance state or setData.
 * onViewCreated then either fills the views through _setData or disables and clears them when
 * mandant_id is not positive. Tapping a time field opens a TimePickerFragment, and its onTimeSet
 * callback, chosen by tag, writes start_time or end_time through the ContentResolver. Each
 * checkbox change updates week_days and writes the whole weekdays byte the same way, while
 * setEnabled(false) detaches the checkbox listener so that changes made in code are not written.
 */
package com.zenlelio.app.a1.weekprofiles;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

/**
 * Fragment to show the time and days for one timearea
 */
public class WpTaDaysFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TimePickerFragment.onTimeSetListener {
    private static final String TAG = WpTaDaysFragment.class.getSimpleName();

    /**
     * These keys serve both the arguments bundle and the saved state bundle, so onCreate reads
     * either one with the same code.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_WP_ID = "wp_id";
    private static final String ARG_WP_NAME = "wp_name";
    private static final String ARG_TA_ID = "ta_id";
    private static final String ARG_TA_NAME = "ta_name";
    private static final String ARG_TIME_FROM = "time_from";
    private static final String ARG_TIME_TO = "time_to";
    private static final String ARG_WEEK_DAYS = "week_days";

    /**
     * A value below 1 means no time area is loaded; onSaveInstanceState and onViewCreated both
     * test it before touching the other fields, which are then null or zero.
     */
    private long mandant_id;
    private long wp_id;
    private String wp_name;
    private long ta_id;
    private String ta_name;

    /**
     * These objects are changed in place by onTimeSet. setData keeps the references it is given,
     * so those changes also show in the caller's objects.
     */
    private TimeAreaTime time_from_as_tat;
    private TimeAreaTime time_to_as_tat;

    private TextView wpta_days_title;
    private TextView wpta_days_subtitle;

    private TextView time_from;
    private TextView time_to;
    private TextView time_label_from;
    private TextView time_label_to;

    private CheckBox cb_mo;
    private CheckBox cb_di;
    private CheckBox cb_mi;
    private CheckBox cb_do;
    private CheckBox cb_fr;
    private CheckBox cb_sa;
    private CheckBox cb_so;

    /**
     * Holds the active days as one byte. onCheckedChanged flips single days in it and writes
     * getData() to the provider.
     */
    private WeekDaysByte week_days;

    public WpTaDaysFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @param mandant_id id of the mandant related to this wp
     * @param wp_id      id of the week profile
     * @param wp_name    name of the week profile
     * @param ta_id      id of the timearea
     * @param ta_name    name of the timearea
     * @param time_from  start of the timearea
     * @param time_to    end of the timearea
     * @param week_days  days of the timearea
     * @return A new instance of fragment WpTaDaysFragment
     */
    public static WpTaDaysFragment newInstance(long mandant_id, long wp_id, String wp_name,
                                               long ta_id, String ta_name, TimeAreaTime time_from,
                                               TimeAreaTime time_to, WeekDaysByte week_days) {
        // Bundles hold only primitives, so the times are flattened to ints with getTime() and the
        // days to a byte with getData(). onCreate rebuilds them with the matching constructors.
        WpTaDaysFragment fragment = new WpTaDaysFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MANDANT_ID, mandant_id);
        args.putLong(ARG_WP_ID, wp_id);
        args.putString(ARG_WP_NAME, wp_name);
        args.putLong(ARG_TA_ID, ta_id);
        args.putString(ARG_TA_NAME, ta_name);
        args.putInt(ARG_TIME_FROM, time_from.getTime());
        args.putInt(ARG_TIME_TO, time_to.getTime());
        args.putByte(ARG_WEEK_DAYS, week_days.getData());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        // When nothing is loaded the time fields are null, so this returns before reading them and
        // writes nothing. onCreate's isEmpty check then skips the empty bundle.
        if(mandant_id < 1) return;

        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_WP_ID, wp_id);
        outState.putString(ARG_WP_NAME, wp_name);
        outState.putLong(ARG_TA_ID, ta_id);
        outState.putString(ARG_TA_NAME, ta_name);
        outState.putInt(ARG_TIME_FROM, time_from_as_tat.getTime());
        outState.putInt(ARG_TIME_TO, time_to_as_tat.getTime());
        outState.putByte(ARG_WEEK_DAYS, week_days.getData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Arguments are checked first. Saved state is read only for a fragment without arguments,
        // for example one that is filled later through setData.
        if(getArguments() != null) {
            // fragment was set from program
            mandant_id = getArguments().getLong(ARG_MANDANT_ID);
            wp_id = getArguments().getLong(ARG_WP_ID);
            wp_name = getArguments().getString(ARG_WP_NAME);
            ta_id = getArguments().getLong(ARG_TA_ID);
            ta_name = getArguments().getString(ARG_TA_NAME);
            time_from_as_tat = new TimeAreaTime(getArguments().getInt(ARG_TIME_FROM));
            time_to_as_tat = new TimeAreaTime(getArguments().getInt(ARG_TIME_TO));
            week_days = new WeekDaysByte(getArguments().getByte(ARG_WEEK_DAYS));
        } else {
            // An empty bundle leaves every field at its default. mandant_id stays 0, and
            // onViewCreated then disables the views instead of reading null objects.
            if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                // fragment was set from savedInstanceState
                mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
                wp_id = savedInstanceState.getLong(ARG_WP_ID);
                wp_name = savedInstanceState.getString(ARG_WP_NAME);
                ta_id = savedInstanceState.getLong(ARG_TA_ID);
                ta_name = savedInstanceState.getString(ARG_TA_NAME);
                time_from_as_tat = new TimeAreaTime(savedInstanceState.getInt(ARG_TIME_FROM));
                time_to_as_tat = new TimeAreaTime(savedInstanceState.getInt(ARG_TIME_TO));
                week_days = new WeekDaysByte(savedInstanceState.getByte(ARG_WEEK_DAYS));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wp_ta_days, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // Get references to views
        wpta_days_title = view.findViewById(R.id.wptadays_title);
        wpta_days_subtitle = view.findViewById(R.id.wptadays_subtitle);

        time_label_from = view.findViewById(R.id.wpta_label_from);
        time_label_to = view.findViewById(R.id.wpta_label_to);
        time_from = view.findViewById(R.id.wpta_time_from);
        time_to = view.findViewById(R.id.wpta_time_to);

        cb_mo = view.findViewById(R.id.checkBox_mo);
        cb_di = view.findViewById(R.id.checkBox_di);
        cb_mi = view.findViewById(R.id.checkBox_mi);
        cb_do = view.findViewById(R.id.checkBox_do);
        cb_fr = view.findViewById(R.id.checkBox_fr);
        cb_sa = view.findViewById(R.id.checkBox_sa);
        cb_so = view.findViewById(R.id.checkBox_so);

        // Set onClickListeners
        time_from.setOnClickListener(this);
        time_to.setOnClickListener(this);

        // Data is present only when mandant_id is positive. Otherwise the controls stay disabled
        // and blank until setData supplies a time area.
        if(mandant_id > 0) {
            _setData();
        } else {
            setEnabled(false);
        }
    }

    /**
     * Attaches one listener to all seven day checkboxes; passing null detaches it from every box.
     */
    private void setListener(CompoundButton.OnCheckedChangeListener listener) {
        cb_mo.setOnCheckedChangeListener(listener);
        cb_di.setOnCheckedChangeListener(listener);
        cb_mi.setOnCheckedChangeListener(listener);
        cb_do.setOnCheckedChangeListener(listener);
        cb_fr.setOnCheckedChangeListener(listener);
        cb_sa.setOnCheckedChangeListener(listener);
        cb_so.setOnCheckedChangeListener(listener);
    }

    /**
     * Enable or disable the controls of this fragment; disabling also clears them
     * @param b - enable = true, disable = false
     */
    void setEnabled(boolean b) {
        time_label_from.setEnabled(b);
        time_label_to.setEnabled(b);
        time_from.setEnabled(b);
        time_to.setEnabled(b);

        cb_mo.setEnabled(b);
        cb_di.setEnabled(b);
        cb_mi.setEnabled(b);
        cb_do.setEnabled(b);
        cb_fr.setEnabled(b);
        cb_sa.setEnabled(b);
        cb_so.setEnabled(b);

        // The listener is removed before the boxes are unchecked, so that clearing them does not
        // call onCheckedChanged, which would write an empty weekdays value to the provider.
        // time_to copies the zero text that was just set on time_from.
        if(!b) {
            wpta_days_title.setText("");
            wpta_days_subtitle.setText("");
            time_from.setText(R.string.time_zero_text);
            time_to.setText(time_from.getText());

            setListener(null);
            cb_mo.setChecked(false);
            cb_di.setChecked(false);
            cb_mi.setChecked(false);
            cb_do.setChecked(false);
            cb_fr.setChecked(false);
            cb_sa.setChecked(false);
            cb_so.setChecked(false);
        } else {
            // Enabling attaches this fragment again, so from now on only user changes reach
            // onCheckedChanged.
            setListener(this);
        }
    }

    /**
     * set data for the view and enable it
     * @param mandant_id id of the mandant related to this wp
     * @param wp_id id of the week profile
     * @param wp_name name of the week profile
     * @param ta_id id of the timearea
     * @param ta_name name of the timearea
     * @param time_from_as_tat start of the timearea
     * @param time_to_as_tat end of the timearea
     * @param week_days days of the timearea
     */
    public void setData(long mandant_id, long wp_id, String wp_name, long ta_id, String ta_name,
                        TimeAreaTime time_from_as_tat, TimeAreaTime time_to_as_tat,
                        WeekDaysByte week_days) {
        // The view references must already exist, so this may only be called after onViewCreated,
        // because _setData writes into those views at once.
        this.mandant_id = mandant_id;
        this.wp_id = wp_id;
        this.wp_name = wp_name;
        this.ta_id = ta_id;
        this.ta_name = ta_name;
        this.time_from_as_tat = time_from_as_tat;
        this.time_to_as_tat = time_to_as_tat;
        this.week_days = week_days;

        _setData();
    }

    private void _setData() {
        // The updates are wrapped in setEnabled(false) and setEnabled(true). With the listener
        // detached, setting the boxes from week_days does not write the same values back to the
        // provider. The final call enables the controls and attaches the listener again.
        setEnabled(false);

        wpta_days_title.setText(wp_name);
        wpta_days_subtitle.setText(ta_name);

        time_from.setText(time_from_as_tat.toString());
        time_to.setText(time_to_as_tat.toString());

        cb_mo.setChecked(week_days.getDay(WeekDaysByte.Day.MONDAY));
        cb_di.setChecked(week_days.getDay(WeekDaysByte.Day.TUESDAY));
        cb_mi.setChecked(week_days.getDay(WeekDaysByte.Day.WEDNESDAY));
        cb_do.setChecked(week_days.getDay(WeekDaysByte.Day.THURSDAY));
        cb_fr.setChecked(week_days.getDay(WeekDaysByte.Day.FRIDAY));
        cb_sa.setChecked(week_days.getDay(WeekDaysByte.Day.SATURDAY));
        cb_so.setChecked(week_days.getDay(WeekDaysByte.Day.SUNDAY));

        setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id. The dialog tags "timePickerFrom" and "timePickerTo" passed
        // to show() must match the strings that onTimeSet tests.
        if(view.getId() == time_from.getId()) {
            Log.d(TAG, "onClick() time_from");
            // The dialog title is the time area name, a space and the label text, and the picker
            // starts at the current hour and minute.
            String title = ta_name + " " + getString(R.string.weekprofile_timearea_label_from_text);
            TimePickerFragment newFragment = TimePickerFragment
                    .newInstance(title, time_from_as_tat.getHour(), time_from_as_tat.getMinute(), this);
            newFragment.show(requireActivity().getSupportFragmentManager(), "timePickerFrom");
        } else if(view.getId() == time_to.getId()) {
            Log.d(TAG, "onClick() time_to");
            String title = ta_name + " " + getString(R.string.weekprofile_timearea_label_to_text);
            TimePickerFragment newFragment = TimePickerFragment
                    .newInstance(title, time_to_as_tat.getHour(), time_to_as_tat.getMinute(), this);
            newFragment.show(requireActivity().getSupportFragmentManager(), "timePickerTo");
        } else {
            Log.d(TAG, "onClick() ???");
        }
    }

    @Override
    public void onTimeSet(int hour, int minute, String tag) {
        // The tag decides which time and which single column change: "timePickerFrom" updates
        // start_time only, and "timePickerTo" updates end_time only. Any other tag throws before
        // anything is written.
        int updated = 0;
        ContentValues values = new ContentValues();
        if("timePickerFrom".equals(tag)) {
            time_from_as_tat.setHour(hour);
            time_from_as_tat.setMinute(minute);
            values.put("start_time", time_from_as_tat.getTime());
        } else if("timePickerTo".equals(tag)) {
            time_to_as_tat.setHour(hour);
            time_to_as_tat.setMinute(minute);
            values.put("end_time", time_to_as_tat.getTime());
        } else {
            throw new IllegalArgumentException("Unknown TAG=" + tag);
        }

        // The row is addressed only through the URI built from mandant, week profile and time area
        // ids, with no selection arguments. The returned row count is only logged, and the label
        // below is updated whatever the count is.
        updated = requireContext().getContentResolver()
                    .update(
                        UriCon.getWPTAsUri(mandant_id,
                            wp_id, ta_id), values, null, null
                    );

        Log.d(TAG, "onTimeSet() updated=" +updated);
        // The else branch can only be "timePickerTo", because any other tag has already thrown
        // above.
        if("timePickerFrom".equals(tag)) {

            time_from.setText(time_from_as_tat.toString());
        } else {
            time_to.setText(time_to_as_tat.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Each box id is mapped to its day. If a button matches none of them, week_days stays
        // unchanged but is still written below.
        if(compoundButton.getId() == cb_mo.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.MONDAY);
        } else if(compoundButton.getId() == cb_di.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.TUESDAY);
        } else if(compoundButton.getId() == cb_mi.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.WEDNESDAY);
        } else if(compoundButton.getId() == cb_do.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.THURSDAY);
        } else if(compoundButton.getId() == cb_fr.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.FRIDAY);
        } else if(compoundButton.getId() == cb_sa.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.SATURDAY);
        } else if(compoundButton.getId() == cb_so.getId()) {
            week_days.setDay(b, WeekDaysByte.Day.SUNDAY);
        }

        int updated = 0;
        ContentValues values = new ContentValues();
        // The whole byte is written, not just the day that changed. For example, ticking Monday
        // when only Friday was set stores a byte with both the Monday and Friday bits set.
        values.put("weekdays", week_days.getData());
        updated = requireContext().getContentResolver()
                    .update(
                        UriCon.getWPTAsUri(mandant_id,
                                wp_id, ta_id), values, null, null
                    );

        Log.d(TAG, "updated=" + updated);
    }
}
