/*
 * Holds the one-byte event code of an update log entry and turns it into text, either a localised
 * string from the Android resources for display or a fixed English name for toString. Codes 0 to 3
 * have their own text; any other code falls back to a default that shows the number.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class SapLogUpdateEvent {
    public static final short UNDEFINED = 0x00;
    public static final short UPDATE_AS_CLIENT = 0x01;
    public static final short UPDATE_AS_HOST = 0x02;
    public static final short UPDATE_VIA_UPD_FILE =0x03;

    private final short event;

    /* package */ SapLogUpdateEvent(byte event) {
        // Masking with 0xFF reads the byte as unsigned, so (byte) 0xF0 is kept as 240 rather than
        // -16 and prints that way in the default texts.
        this.event  = (short) (event & 0xFF);
    }

    public String toLocalisedString(Context context, boolean escape_html){
        // The default resource text is wrapped in angle brackets, written as HTML entities when
        // escape_html is set so they show literally in HTML output; the event number is later
        // passed to String.format with that text.
        String default_text = escape_html ? "&lt;"+context.getString(R.string.log_update_event_default_text)+"&gt;" : "<"+context.getString(R.string.log_update_event_default_text)+">";

        switch (event) {
            case UNDEFINED:
                return context.getString(R.string.log_update_event_undefined_text);
            case UPDATE_AS_CLIENT:
                return context.getString(R.string.log_update_event_update_as_client_text);
            case UPDATE_AS_HOST:
                return context.getString(R.string.log_update_event_update_as_host_text);
            case UPDATE_VIA_UPD_FILE:
                return context.getString(R.string.log_update_event_update_via_upd_file_text);
            default:
                return String.format(default_text, event);
        }
    }

    @Override
    public String toString() {
        String desc;
        switch (event) {
            case UNDEFINED:
                desc = "undefined";
                break;
            case UPDATE_AS_CLIENT:
                desc = "update_as_client";
                break;
            case UPDATE_AS_HOST:
                desc = "update_as_host";
                break;
            case UPDATE_VIA_UPD_FILE:
                desc = "update_via_upd_file";
                break;
            default:
                desc = "unknown event = "+event;
                break;
        }

        return "SapLogUpdateEvent{" +
                "event=" + desc +
                '}';
    }
}
