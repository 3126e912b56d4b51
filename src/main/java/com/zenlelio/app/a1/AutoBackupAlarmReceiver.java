/*
 * Starts an automatic backup whenever this receiver gets a broadcast, after logging the intent and
 * its package.
 */
package com.zenlelio.app.a1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlelio.app.a1.utils.AutoBackupUtils;
import com.zenlelio.app.a1.utils.Log;

public class AutoBackupAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AutoBackupAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"AutoBackupAlarmReceiver.onReceive()");
        Log.d(TAG,"intent = " + intent);
        Log.d(TAG,"package = " + intent.getPackage());
        // The backup runs inside onReceive with the receiver's context.
        AutoBackupUtils.make_autobackup(context);
    }
}
