/*
 * Handles the data-SMS broadcast by rebuilding each PDU in the intent extras into an SmsMessage.
 * It then writes one debug log entry that lists, for every part, the sender and the user-data
 * payload, first as signed decimal byte values and then as one char per byte. Nothing is stored or
 * forwarded, so the log is the only output.
 */
package com.zenlelio.app.a1.sms_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zenlelio.app.a1.utils.Log;

public class DataSmsReceiver extends BroadcastReceiver {

    private static final String TAG = DataSmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG,"DataSmsReceiver.onReceive()");

        // Any other action returns at once, so this receiver never parses extras from broadcasts
        // it is not meant for.
        if (! "android.intent.action.DATA_SMS_RECEIVED".equals(intent.getAction()) ) {
            return;
        }

        Bundle translate = intent.getExtras();
        StringBuilder msg = new StringBuilder();
        if (translate != null) {
            Object[] pdus = (Object[]) translate.get("pdus");
            if (pdus != null) {
            	int length = pdus.length;
                SmsMessage[] messages = new SmsMessage[length];

                for (int i = 0; i < length; i++) {
                    // From API 23 the "format" extra picks the PDU decoder; below that the
                    // one-argument createFromPdu is the only choice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (intent.getExtras() != null) {
                            String format = intent.getExtras().getString("format");
                            messages[i] = SmsMessage.createFromPdu((byte[])pdus[i], format);
                        }
                        else {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                    }
                    else {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    msg.append("Binary SMS from ")
                            .append(messages[i].getOriginatingAddress())
                            .append(" :\nBINARY MESSAGE: ");

                    byte[] msgData = messages[i].getUserData();
                    // Bytes are appended as numbers with no separator, so boundaries are lost: for
                    // example {1, 23} and {12, 3} both log as "123".
                    for (byte b : msgData) {
                        msg.append(b);
                    }
                    msg.append("\nTEXT MESSAGE (FROM BINARY): ");
                    // Each byte is cast straight to char, so negative bytes sign-extend to chars
                    // from U+FF80 up; only ASCII payloads read as text.
                    for (byte b : msgData) {
                        msg.append((char)b);
                    }
                    msg.append("\n");
                }
                // One log call covers every part, after the loop has finished.
                Log.d(TAG, msg.toString());
            }
            else {
                Log.d(TAG,"!!!!!!!!!! pdus == null !!!!!!!!!!");
            }
        }

    }

}
