/*
 * Hosts DpDaysFragment for a single day profile. The intent must carry a positive mandant_id, a
 * positive dp_id and a non-empty dp_name, and IllegalArgumentException is thrown for any of them
 * that is missing or invalid. The fragment is added only on first creation; after recreation the
 * fragment manager brings it back. The Up button is handled in onOptionsItemSelected.
 */
package com.zenlelio.app.a1.dayprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.R;

public class DpDaysActivity extends PasswordProtectedActivity {

    private static final String TAG = DpDaysActivity.class.getSimpleName();

    public static final String ARG_MANDANT_ID = "mandant_id";
    public static final String ARG_DP_ID = "dp_id";
    public static final String ARG_DP_NAME = "dp_name";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_days);

        // A missing extra reads as 0 and is rejected by the check below, as is any negative value.
        long mandant_id = getIntent().getLongExtra(ARG_MANDANT_ID, 0);
        if (mandant_id < 1)
            throw new IllegalArgumentException(ARG_MANDANT_ID + " must be > 0, is=" + mandant_id);

        long dp_id = getIntent().getLongExtra(ARG_DP_ID, 0);
        if (dp_id < 1)
            throw new IllegalArgumentException(ARG_DP_ID + " must be > 0, is=" + dp_id);

        String dp_name = getIntent().getStringExtra(ARG_DP_NAME);
        if (dp_name == null)
            throw new IllegalArgumentException(ARG_DP_NAME + " is null.");
        if (dp_name.isEmpty())
            throw new IllegalArgumentException(ARG_DP_NAME + " is empty.");

        // The extras are checked before this return, so a recreated activity still validates its
        // intent.
        if (savedInstanceState != null) {
            //Fragment already exists; it is restored by the fragment manager
            return;
        }

        DpDaysFragment fragment = DpDaysFragment.newInstance(mandant_id, dp_id, dp_name);

        // The fragment is added under its class name as the tag, into the container from
        // activity_dp_days.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.dp_days_fragment_container,
                        fragment, DpDaysFragment.class.getName())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the Up/Home item is handled here and returns true; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                navigateUpTo(new Intent(this, DayprofilesFragment.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
