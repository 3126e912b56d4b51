package com.zenlelio.app.a1.users;

import android.content.Context;

import com.zenlelio.app.a1.R;

/** Alarmoptionen
 * Im Wesentlichen ein Byte dessen Bits bestimmte Eigenschaften repräsentieren
 * Die Bits lassen sich auch als Array von booleschen Daten darstellen
 *
 */

public class AlarmOptions {

    // um Alarmbits der Datenbank abzulegen
    public enum Option {
        /**
         * Each option owns one distinct bit, so all three can be combined in a single byte; the
         * upper five bits have no option here.
         */
        ARM_EN      ((byte)0x01),
        DIASARM_EN  ((byte)0x02),
        SILENT_EN   ((byte)0x04);

        private final byte mask;               // Maske für Bitoperationen
        Option(byte mask) { this.mask = mask; }

        // liest Wert aus den Daten
        boolean getValue(byte data) { return (data & mask) > 0; }

        // setzt den Schalter in den Daten und liefert geänderte Daten
        byte setValue(boolean on, byte data) {
            // Clearing first makes the call idempotent: setting an already set bit or clearing an
            // already cleared one leaves data unchanged.
            data &= ~this.mask; if (on) data |= this.mask;
            return data;
        }
    }

    private byte mData = 0;

    // wenn false, darf Bit SILENT_EN nicht gesetzt sein
    private final boolean use_silent;

    public AlarmOptions(byte data, boolean use_silent) {
        this.use_silent = use_silent;
        setData(data);
    }

    // setzt Daten
    public void setData(byte data) {
        // With use_silent off, SILENT_EN is stripped on every load, so an instance never reports
        // or stores that bit, even if the database had it set.
        if (use_silent)
            mData = data;
        else {
            Option option = Option.SILENT_EN;
            mData = (byte)(data & ~option.mask);
        }
    }

    // liest Wert aus den Daten
    public boolean getOption(Option option) {
            return option.getValue(mData);
    }

    // setzt Wert in den Daten
    public void setOption(boolean enabled, Option option) {
        // Keeps the same rule for later changes: SILENT_EN stays cleared when use_silent is false,
        // whatever is passed.
        if (!use_silent && option == Option.SILENT_EN)
            return;
        mData = option.setValue(enabled, mData);
    }

    // Alarmdaten können in einem Array von booleschen Daten dargestellt bzw. gespeichert werden
    public boolean[] toBooleanArray() {
        boolean[] boolean_array;
        // The array drops the last slot without the silent option, so its order must match Option
        // order with SILENT_EN last; toCharSequence uses the same layout so indexes line up.
        if (use_silent)
            boolean_array = new boolean[Option.values().length];
        else
            boolean_array = new boolean[Option.values().length-1];
        boolean_array[0] = getOption(Option.ARM_EN);
        boolean_array[1] = getOption(Option.DIASARM_EN);
        if (use_silent)
            boolean_array[2] = getOption(Option.SILENT_EN);
        return boolean_array;
    }

    // Alarmdaten in String zu verwandeln
    public String toString(Context context) {
        // Zero means no option at all, shown as one text instead of an empty string.
        if (getData() == 0)
            return context.getString(R.string.no_rights_text);
        // Joins the set options with ", "; for example ARM_EN and SILENT_EN give "on text, silent
        // text".
        boolean first_option = true;
        String text = "";
        if (getOption(Option.ARM_EN)) {
            text += context.getString(R.string.ema_on_text);
            first_option = false;
        }
        if (getOption(Option.DIASARM_EN)) {
            if (!first_option)
                text += ", ";
            text += context.getString(R.string.ema_off_text);
            first_option = false;
        }
        if (getOption(Option.SILENT_EN)) {
            if (!first_option)
                text += ", ";
            text += context.getString(R.string.ema_silent_on_text);
        }
        return text;
    }

    // Erzeugt CharSequence das zur Darstellung in einer Liste mit MultiChoiceItems geeignet ist
    public CharSequence[] toCharSequence(Context context) {
        CharSequence[] char_sequence;
        // Length and order must equal toBooleanArray so list items and check states match by
        // index.
        if (use_silent)
            char_sequence = new CharSequence[Option.values().length];
        else
            char_sequence = new CharSequence[Option.values().length-1];
        char_sequence[0] = context.getString(R.string.ema_on_text);
        char_sequence[1] = context.getString(R.string.ema_off_text);
        if (use_silent)
            char_sequence[2] = context.getString(R.string.ema_silent_on_text);
        return char_sequence;
    }

    public byte getData() { return mData; }
}
