package com.zenlelio.app.a1.users;

import com.zenlelio.app.a1.R;

public class EditNotificationOptionsDialog extends EditMultipleChoiceDialog {

    // Neues Objekt kreieren und Dialog anhand der Optionen erzeugen
    public static EditNotificationOptionsDialog newInstance(long mandant_id, long user_id, NotificationActions options, EditMultipleChoiceDialog.OptionsEditEndListener listener) {
        EditNotificationOptionsDialog frag = new EditNotificationOptionsDialog();
        frag.init(mandant_id, user_id, options.getData(), listener);
        return frag;
    }

    @Override
    protected int getTitleResId() {
        return R.string.notification_actions;
    }

    // in dieser Klasse steht Ihnen die Variable options und new_options zur Verfügung

    @Override
    protected CharSequence[] getItems() {
        // Optionen erzeugen und direkt in CharSequence verwandeln
        NotificationActions ao = new NotificationActions(options);
        // getContext may be null when detached, unlike requireContext used in the sibling dialogs.
        return ao.toCharSequence(getContext());
    }

    @Override
    protected boolean[] getInitialChecked() {
        // Optionen erzeugen und direkt in boolesches Array verwandeln
        NotificationActions ao = new NotificationActions(new_options);
        return ao.toBooleanArray();
    }

    @Override
    protected void setChecked(int which, boolean isChecked) {
        // Optionen erzeugen
        NotificationActions ao = new NotificationActions(new_options);

        // Optionen ändern
        switch (which) {
            // Indexes must follow the order of NotificationActions.toCharSequence; other values
            // leave the data unchanged.
            case 0: ao.setAction(isChecked, NotificationActions.Action.ENTRY); break;
            case 1: ao.setAction(isChecked, NotificationActions.Action.EMA_ON); break;
            case 2: ao.setAction(isChecked, NotificationActions.Action.EMA_OFF); break;
        }

        // Ergebniss in new_options speichern
        new_options = ao.getData();
    }

    @Override
    protected String getOptionsColumnId() {
        // Users table column written with the new flags.
        return "notification_flags";
    }
}
