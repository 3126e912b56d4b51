/*
 * Extends the editable text preference so its summary is used as a format string filled in with
 * the current text.
 */
package com.zenlelio.app.a1;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class EditTextPreferenceWithSummary extends EditTextPreference {


    public EditTextPreferenceWithSummary(Context context, AttributeSet attrs,
                                         int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public EditTextPreferenceWithSummary(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextPreferenceWithSummary(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreferenceWithSummary(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        // A missing summary becomes an empty format; with summary "Server: %s" and text "abc" the
        // result is "Server: abc", and a summary without specifiers is returned unchanged.
        String format = super.getSummary() == null? "" : super
                .getSummary().toString();
        return String.format(format, getText());
    }
}
