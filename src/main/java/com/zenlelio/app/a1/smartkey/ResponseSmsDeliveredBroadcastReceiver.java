/*
 * Handles the delivery report for one part of a possibly multipart SMS response that belongs to
 * the request row identified by mar_id. When its broadcast arrives, the receiver unregisters
 * itself from the context and asks its handler to drop it. The result code, the intent extras and
 * an optional PDU status report then decide whether the part counts as delivered. Only when the
 * last part (part_nr equal to amount_parts) is delivered does it write the row's delivered
 * timestamp through the content resolver and show a toast.
 */
package com.zenlelio.app.a1.smartkey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.Arrays;
import java.util.Calendar;

public class ResponseSmsDeliveredBroadcastReceiver
        extends BroadcastReceiver
{
    private static final String TAG  = ResponseSmsDeliveredBroadcastReceiver.class.getSimpleName();


    /**
     * Row id of the request whose response is tracked. It builds the content URI when the last
     * part is delivered.
     */
    private final long mar_id;
    /**
     * 1-based index of this part, kept within 1..amount_parts by the constructor.
     */
    private final int part_nr;
    private final int amount_parts;

    /**
     * Lets the owner forget this receiver once its broadcast has arrived.
     */
    public interface SmsDeliveredBroadkastReceiverHandler
    {
        void remove_from_list(ResponseSmsDeliveredBroadcastReceiver recv);
    }
    private final SmsDeliveredBroadkastReceiverHandler handler;

    public ResponseSmsDeliveredBroadcastReceiver(long mar_id, int part_nr, int amount_parts, SmsDeliveredBroadkastReceiverHandler handler)
    {
        super();


        // Rejects ids below 1 and part numbers outside 1..amount_parts. For example, part_nr 3
        // with amount_parts 2 throws.
        if  (mar_id < 1)
            throw new IllegalArgumentException("mar_id must be > 0 but is = " + mar_id);
        if (part_nr < 1)
            throw new IllegalArgumentException("part_nr must be > 0 but is = " + part_nr);
        if (amount_parts < 1)
            throw new IllegalArgumentException("amount_parts must be > 0 but is = " + amount_parts);
        if (part_nr > amount_parts)
            throw new IllegalArgumentException("part_nr must be <= amount_parts, but part_nr is = " + part_nr + " and amount_parts is = " + amount_parts);

        this.mar_id = mar_id;

        this.part_nr = part_nr;

        this.amount_parts = amount_parts;

        // handler is not checked here, but onReceive calls it unconditionally, so it has to be
        // non-null.
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Unregistering comes before any other work, so this instance handles a single broadcast
        // and its handler can then release it.
        context.unregisterReceiver(this);
        handler.remove_from_list(this);

        final Bundle extras = intent.getExtras();
        final String result_data = getResultData();
        // Passing false means no empty Bundle is created when none exists, so result_extras may be
        // null.
        final Bundle result_extras = getResultExtras(false);

        // Result codes other than RESULT_OK and RESULT_CANCELED fall through with no toast and no
        // update.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                if (amount_parts>1)
                    Log.d(TAG, "******* SMS " + part_nr + " from " + amount_parts + " delivered successfully *******");
                else
                    Log.d(TAG, "******* SMS delivered successfully *******");
                Log.d(TAG, "******* SMS delivered result_data = " + result_data + " intent.extras = " + extras + " result_extras = "  + result_extras + " *******");
                if (extras != null) for( String key : extras.keySet() )
                {
                    Object value = extras.get(key);
                    Log.d(TAG,"******* intent key=\"" + key + "\" value=\"" + value + "\"");
                }
                String format = null;
                byte[] pdu = null;
                // Starts as delivered. Only a parsed 3GPP status report can make it false, so a
                // missing format or pdu still counts as a delivery.
                boolean status_delivered = true;
                if (extras != null)
                {
                    format = extras.getString("format");
                    pdu = extras.getByteArray("pdu");
                    Log.d(TAG,"format = " + format + " pdu = " + (pdu == null ? null : ByteUtils.byteArrayToHexString(pdu, null, false )));
                    if (format != null && pdu != null)
                    {
                        SmsMessage message;
                        // The createFromPdu overload that takes the format exists only from API 23
                        // (M). Older releases fall back to the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            message = SmsMessage.createFromPdu(pdu, format);
                        else
                            message = SmsMessage.createFromPdu(pdu);
                        Log.d(TAG,"message from pdu = " +
                                "\"" + message.getDisplayOriginatingAddress() + "\" " +
                                "\"" + message.getDisplayMessageBody() + "\" " +
                                "\"" + message.getServiceCenterAddress() + "\" " +
                                message.isReplyPathPresent() + " " +
                                message.isStatusReportMessage() + " " +
                                message.getEmailBody() + " " +
                                message.getEmailFrom() + " " +
                                message.getPseudoSubject() + " " +
                                message.getIndexOnIcc() + " " +
                                message.getMessageBody() + " " +
                                message.getProtocolIdentifier() + " " +
                                message.getStatus() + " " +
                                message.getStatusOnIcc() + " " +
                                Arrays.toString(message.getUserData())
                        );
                        // A 3GPP status report of pending or failed means the part has not arrived.
                        if ("3gpp".equals(format))
                            status_delivered = message.getStatus() < Telephony.Sms.STATUS_PENDING;
                    }
                }
                if (result_extras != null) for( String key : result_extras.keySet() )
                {
                    Object value = result_extras.get(key);
                    Log.d(TAG,"******* resultExtras key=\"" + key + "\" value=\"" + value + "\"");
                }
                // Only the last part stamps the row. For a 3-part message, parts 1 and 2 only log,
                // and part 3 writes the timestamp if its status allows.
                if (part_nr == amount_parts && status_delivered)
                {
                    //set mar delivered on
                    ContentValues values = new ContentValues();
                    // The current time is converted from local time to UTC milliseconds, the form
                    // SmartkeyArCursorAdapter converts back when it shows
                    // mar_response_delivered_on.
                    final long delivered_on = ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime());
                    values.put("mar_response_delivered_on", delivered_on);

                    final Uri uri = UriCon.getXtrnMandantsUri(mar_id);
                    // There is no selection, so the row is picked by the mar_id inside the URI.
                    // rows_updated is only logged, and the toast below shows whatever its value.
                    final int rows_updated = context.getContentResolver().update(uri, values, null, null);
                    Log.d(TAG, "sms_delivered() rows_updated=" + rows_updated);

                    Toast toast = Toast.makeText(context, R.string.sms_delivered_text, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            // A cancelled result shows the not-delivered toast for any part, not only the last,
            // and leaves the row unchanged.
            case Activity.RESULT_CANCELED:
                Log.d(TAG,"******* SMS not delivered *******");
                Toast toast = Toast.makeText(context, R.string.sms_not_delivered_text, Toast.LENGTH_LONG);
                toast.show();

                break;
        }
    }
}
