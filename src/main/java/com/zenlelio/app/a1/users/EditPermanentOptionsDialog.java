package com.zenlelio.app.a1.users;

import com.zenlelio.app.a1.R;

public class EditPermanentOptionsDialog extends EditMultipleChoiceDialog {

    // Neues Objekt kreieren und Dialog anhand der Optionen erzeugen
    public static EditPermanentOptionsDialog newInstance(long mandant_id, long user_id, PermanentOptions options, OptionsEditEndListener listener) {
        EditPermanentOptionsDialog frag = new EditPermanentOptionsDialog();
        frag.init(mandant_id, user_id, options.getData(), listener);
        return frag;
    }

    @Override
    protected int getTitleResId() {
        return R.string.permanent_open_label_text;
    }

    // in dieser Klasse steht Ihnen die Variable options und new_options zur Verfügung

    @Override
    protected CharSequence[] getItems() {
        // Optionen erzeugen und direkt in CharSequence verwandeln
        PermanentOptions ao = new PermanentOptions(options);
        return ao.toCharSequence(requireContext());
    }

    @Override
    protected boolean[] getInitialChecked() {
        // Optionen erzeugen und direkt in boolesches Array verwandeln
        PermanentOptions ao = new PermanentOptions(new_options);
        return ao.toBooleanArray();
    }

    @Override
    protected void setChecked(int which, boolean isChecked) {
        // Optionen erzeugen
        PermanentOptions ao = new PermanentOptions(new_options);

        // Optionen ändern
        if (which == 0)
            ao.setOption(isChecked, OnOffOptions.Option.ON);
        else
            ao.setOption(isChecked, OnOffOptions.Option.OFF);

        // Ergebniss in new_options speichern
        new_options = ao.getData();
    }

    @Override
    protected String getOptionsColumnId() {
        // Users table column receiving the new permanent-open flags.
        return "permanent_flags";
    }
}
