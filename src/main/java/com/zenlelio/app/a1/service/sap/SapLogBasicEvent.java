/*
 * Wraps the one-byte event code of a basic log entry and renders it as a localised string through
 * an Android Context, or as a fixed name in toString. Codes 0 to 4 have names; any other value
 * takes the default branch.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class SapLogBasicEvent {

    public static final short UNDEFINED = 0;
    public static final short INITIALISATION = 1;
    public static final short FACTORY_RESET = 2;
    public static final short UPDATE_UPD_KEY = 3;
    public static final short UPDATE_FACTORY_RESET_KEY =4;

    private final short event;

    /**
     * Masking with 0xFF keeps the code unsigned, so byte 0xFF becomes 255 and reaches the default
     * branch as 255, not -1.
     */
    SapLogBasicEvent(byte event) {
        this.event = (short) (event & 0xFF);
    }

    public String toLocalisedString(Context context, boolean escape) {
        switch(this.event) {
            case UNDEFINED:
                return context.getString(R.string.log_basic_event_undefined_text);
            case INITIALISATION:
                return context.getString(R.string.log_basic_event_initialisation_text);
            case FACTORY_RESET:
                return context.getString(R.string.log_basic_event_factory_reset_text);
            case UPDATE_UPD_KEY:
                return context.getString(R.string.log_basic_event_update_upd_key_text);
            case UPDATE_FACTORY_RESET_KEY:
                return context.getString(R.string.log_basic_event_update_factory_reset_key_text);
            default:
                // With escape true the brackets are written as &lt; and &gt;. The resource is a
                // String.format pattern fed the numeric code.
                return String.format((escape ? "&lt;" : "<")+context.getString(R.string.log_basic_event_default_text)+(escape ? "&gt;" : ">"), event);
        }
    }

    @Override
    public String toString() {
        // Non-localised name for logs. Unknown codes print as "unknown event = " followed by the
        // number.
        String event_name;
        switch(this.event) {
            case UNDEFINED:
                event_name = "undefined";
                break;
            case INITIALISATION:
                event_name = "initialisation";
                break;
            case FACTORY_RESET:
                event_name = "factory_reset";
                break;
            case UPDATE_UPD_KEY:
                event_name = "update_upd_key";
                break;
            case UPDATE_FACTORY_RESET_KEY:
                event_name = "update_factory_reset_key";
                break;
            default:
                event_name = "unknown event = "+event;
        }
        return "SapLogBasicEvent{" +
                "event=" + event_name +
                '}';
    }
}
