/*
 * Handles the sent-status broadcast for one part of an SMS response that belongs to request row
 * mar_id. When its broadcast arrives, it unregisters itself, asks its handler to drop it, and logs
 * the intent extras and result extras. If the last part (part_nr equal to amount_parts) reports
 * RESULT_OK, it writes the row's sended timestamp through the content resolver and shows a short
 * toast. Each of the four SmsManager error codes it handles shows its own long toast for whichever
 * part failed.
 */
package com.zenlelio.app.a1.smartkey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.Calendar;

public class ResponseSmsSentBroadcastReceiver
        extends BroadcastReceiver
{
    private static final String TAG  = ResponseSmsSentBroadcastReceiver.class.getSimpleName();


    /**
     * Row id of the request whose response is being sent. It must be at least 1.
     */
    private final long mar_id;
    private final int part_nr;
    private final int amount_parts;

    /**
     * Lets the owner remove this receiver from its list once the sent broadcast has arrived.
     */
    public interface SmsSentBroadkastReceiverHandler
    {
        void remove_from_list(ResponseSmsSentBroadcastReceiver recv);
    }
    private final SmsSentBroadkastReceiverHandler handler;

    public ResponseSmsSentBroadcastReceiver(long mar_id, int part_nr, int amount_parts, SmsSentBroadkastReceiverHandler handler)
    {
        super();

        // Enforces mar_id ≥ 1 and 1 ≤ part_nr ≤ amount_parts, so part_nr == amount_parts marks
        // exactly one last part.
        if  (mar_id < 1)
            throw new IllegalArgumentException("man_id must be > 0 but is = " + mar_id);
        if (part_nr < 1)
            throw new IllegalArgumentException("part_nr must be > 0 but is = " + part_nr);
        if (amount_parts < 1)
            throw new IllegalArgumentException("amount_parts must be > 0 but is = " + amount_parts);
        if (part_nr > amount_parts)
            throw new IllegalArgumentException("part_nr must be <= amount_parts, but part_nr is = " + part_nr + " and amount_parts is = " + amount_parts);

        this.mar_id = mar_id;

        this.part_nr = part_nr;

        this.amount_parts = amount_parts;

        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Unregistering happens first, so only one sent broadcast is processed per instance. The
        // handler then drops its reference.
        context.unregisterReceiver(this);
        handler.remove_from_list(this);

        Log.d(TAG, "************* sms_sent.onRecive() list intent extras ************************ ");
        final Bundle extras = intent.getExtras();
        if (extras != null) for (final String key: extras.keySet())
        {
            final Object value = extras.get(key);
            Log.d(TAG,"*******intent key=\"" + key + "\" value=\"" + value + "\"");
        }
        else
            Log.d(TAG, "intent have no extras.");
        Log.d(TAG, "************* sms_sent.onRecive() list intent extras END ******************** ");
        Log.d(TAG, "getResultData() = \"" + getResultData() + "\"" );
        // Passing false avoids creating an empty Bundle, so null here means there are no result
        // extras.
        final Bundle resultExtras = getResultExtras(false);
        if (resultExtras != null) for (final String key: resultExtras.keySet())
        {
            final Object value = resultExtras.get(key);
            Log.d(TAG,"*******resultExtras key=\"" + key + "\" value=\"" + value + "\"");
        }
        else
            Log.d(TAG, "resulrExtras have no extras.");

        // Result codes other than RESULT_OK and the four SmsManager errors handled below fall
        // through with no toast and no update.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                if (amount_parts>1)
                    Log.d(TAG, "******* SMS " + part_nr + " from " + amount_parts + " sent successfully *******");
                else
                    Log.d(TAG, "******* SMS sent successfully *******");
                // Only the last part stamps the row. With amount_parts 1, the single part does it.
                if (part_nr==amount_parts)
                {
                    //set mar response_sented_on
                    ContentValues values = new ContentValues();
                    // The current local time is stored as UTC milliseconds, the form
                    // SmartkeyArCursorAdapter converts back for display.
                    final long response_sended_on = ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime());
                    values.put("mar_response_sended_on", response_sended_on);

                    final Uri uri = UriCon.getXtrnMandantsUri(mar_id);
                    // The row is chosen by the mar_id in the URI, with no selection. The result
                    // count is only logged.
                    final int rows_updated = context.getContentResolver().update(uri, values, null, null);
                    Log.d(TAG, "sms_sent() rows_updated=" + rows_updated);

                    Toast toast = Toast.makeText(context, R.string.sms_sent_text, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.d(TAG, "******* Generic failure cause *******");
                // Logs the intent extras again, this time under the generic-failure heading.
                final Bundle extras1 = intent.getExtras();
                if (extras1 != null) for (final String key: extras1.keySet())
                {
                    final Object value = extras1.get(key);
                    Log.d(TAG,"******* key=\"" + key + "\" value=\"" + value + "\"");
                }
                else
                    Log.d(TAG, "no extra failure cause informations.");
                // A true noDefault extra chooses the missing-default-subscription message. If the
                // key is absent, getBoolean returns false and the generic message is shown.
                if (extras1 != null && extras1.getBoolean("noDefault", false))
                {
                    Toast toast = Toast.makeText(context, R.string.generic_no_default_subscription_error_by_send_sms_text, Toast.LENGTH_LONG);
                    toast.show();
                }
                else
                {
                    Toast toast = Toast.makeText(context, R.string.generic_error_by_send_sms_text, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            // Each remaining handled error shows its own message for whichever part failed. The
            // row is left untouched.
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.d(TAG, "******* Service is currently unavailable *******");
                Toast toast1 = Toast.makeText(context,R.string.no_service_error_by_send_sms_text, Toast.LENGTH_LONG);
                toast1.show();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.d(TAG, "******* No pdu provided *******");
                Toast toast2 = Toast.makeText(context,R.string.null_pdu_error_by_send_sms_text, Toast.LENGTH_LONG);
                toast2.show();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.d(TAG, "******* Radio was explicitly turned off *******");
                Toast toast3 = Toast.makeText(context,R.string.radio_off_error_by_send_sms_text, Toast.LENGTH_LONG);
                toast3.show();
                break;
        }
    }
}
