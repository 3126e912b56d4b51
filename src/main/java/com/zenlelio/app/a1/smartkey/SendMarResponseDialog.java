/*
 * Shows a dialog for one request row (mar_id) with its received time, mandant name and a checksum
 * of the mandant uid. Its send and delete buttons pass the id to a listener. On first creation the
 * field values come from the content provider; after recreation they come from the saved state,
 * and the listener is found again as a fragment by its saved tag. While the dialog is resumed, a
 * delayed task marks the row viewed after two seconds unless a pause cancels it first, and each
 * pause also notifies the listener. The dialog is created through newInstance so that mar_id and
 * listener are set before onCreateDialog.
 */
package com.zenlelio.app.a1.smartkey;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.Adler32;

public class SendMarResponseDialog
    extends DialogFragment
{
    private static final String TAG = SendMarResponseDialog.class.getSimpleName();
    private static final String ARG_MAR_ID = "mar_id";
    private static final String ARG_RECIVED_ON = "recived_on";
    private static final String ARG_MANDANT_NAME = "mandant_name";
    private static final String ARG_MANDANT_UID_HASH = "mandant_uid_hash";
    private static final String ARG_MAR_VIEWED = "mar_viewed";
    private static final String ARG_LISTENER_TAG = "listener_tag";

    /**
     * Stays 0 until newInstance or the saved state sets it. The provider query and the button
     * callbacks use it.
     */
    private long mar_id = 0;
    private TextView recived_on;
    private TextView mandant_name;
    private TextView mandant_uid_hash;
    /**
     * Boxed flag filled in onCreateDialog. The delayed task reads it, and onSaveInstanceState
     * saves it.
     */
    private Boolean mar_viewed;
    /**
     * Not saved itself. Only its tag is saved, and it is restored by looking up a fragment with
     * that tag.
     */
    private SendMarResponseListener listener;
    private Handler handler;
    /**
     * Posted in onResume and removed in onPause, so the row is marked viewed only if the dialog
     * stays resumed for two seconds.
     */
    private Runnable set_mar_viewed;

    /**
     * getTag lets the dialog save the listener by tag. Restoring casts the fragment found under
     * that tag, so the implementation has to be a fragment registered with it.
     */
    public interface SendMarResponseListener
        {
            void onSendMarResponseClick(long mar_id);
            void onDeleteMarRequestClick(long mar_id);
            void onSendMarResponseDialogPause();
            String getTag();
        }

    /**
     * Sets fields directly instead of passing arguments. After recreation these values come back
     * from onSaveInstanceState.
     */
    public static SendMarResponseDialog newInstance(long mar_id, SendMarResponseListener listener)
    {
        SendMarResponseDialog dialog = new SendMarResponseDialog();
        dialog.mar_id = mar_id;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Saves the displayed texts instead of querying again, so the recreated dialog shows the same
     * values without a provider call.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle state)
    {
        super.onSaveInstanceState(state);
        Log.d(TAG, "onSaveInstanceState()");

        state.putLong(ARG_MAR_ID, mar_id);
        // Relies on onCreateDialog having run, because the TextViews are assigned there.
        state.putString(ARG_RECIVED_ON, recived_on.getText().toString());
        state.putString(ARG_MANDANT_NAME, mandant_name.getText().toString());
        state.putString(ARG_MANDANT_UID_HASH, mandant_uid_hash.getText().toString());
        state.putBoolean(ARG_MAR_VIEWED, mar_viewed);
        state.putString(ARG_LISTENER_TAG, listener.getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle state)
    {
        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.send_mar_response, null);

        recived_on = view.findViewById(R.id.recived_on_view);
        mandant_name = view.findViewById(R.id.mandant_name_view);
        mandant_uid_hash = view.findViewById(R.id.mandant_uid_hash_view);

        // A non-null state means recreation, so every value is taken from the bundle and the
        // provider is not queried.
        if (state != null)
        {
            //from savedInstanceState
            mar_id = state.getLong(ARG_MAR_ID);
            recived_on.setText(state.getString(ARG_RECIVED_ON));
            mandant_name.setText(state.getString(ARG_MANDANT_NAME));
            mandant_uid_hash.setText(state.getString(ARG_MANDANT_UID_HASH));
            mar_viewed = state.getBoolean(ARG_MAR_VIEWED);
            // Looks the listener up again in the parent fragment manager, because the reference
            // held by the old instance is not carried over.
            listener = (SendMarResponseListener) getParentFragmentManager().findFragmentByTag(state.getString(ARG_LISTENER_TAG));
        }
        else
        {
            //from the content provider
            final String[] columns =
            {
                "_id",
                "mar_recived_on",
                "mandant_name",
                "mandant_uid",
                "mar_viewed"
            };
            final Uri uri = UriCon.getXtrnMandantsUri(mar_id);
            // Queries the single row addressed by the id in the URI and reads only the listed
            // columns.
            final Cursor cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);
            // When the row is missing, the text views stay blank and the buttons still forward
            // mar_id.
            if (cursor != null && !cursor.moveToFirst())
            {
                // The request row no longer exists; there is nothing to show or mark as viewed.
                mar_viewed = true;
                cursor.close();
            }
            else if (cursor != null)
            {
                // A NULL received time shows an empty string instead of a formatted date.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("mar_recived_on")))
                {
                    long r_on_utms = cursor.getLong(
                            cursor.getColumnIndexOrThrow("mar_recived_on"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat(requireContext().getString(R.string.pattern_data_time_sec), Locale.getDefault());

                    // The stored value is UTC milliseconds. It is converted to a local date before
                    // being formatted with the localized seconds pattern.
                    recived_on.setText(dateFormat.format(ByteUtils.utc_ms_to_local_date(r_on_utms)));
                }
                else
                {
                    recived_on.setText("");
                }
                mandant_name.setText(cursor.getString(
                        cursor.getColumnIndexOrThrow("mandant_name")));
                final long mu = cursor.getLong(
                        cursor.getColumnIndexOrThrow("mandant_uid"));
                // Shows an Adler-32 checksum over the uid's 8 bytes instead of the uid itself.
                // getValue gives an unsigned 32-bit value, so the text ranges from 0 to
                // 4294967295.
                Adler32 adler32 = new Adler32();
                adler32.update(ByteUtils.longToBytes(mu, new byte[Long.BYTES], 0));
                mandant_uid_hash.setText(String.valueOf(adler32.getValue()));
                final int viewed = cursor.getInt(
                        cursor.getColumnIndexOrThrow("mar_viewed"));
                // Any non-zero integer counts as viewed.
                mar_viewed = viewed != 0;
                cursor.close();
            }
        }

        builder.setView(view)
                .setPositiveButton(R.string.send_mar_response_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Reads listener and mar_id when the button is clicked, so a listener
                        // restored from saved state is the one called.
                        SendMarResponseDialog.this.listener.onSendMarResponseClick(mar_id);
                    }
                })
                .setNegativeButton(R.string.delete_mar_request_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        SendMarResponseDialog.this.listener.onDeleteMarRequestClick(mar_id);
                    }
                })
                .setNeutralButton(R.string.close_text, new DialogInterface.OnClickListener()
                {
                    // AlertDialog buttons dismiss the dialog on their own, so close needs no code.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //nothing to do
                    }
                })
                .setTitle(R.string.new_mar_title);

        return builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Uses the current thread's looper and falls back to the main looper if this thread has
        // none.
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        handler = new Handler(looper);

        set_mar_viewed = new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the write when the row was already viewed, and also when the row was
                // missing, since that case set mar_viewed to true.
                if (!mar_viewed)
                {
                    ContentValues values = new ContentValues();
                    values.put("mar_viewed", 1);
                    final Uri uri = UriCon.getXtrnMandantsUri(mar_id);
                    int rows_updated = requireContext().getContentResolver().update(uri, values, null, null);
                    Log.d(TAG, "set mar_viewed=true rows_updated=" + rows_updated);
                }
            }
        };
        // The 2000 ms delay means the row counts as viewed only after the dialog has been visible
        // for two seconds.
        handler.postDelayed(set_mar_viewed, 2000);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log.d(TAG, "onPause() handler = " + handler + " set_mar_viewed = " + set_mar_viewed + " listener = " +listener);
        // Removing the callback cancels a pending mark-as-viewed, so a pause within two seconds
        // leaves the row unviewed. The next onResume posts a fresh task.
        if((handler != null) && (set_mar_viewed != null)) handler.removeCallbacks(set_mar_viewed);
        // The listener can be null here if restoring found no fragment under the saved tag.
        if(listener != null) listener.onSendMarResponseDialogPause();
    }

}
