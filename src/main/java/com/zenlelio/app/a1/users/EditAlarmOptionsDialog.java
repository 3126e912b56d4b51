package com.zenlelio.app.a1.users;

import com.zenlelio.app.a1.R;

public class EditAlarmOptionsDialog extends EditMultipleChoiceDialog {

    // Neues Objekt kreieren und Dialog anhand der Optionen erzeugen
    public static EditAlarmOptionsDialog newInstance(long mandant_id, long user_id, AlarmOptions options, OptionsEditEndListener listener) {
        EditAlarmOptionsDialog frag = new EditAlarmOptionsDialog();
        // Only the raw byte is kept; the use_silent rule is applied again each time an
        // AlarmOptions is rebuilt from it.
        frag.init(mandant_id, user_id, options.getData(), listener);
        return frag;
    }

    @Override
    protected int getTitleResId() {
        return R.string.ema_label_text;
    }

    // in dieser Klasse steht Ihnen die Variable options und new_options zur Verfügung

    @Override
    protected CharSequence[] getItems() {
        // Alarmoptionen erzeugen und direkt in CharSequence verwandeln
        boolean use_silent = Boolean.parseBoolean(requireContext().getString(R.string.use_silent_alarm_option));
        // Items are built from the old options, but only their count and labels matter, which do
        // not depend on the byte.
        AlarmOptions ao = new AlarmOptions(options, use_silent);
        return ao.toCharSequence(requireContext());
    }

    @Override
    protected boolean[] getInitialChecked() {
        // Alarmoptionen erzeugen und direkt in boolesches Array verwandeln
        boolean use_silent = Boolean.parseBoolean(requireContext().getString(R.string.use_silent_alarm_option));
        // Uses new_options so a restored dialog shows the pending, not the stored, choices.
        AlarmOptions ao = new AlarmOptions(new_options, use_silent);
        return ao.toBooleanArray();
    }

    @Override
    protected void setChecked(int which, boolean isChecked) {
        // Alarmoptionen erzeugen
        boolean use_silent = Boolean.parseBoolean(requireContext().getString(R.string.use_silent_alarm_option));
        // Index 2 only exists when use_silent is true, and even then setOption ignores SILENT_EN
        // when it is false, so the mask is respected.
        AlarmOptions ao = new AlarmOptions(new_options, use_silent);

        // Alarmoptionen ändern
        if (which == 0)
            ao.setOption(isChecked, AlarmOptions.Option.ARM_EN);
        else if (which == 1)
            ao.setOption(isChecked, AlarmOptions.Option.DIASARM_EN);
        else if (which == 2)
            ao.setOption(isChecked, AlarmOptions.Option.SILENT_EN);

        // Ergebniss in new_options speichern
        new_options = ao.getData();
    }

    @Override
    protected String getOptionsColumnId() {
        // Column in the users table that receives new_options on OK.
        return "alarm_flags";
    }
}
