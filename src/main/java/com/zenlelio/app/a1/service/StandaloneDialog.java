/*
 * Shows a one-off alert dialog from any context that can start an activity. The title, message and
 * icon come from the intent extras named by the ARG_ constants. Closing the dialog in any way
 * finishes the hosting activity.
 */
package com.zenlelio.app.a1.service;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

 public class StandaloneDialog extends AppCompatActivity {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_ICON = "icon";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Null or empty text extras are skipped, so the dialog shows only the parts the caller
        // provided.
        String title = getIntent().getStringExtra(ARG_TITLE);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        String message = getIntent().getStringExtra(ARG_MESSAGE);
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }

        // Icon 0 is the default when the extra is missing, and it means no icon is set.
        int icon = getIntent().getIntExtra(ARG_ICON, 0);
        if (icon != 0) {
            builder.setIcon(icon);
        }

        builder.setPositiveButton(android.R.string.ok, null);

        // Finishing on dismiss stops an empty activity from staying on screen after OK, back or an
        // outside tap closes the dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        builder.show();
    }
}
