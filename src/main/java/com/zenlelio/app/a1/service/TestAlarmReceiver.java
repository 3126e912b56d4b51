/*
 * Receives a broadcast and only writes a debug log line, with no other work.
 */
package com.zenlelio.app.a1.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zenlelio.app.a1.utils.Log;

public class TestAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TestAlarmReceiver.class.getName(), "TestAlarmReceiver.onRecieve()");
    }
}
