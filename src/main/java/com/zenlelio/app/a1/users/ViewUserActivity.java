/*
 * Reads both ids from the intent first and throws IllegalArgumentException for a missing or
 * non-positive value. It adds ViewUserFragment only on first creation. start_service and
 * stop_service go through ServiceConnector. When the start fails, every attached fragment that
 * implements I_StartServiceCancelable is told through start_service_canceled.
 */
package com.zenlelio.app.a1.users;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.utils.Log;

/**
 * Hosts ViewUserFragment for one user; the key editors replace it in the same container. Needs the
 * mandant id and the user id in the intent, is_new tells a just created user.
 */
public class ViewUserActivity extends PasswordProtectedActivity {

    private static final String TAG = ViewUserActivity.class.getSimpleName();

    public static final String ARG_MANDANT_ID = "mandant_id";
    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_IS_NEW = "is_new";

    /**
     * Implemented by fragments that wait for the service; start_service calls it on them when
     * ServiceConnector reports it could not start the service.
     */
    public interface I_StartServiceCancelable {
        void start_service_canceled();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_user);

        // 0 is the default for a missing extra, so both an absent id and an explicit 0 or negative
        // value fail the check below.
        long mandant_id = getIntent().getLongExtra(ARG_MANDANT_ID, 0);
        if (mandant_id < 1)
            throw new IllegalArgumentException(ARG_MANDANT_ID + " must be > 0, is=" + mandant_id);

        long user_id = getIntent().getLongExtra(ARG_USER_ID, 0);
        if (user_id < 1)
            throw new IllegalArgumentException(ARG_USER_ID + " must be > 0, is=" + user_id);

        if (savedInstanceState != null) {
            //Fragment already exists; it is restored by the fragment manager
            return;
        }

        // The dialogs of the fragment find it again by this tag.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.act_view_user_fragment_container,
                        ViewUserFragment.newInstance(mandant_id, user_id, getIntent().getBooleanExtra(ARG_IS_NEW, false)),
                        ViewUserFragment.class.getName())
                .commit();
    }

    /**
     * save_state goes to ServiceConnector unchanged; a true result means the start worked and no
     * fragment is notified.
     */
    public void start_service(boolean save_state) {
        Log.d(TAG, "start_service(" + save_state + ")");
        if (ServiceConnector.start_service(this, save_state))
            return;
        // The service could not be started: the fragments waiting for it drop their job.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof I_StartServiceCancelable)
                ((I_StartServiceCancelable) fragment).start_service_canceled();
        }
    }

    public void stop_service() {
        Log.d(TAG, "stop_service()");
        // Always passes false as the second argument to ServiceConnector.stop_service, whatever
        // state the caller holds.
        ServiceConnector.stop_service(this, false);
    }
}
