/*
 * Handles incoming text SMS by decoding the PDUs and joining their bodies per sender. Each
 * sender's full text that starts with "SLXX;" and passes Sms validation is dispatched by its
 * command. Command "1" registers an external mandant through the content provider if its UID is
 * not yet stored, posts a notification and sets the saved app mode. Command "2" finds the mandant
 * and the sender's phablet, writes the installation id and key from the message into the phablet
 * row, records the user's response in shared preferences and posts a per-user notification. Every
 * sender's text goes into one debug log entry at the end.
 */
package com.zenlelio.app.a1.sms_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.app.NotificationCompat;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.AppPasswordActivity;
import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TextSmsReceiver extends BroadcastReceiver {

    private static final String TAG = TextSmsReceiver.class.getSimpleName();
    
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"TextSmsReceiver.onReceive()");

        // Only the standard SMS-received broadcast is processed; anything else returns before the
        // extras are touched.
        if (! Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) ) {
            return;
        }

        Bundle translate = intent.getExtras();
        // Without extras there are no PDUs, so the method returns before any parsing.
        if (translate == null) {
		    Log.d(TAG,"intent.getExtras() is NULL -> nothing to do.");
		    return;
		}

        StringBuilder msg = new StringBuilder();
        Object[] pdus = (Object[])translate.get("pdus");
        if (pdus == null) {
        	Log.d(TAG,"!!!!!!!!!! pdus == null !!!!!!!!!!");
    		return;
        }
        // An empty PDU array would leave nothing to join, so it is treated like a missing one.
        if (pdus.length == 0) {
        	Log.d(TAG,"!!!!!!!!!! pdus.length == 0 !!!!!!!!!!");
    		return;
        }

        // format stays null below API 23, which makes the loop below fall back to the one-argument
        // decoder.
        String format = null;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	format = intent.getExtras().getString("format");
	    }

	    // Keyed by originating address, so the parts of a multipart message from one sender are
	    // joined into a single body. HashMap keeps no order across senders, so senders are handled
	    // and logged in no fixed order.
	    HashMap<String, String> messages = new HashMap<>(pdus.length);
	    SmsMessage sms;
	    String sender_tel_nr;

	    for (Object pdu : pdus) {
	    	if (format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    sms = SmsMessage.createFromPdu((byte[])pdu, format);
		    }
		    else {
		    	sms= SmsMessage.createFromPdu((byte[])pdu);
		    }
		    sender_tel_nr = sms.getOriginatingAddress();
		    
		    // Parts are appended in PDU order within this intent: for example parts "Hel" and "lo"
		    // from the same address become "Hello".
		    if (messages.containsKey(sender_tel_nr)) {
		    	messages.put(sender_tel_nr, messages.get(sender_tel_nr) + sms.getMessageBody());
		    }
		    else {
		    	messages.put(sender_tel_nr, sms.getMessageBody());
		    }
	    }

        // Each sender's joined text is handled on its own. A continue below skips only that
        // sender, and it also skips the newline appended at the end of this loop.
        for (String msgAdress: messages.keySet()) {
            msg.append("SMS from ")
                    .append(msgAdress)
                    .append(" : ");

            String msgBody = messages.get(msgAdress);
            msg.append(msgBody);

            // Only bodies with this prefix are parsed as commands; all other texts are just
            // logged.
            if (msgBody != null && msgBody.startsWith("SLXX;")) {
                I_Sms sms_obj = new Sms();
                int sms_is_valid = sms_obj.isValid(msgBody);
                Log.d(TAG,"sms_is_valid = " + sms_is_valid);

                // Only a validity result of exactly 10 goes on; any other value leaves the message
                // as log text only.
                if (sms_is_valid == 10) {
                    // set fills the fields read by the getters below, so it must run before
                    // getCommand and the other accessors.
                    sms_obj.set(msgBody);
                    Log.d(TAG, "command = " + sms_obj.getCommand());

                    if ("1".equals(sms_obj.getCommand())) {
                        // The sender's address is stored with the new mandant as admin_tel_nr.
                        String admin_tel_nr = msgAdress;

                        String mandant_uid_str = sms_obj.getMandant_uid();
                        String mandant_name = sms_obj.getMandant_name();
                        String password = sms_obj.getPasswd();
                        Log.d(TAG, "mandant_uid = \"" + mandant_uid_str + "\", mandant_name = \"" + mandant_name + "\", password = \"***\"");

                        // An empty UID skips this sender before the hex parse below, which would
                        // throw NumberFormatException on an empty string.
                        if (mandant_uid_str.isEmpty()) {
                            Log.d(TAG,"!!!!!!!!!!!!!! sms.getMandant_uid() returns empty string !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        String[] xtrnMandantsProjection = {"_id"};
                        Uri mandantURI = UriCon.getXtrnMandantsUri(0);
                        String xtrnMandantsSelection = "mandant_uid=?";

                        // The UID arrives as hex text and is matched as a decimal long: for
                        // example "1A" parses to 26 and is selected as "26". longValue keeps only
                        // the low 64 bits of the parsed value.
                        BigInteger mandantUidBig = new BigInteger(mandant_uid_str, 16);
                        long mandant_uid = mandantUidBig.longValue();
                        String[] selection = { String.valueOf(mandant_uid) };

                        // The cursor is sorted by _id, but only its row count is used.
                        Cursor cursor = context.getContentResolver().query(
                                mandantURI,
                                xtrnMandantsProjection,
                                xtrnMandantsSelection,
                                selection,
                                "_id");

                        boolean mandantUidExists = false;

                        if (cursor != null) {
                            // Any row with this UID counts as already registered, so a repeated
                            // SMS adds no second mandant. A null cursor is treated as not found.
                            mandantUidExists = (cursor.getCount() > 0);
                            cursor.close();
                        }

                        if (!mandantUidExists) {
                            ContentValues mandantsContentValuesSet = new ContentValues();
                            mandantsContentValuesSet.put("mandant_name", mandant_name);

                            // Parsing the same string again gives the same value as mandant_uid
                            // above.
                            mandantUidBig = new BigInteger(mandant_uid_str, 16);
                            mandantsContentValuesSet.put("mandant_uid", mandantUidBig.longValue());
                            mandantsContentValuesSet.put("passwd", password);

                            // The reception time is stored in UTC milliseconds through ByteUtils,
                            // from the current local time.
                            mandantsContentValuesSet.put("mar_recived_on", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));

                            mandantsContentValuesSet.put("mar_viewed", false);

                            mandantsContentValuesSet.put("admin_tel_nr", admin_tel_nr);
                            // own_random_id comes from the parsed message, not from this device.
                            mandantsContentValuesSet.put("own_random_id", sms_obj.get_random_id());

                            Uri insertedMandantUri = context.getContentResolver().insert(
                                    UriCon.getXtrnMandantsUri(0),
                                    mandantsContentValuesSet
                            );

                            // The literal "null" is only for the log when insert returns no Uri.
                            // The flow goes on either way, so the notification and mode change
                            // below still happen.
                            String mandant_id_str = "null";
                            if (insertedMandantUri != null) {
                                mandant_id_str = insertedMandantUri.toString();
                            }
                            Log.d(TAG, "Uri=" + mandant_id_str);

                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            String notification_text = context.getString(R.string.new_mar_recived_notification_text);

                            // The resource text is a format string whose placeholder takes the app
                            // name.
                            notification_text = String.format(notification_text, context.getString(R.string.app_name));

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                    context,
                                    "bt_communicator_notification_channel")
                                    .setSmallIcon(R.mipmap.app_4c_icon)
                                    .setShowWhen(true)
                                    .setContentTitle(context.getText(R.string.notification_title))
                                    .setContentText(notification_text)
                                    .setStyle(
                                            new NotificationCompat.BigTextStyle()
                                                    .bigText(notification_text))
                                    .setSubText(context.getText(R.string.notification_message))
                                    .setCategory(Notification.CATEGORY_SERVICE);

                            Intent mar_recived_intent = new Intent(context, SmartkeyMainActivity2.class);

                            // FLAG_IMMUTABLE is only added from API 23; below that the flags stay
                            // 0.
                            int pending_intent_flags = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pending_intent_flags |= PendingIntent.FLAG_IMMUTABLE;
                            }

                            // Request code 0 and the fixed notification id 2 mean a later
                            // registration notification replaces this one instead of stacking.
                            PendingIntent pend_mar_recived_intent = PendingIntent.getActivity(context, 0, mar_recived_intent, pending_intent_flags);

                            mBuilder.setContentIntent(pend_mar_recived_intent);

                            mBuilder.addAction(0, context.getString(R.string.open_app_text), pend_mar_recived_intent);

                            Notification new_mar_recived_notification = mBuilder.build();

                            // The channel setup runs right before each notify, ahead of posting on
                            // the channel id named in the builder.
                            if (nm != null) {
                                AbstractMainActivity.create_notification_channels(context);
                                nm.notify(2, new_mar_recived_notification);
                            }
                            else {
                                Log.e(TAG, "notifikation manager == null");
                            }

                            // Stores app_modus_key as the last app mode. Command "2" writes
                            // app_modus_admin under the same preference key.
                            SharedPreferences default_spf = PreferenceManager.getDefaultSharedPreferences(context);

                            SharedPreferences.Editor spf_editor = default_spf.edit();
                            spf_editor.putString(context.getString(R.string.sp_last_app_modus),
                                    context.getString(R.string.app_modus_key));
                            spf_editor.apply();
                        }
                        else {
                            Log.d(TAG,"!!!!!!!!!!!!!! xtrn_mandant with same UID already exists !!!!!!!!!!!!!!!!!!!!");
                        }
                    }
                    else if ("2".equals(sms_obj.getCommand())) {
                        // The loop variable from PDU decoding is reused to hold the address being
                        // normalised.
                        sender_tel_nr = msgAdress;

                        Log.d(TAG, "sender_tel_nr = " + sender_tel_nr);

                        // Only the first matching prefix is stripped: "+4930123" and "030123" both
                        // become "30123", and numbers without these prefixes pass unchanged. A
                        // null or empty address skips the sender.
                        if ((sender_tel_nr != null) && (! sender_tel_nr.isEmpty())) {
                            // strip the German international or trunk prefix
                            if (sender_tel_nr.startsWith("0049")) {
                                sender_tel_nr = sender_tel_nr.substring(4);
                            } else if (sender_tel_nr.startsWith("+49")) {
                                sender_tel_nr = sender_tel_nr.substring(3);
                            } else if (sender_tel_nr.startsWith("0")) {
                                sender_tel_nr = sender_tel_nr.substring(1);
                            }
                        }
                        else {
                            Log.d(TAG,"!!!!!!!!!!!!!! sender tel. nr. is null or empty !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        Log.d(TAG, "sender_tel_nr = " + sender_tel_nr);

                        String mandant_uid_str = sms_obj.getMandant_uid();
                        Log.d(TAG, "mandant_uid_str = " + mandant_uid_str);
                        if (mandant_uid_str.isEmpty()) {
                            Log.d(TAG,"!!!!!!!!!!!!!! mandant_uid_str is null or empty !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }
                        BigInteger mandantUidBig = new BigInteger(mandant_uid_str, 16);
                        long mandant_uid = mandantUidBig.longValue();
                        Log.d(TAG, "mandant_uid = " + mandant_uid);

                        String installation_id = sms_obj.getInstallation_id();
                        Log.d(TAG, "installation_id = \"" + installation_id + "\"");
                        if (installation_id.isEmpty()) {
                            Log.d(TAG,"!!!!!!!!!!!!!! installation_id is null or empty !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        String stp_public_key = sms_obj.get_stp_public_key();
                        Log.d(TAG, "stp_public_key = \"" + stp_public_key + "\"");
                        if (stp_public_key.isEmpty()) {
                            Log.d(TAG,"!!!!!!!!!!!!!! stp_public_key is null or empty !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }
                        // The key must be exactly 64 characters, because the loop below takes 32
                        // two-character pairs from it.
                        if (stp_public_key.length() != 64) {
                            Log.d(TAG,"!!!!!!!!!!!!!! stp_public_key has wrong length, must be 64 is " + stp_public_key.length() + " !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        // hex key as space separated byte pairs
                        StringBuilder stp_public_key_sb = new StringBuilder();
                        // For example "0A1B…" becomes "0A 1B …", and trim drops the trailing
                        // space. This spaced form is what is compared with, and stored in, the
                        // phablet row.
                        for (int i=0; i<64; i+=2){
                            stp_public_key_sb.append(stp_public_key.substring(i, i + 2)).append(" ");
                        }
                        stp_public_key = stp_public_key_sb.toString().trim();

                        Log.d(TAG, "stp_public_key = \"" + stp_public_key + "\"");

                        String[] mandantsProjection = {"_id"};
                        // Command "2" looks the UID up in the mandants URI, not in the external
                        // mandants URI that command "1" writes to.
                        Uri mandantsURI = UriCon.getMandantsUri(0);
                        String mandantsSelection = "mandant_uid=?";
                        String[] selection = { String.valueOf(mandant_uid) };

                        Cursor cursor = context.getContentResolver().query(
                                mandantsURI,
                                mandantsProjection,
                                mandantsSelection,
                                selection,
                                null);

                        long mandant_id;

                        // The cursor is closed on both branches before any continue. If several
                        // rows match, the first row's _id is used.
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                mandant_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                            else {
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                                Log.d(TAG,"!!!!!!!!!!!!!! mandant with uid = " + mandant_uid + " (=" + mandant_uid_str + ") not found !!!!!!!!!!!!!!!!!!!!");
                                continue;
                            }
                        }
                        else {
                            Log.d(TAG,"!!!!!!!!!!!!!! cursor == null !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        // A non-positive id ends this sender. The newline is appended here because
                        // continue skips the one at the end of the loop.
                        if (mandant_id <= 0) {
                            msg.append("\n");
                            continue;
                        }

                        String[] phabletsProjection = {
                                "phone_nr",
                                "user_id",
                                "installation_id",
                                "stp_public_key"
                        };
                        Uri phabletsURI = UriCon.getPhabletsUri(mandant_id);
                        // The stripped number is rebuilt with each prefix, so a phone_nr stored in
                        // any of the three forms matches: "30123" searches "004930123", "030123"
                        // and "+4930123". Only the first matching row is read.
                        String phabletsSelection = "phone_nr=? OR phone_nr=? OR phone_nr=?";

                        selection = new String[] {
                                "0049" + sender_tel_nr,
                                "0" + sender_tel_nr,
                                "+49" + sender_tel_nr
                        };

                        cursor = context.getContentResolver().query(
                                phabletsURI,
                                phabletsProjection,
                                phabletsSelection,
                                selection,
                                null);

                        long user_id;
                        String db_phablet_installation_id;
                        String db_phablet_stp_public_key;

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                                // SQL NULL is read as Java null, so the unset checks below treat
                                // null, "" and "0" alike.
                                db_phablet_installation_id = cursor.isNull(cursor.getColumnIndexOrThrow("installation_id")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("installation_id"));
                                db_phablet_stp_public_key = cursor.isNull(cursor.getColumnIndexOrThrow("stp_public_key")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("stp_public_key"));
                                if (! cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                            else {
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                                Log.d(TAG,"!!!!!!!!!!!!!! phablet with tel.nr.: " + sender_tel_nr + " not found !!!!!!!!!!!!!!!!!!!!");
                                continue;
                            }
                        }
                        else {
                            Log.d(TAG,"!!!!!!!!!!!!!! cursor == null (2) !!!!!!!!!!!!!!!!!!!!");
                            continue;
                        }

                        // Unset means null, "" or "0"; changed means a different value that is
                        // set. Either case causes an overwrite below, while an equal value leaves
                        // the column untouched.
                        boolean installation_id_unset = (((db_phablet_installation_id == null) || db_phablet_installation_id.equals("") || db_phablet_installation_id.equals("0")));
                        boolean installation_id_changed = (!installation_id_unset && (! db_phablet_installation_id.equals(installation_id)) );
                        if (installation_id_changed) {
                            Log.d(TAG, "!!!!!!!!!!! different installation_id's: \"" + db_phablet_installation_id + "\" != \"" + installation_id + "\" !!!!!!!!!!!!!!!");
                        }

                        // The stored key is compared with the space-separated form built above, so
                        // it matches only if it was stored in that same form.
                        boolean stp_public_key_unset = (((db_phablet_stp_public_key == null) || db_phablet_stp_public_key.equals("") || db_phablet_stp_public_key.equals("0")));
                        boolean stp_public_key_changed = (!stp_public_key_unset && (! db_phablet_stp_public_key.equals(stp_public_key)) );
                        if (stp_public_key_changed) {
                            Log.d(TAG, "!!!!!!!!!!! different stp_public_key's: \"" + db_phablet_stp_public_key + "\" != \"" + stp_public_key + "\" !!!!!!!!!!!!!!!");
                        }

                        // Empty defaults keep the notification format call working when no user
                        // row is found.
                        String employee_name = "";
                        String employee_forename = "";

                        String[] usersProjection = {
                                "forename",
                                "name"
                        };
                        // The user row is addressed by the ids in the URI path, so no selection is
                        // passed.
                        Uri usersURI = UriCon.getUsersUri(mandant_id, user_id);

                        cursor = context.getContentResolver().query(
                                usersURI,
                                usersProjection,
                                null,
                                null,
                                null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                employee_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                                employee_forename = cursor.getString(cursor.getColumnIndexOrThrow("forename"));
                            }
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }

                        ContentValues phabletsContentValuesSet = new ContentValues();
                        // These two values are written on every accepted response, even when the
                        // installation id and key are unchanged.
                        phabletsContentValuesSet.put("wait_on_android_id", false);
                        phabletsContentValuesSet.put("mandant_ar_response_recived_on", ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()));

                        if (installation_id_unset || installation_id_changed) {
                            phabletsContentValuesSet.put("installation_id", installation_id);
                        }

                        // A new or replaced key also empties cert_signatur and cert_data in the
                        // same update.
                        if (stp_public_key_unset || stp_public_key_changed) {
                            phabletsContentValuesSet.put("stp_public_key", stp_public_key);
                            phabletsContentValuesSet.put("cert_signatur", "");
                            phabletsContentValuesSet.put("cert_data", "");
                        }

                        // The update goes to the user's phablet URI built from mandant_id and
                        // user_id, with no selection, rather than to the phone-number query above.
                        phabletsURI = UriCon.getUsersPhabletUri(mandant_id, user_id);
                        int rows_updated = context.getContentResolver().update(
                                phabletsURI,
                                phabletsContentValuesSet,
                                null,
                                null
                        );
                        Log.d(TAG, "sms_delivered() rows_updated=" + rows_updated);

                        SharedPreferences default_spf = PreferenceManager.getDefaultSharedPreferences(context);

                        // The set holds user ids as strings. It is copied before adding because
                        // SharedPreferences does not promise to save changes made to the instance
                        // it returns.
                        Set<String> mar_responses_recived = default_spf.getStringSet(context.getString(R.string.sp_mar_sms_response_recived), null);

                        if (mar_responses_recived == null) {
                            mar_responses_recived = new HashSet<>();
                            mar_responses_recived.add(String.valueOf(user_id));
                            SharedPreferences.Editor spf_editor = default_spf.edit();
                            spf_editor.putStringSet(context.getString(R.string.sp_mar_sms_response_recived), mar_responses_recived);
                            spf_editor.apply();
                        }
                        else {
                            Set<String> new_mar_responses_recived = new HashSet<>(mar_responses_recived);
                            // add returns false when the id is already present, so a duplicate
                            // response writes nothing.
                            if (new_mar_responses_recived.add(String.valueOf(user_id))) {
                                SharedPreferences.Editor spf_editor = default_spf.edit();
                                spf_editor.putStringSet(context.getString(R.string.sp_mar_sms_response_recived), new_mar_responses_recived);
                                spf_editor.apply();
                            }
                        }

                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        String notification_text = context.getString(R.string.new_mar_response_notification_text);
                        // The format placeholders take the app name, the forename and the name, in
                        // that order.
                        notification_text = String.format(notification_text, context.getString(R.string.app_name), employee_forename, employee_name);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                context,
                                "bt_communicator_notification_channel")
                                .setSmallIcon(R.mipmap.app_4c_icon)
                                .setShowWhen(true)
                                .setContentTitle(context.getText(R.string.notification_title))
                                .setContentText(notification_text)
                                .setStyle(
                                        new NotificationCompat.BigTextStyle()
                                                .bigText(notification_text))
                                .setSubText(context.getText(R.string.notification_message))
                                .setCategory(Notification.CATEGORY_SERVICE);

                        Intent mar_response_intent = new Intent(context, AppPasswordActivity.class);
                        // The user id travels as a long extra, keyed by the same resource string
                        // as the preference set.
                        mar_response_intent.putExtra(context.getString(R.string.sp_mar_sms_response_recived), user_id);

                        int pending_intent_flags = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pending_intent_flags |= PendingIntent.FLAG_IMMUTABLE;
                        }

                        // Using user_id as the request code gives each user a separate
                        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras when one already
                        // exists.
                        PendingIntent pend_mar_response_intent = PendingIntent.getActivity(context, (int) user_id, mar_response_intent, pending_intent_flags | PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.setContentIntent(pend_mar_response_intent);

                        mBuilder.addAction(0, context.getString(R.string.open_app_text), pend_mar_response_intent);

                        Notification new_mar_response_notification = mBuilder.build();

                        if (nm != null) {
                            AbstractMainActivity.create_notification_channels(context);
                            // The tag user_id with id 3 keeps one notification per user; a
                            // repeated response from the same user replaces it.
                            nm.notify(String.valueOf(user_id), 3, new_mar_response_notification);
                        }
                        else {
                            Log.e(TAG, "notifikation manager == null");
                        }

                        // Sets the last app mode to app_modus_admin.
                        SharedPreferences.Editor spf_editor = default_spf.edit();
                        spf_editor.putString(context.getString(R.string.sp_last_app_modus),
                                context.getString(R.string.app_modus_admin));
                        spf_editor.apply();

                        // cursor holds the users query here, which is already closed above when it
                        // was non-null; this check only closes it if it is still open.
                        if (cursor != null) {
                            if (! cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }

            // Ends this sender's log entry; skipped whenever a continue above fires.
            msg.append("\n");
        }

        // All senders are logged in one debug entry after the loop.
        Log.d(TAG, msg.toString());
	}	
}
