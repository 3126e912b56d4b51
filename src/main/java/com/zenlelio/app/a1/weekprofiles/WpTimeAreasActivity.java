package com.zenlelio.app.a1.weekprofiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

public class WpTimeAreasActivity extends PasswordProtectedActivity
        implements WpTimeAreasFragment.WeekprofilesInteractionListener {
    private static final String TAG = WpTimeAreasActivity.class.getSimpleName();

    public static final String ARG_MANDANT_ID = "mandant_id";
    public static final String ARG_WP_ID = "wp_id";
    public static final String ARG_WP_NAME = "wp_name";

    private WpTaDaysFragment wpta_days_fragmet;

    private long mandant_id;
    private long wp_id;
    private String wp_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() start");

        // A recreated window (e.g. turned) does not restore its fragments: their containers belong
        // to the layout of the old orientation. The list is added anew below, into this layout.
        super.onCreate(null);

        setContentView(R.layout.activity_wp_time_areas);

        // A missing extra reads as 0 and is rejected like any value below 1.
        mandant_id = getIntent().getLongExtra(ARG_MANDANT_ID, 0);
        if(mandant_id < 1)
            throw new IllegalArgumentException("mandant_id must be > 0, is=" + mandant_id);
        wp_id = getIntent().getLongExtra(ARG_WP_ID, 0);
        if(wp_id < 1)
            throw new IllegalArgumentException("wp_id must be > 0, is=" + wp_id);
        wp_name = getIntent().getStringExtra(ARG_WP_NAME);
        if(wp_name == null)
            throw new IllegalArgumentException("wp_name is null.");
        if(wp_name.isEmpty())
            throw new IllegalArgumentException("wp_name is empty.");

        // Create a new Fragment to be placed in the activity layout
        WpTimeAreasFragment firstFragment = WpTimeAreasFragment.newInstance(mandant_id, wp_id, wp_name);

        // Add the fragment to the 'fragment_container' FrameLayout
        if(findViewById(R.id.act_wp_time_fragment_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_wp_time_fragment_container, firstFragment,
                            WpTimeAreasFragment.class.getName())
                    .commit();
        } else { // in landscape mode
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.timeareas_fragment, firstFragment,
                            WpTimeAreasFragment.class.getName())
                    .commit();
        }
        Log.d(TAG, "onCreate() end");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The subtitle view belongs to the days fragment, so in single-pane mode its presence
            // means the days fragment is on the back stack and Up returns to the list.
            if (findViewById(R.id.act_wp_time_fragment_container) != null && findViewById(R.id.wptadays_subtitle) != null) {
                getSupportFragmentManager().popBackStack();
            } else {
                navigateUpTo(new Intent(this, WeekprofilesFragment.class));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // This runs for every inflated view, so the lookup is repeated and the field keeps the
        // latest result; it stays null until a days_fragment exists.
        View view = super.onCreateView(parent, name, context, attrs);

        // the days fragment is only part of the landscape layout, otherwise this is null
        wpta_days_fragmet =
                (WpTaDaysFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.days_fragment);

        return view;
    }

    @Override
    public void viewTimeAreaProperties(long wp_id, String wp_name,
                                       long ta_id, String ta_name,
                                       TimeAreaTime time_from_as_tat, TimeAreaTime time_to_as_tat,
                                       WeekDaysByte week_days) {
        // With the days fragment present, data is shown in place; otherwise a new fragment
        // replaces the list.
        if(wpta_days_fragmet != null) {
            wpta_days_fragmet.setData(mandant_id, wp_id, wp_name, ta_id, ta_name,
                    time_from_as_tat, time_to_as_tat, week_days);
        } else { // we are in portrait mode
            // Create fragment and give it an argument for the selected item
            WpTaDaysFragment newFragment = WpTaDaysFragment
                    .newInstance(mandant_id, wp_id, wp_name,
                            ta_id, ta_name, time_from_as_tat, time_to_as_tat, week_days);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.act_wp_time_fragment_container, newFragment,
                    WpTaDaysFragment.class.getName());
            // The back stack entry lets Back and Up return to the time area list.
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void setViewTimeAreaPropertiesOff() {
        // Only the two-pane layout has a visible days fragment to clear; in single-pane mode
        // nothing is done.
        if(wpta_days_fragmet != null)
            wpta_days_fragmet.setEnabled(false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
