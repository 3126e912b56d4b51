/*
 * Wraps the one-byte event code of an access log entry and turns it into text, either a localised
 * string resource through an Android Context or a fixed lowercase name for toString. The byte is
 * stored as an unsigned value so that codes from 240 up match their constants. Codes with no
 * constant fall to the default branch in both methods.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class SapLogAccessEvent {

    /**
     * Codes are sparse. 12-19, 23-239 and 245-255 have no constant and reach the default branches.
     */
    public static final short UNDEFINED = 0;
    public static final short IMPULSE_DEFAULT = 1;
    public static final short IMPULSE_EXTEND = 2;
    public static final short IMPULSE_PERM_MANUAL_ACTIVE = 3;
    public static final short IMPULSE_PERM_AUTO_ACTIVE = 4;
    public static final short IMPULSE_PERM_MANUAL_ENABLE = 5;
    public static final short IMPULSE_PERM_MANUAL_DISABLE = 6;
    public static final short IMPULSE_PERM_AUTO_ENABLE = 7;
    public static final short IMPULSE_PERM_AUTO_DISABLE = 8;
    public static final short IMPULSE_PERM_SEMIAUTO_ENABLE = 9;
    public static final short TOGGLE_TO_ACTIVE = 10;
    public static final short TOGGLE_TO_INACTIVE = 11;
    /**
     * Presence events occupy 20-22.
     */
    public static final short PRESENT_ACTIVATED = 20;
    public static final short PRESENT_DEACTIVATED = 21;
    public static final short PRESENT_TIMEOUT = 22;
    /**
     * Alarm events occupy 240-244. These values exceed a signed byte, which is why the constructor
     * masks its input.
     */
    public static final short ALM_DISARM_TO_ARM = 240;
    public static final short ALM_ARM_TO_DISARM = 241;
    public static final short ALM_ARM_TO_DISARM_ERROR = 242;
    public static final short ALM_CONNECTION_FAIL = 243;
    public static final short ALM_UNKNOWN_ERROR = 244;

    /**
     * Held as a short in 0..255 so every unsigned byte code fits and compares directly with the
     * case constants.
     */
    private final short event;

    /**
     * Package-private; SapLogAccessEntry builds it from the raw event byte. Masking with 0xFF
     * undoes sign extension: byte 0xF0 reads as -16, and the mask turns it into 240,
     * ALM_DISARM_TO_ARM. Without the mask, every alarm code would miss its case.
     */
    SapLogAccessEvent(byte event) {
        this.event = (short) (event & 0xFF);
    }

    /**
     * Returns the string resource for the code. The escape flag only changes the fallback, writing
     * its brackets as &lt; and &gt; so the text can go into HTML-style markup.
     */
    public String toLocalisedString(Context context, boolean escape) {
        switch (this.event) {
            case UNDEFINED:
                return context.getString(R.string.sap_log_access_event_undefined_text);
            case IMPULSE_DEFAULT:
                return context.getString(R.string.sap_log_access_event_impulse_default_text);
            case IMPULSE_EXTEND:
                return context.getString(R.string.sap_log_access_event_impulse_extend_text);
            case IMPULSE_PERM_MANUAL_ACTIVE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_manual_active_text);
            case IMPULSE_PERM_AUTO_ACTIVE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_auto_active_text);
            case IMPULSE_PERM_MANUAL_ENABLE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_manual_enable_text);
            case IMPULSE_PERM_MANUAL_DISABLE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_manual_disable_text);
            case IMPULSE_PERM_AUTO_ENABLE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_auto_enable_text);
            case IMPULSE_PERM_AUTO_DISABLE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_auto_disable_text);
            case IMPULSE_PERM_SEMIAUTO_ENABLE:
                return context.getString(R.string.sap_log_access_event_impulse_perm_semiauto_enable_text);
            case TOGGLE_TO_ACTIVE:
                return context.getString(R.string.sap_log_access_event_toggle_to_active_text);
            case TOGGLE_TO_INACTIVE:
                return context.getString(R.string.sap_log_access_event_toggle_to_inactive_text);
            case PRESENT_ACTIVATED:
                return context.getString(R.string.sap_log_access_event_present_activated_text);
            case PRESENT_DEACTIVATED:
                return context.getString(R.string.sap_log_access_event_present_deactivated_text);
            case PRESENT_TIMEOUT:
                return context.getString(R.string.sap_log_access_event_present_timeout_text);
            case ALM_DISARM_TO_ARM:
                return context.getString(R.string.sap_log_access_event_alm_disarm_to_arm_text);
            case ALM_ARM_TO_DISARM:
                return context.getString(R.string.sap_log_access_event_alm_arm_to_disarm_text);
            case ALM_ARM_TO_DISARM_ERROR:
                return context.getString(R.string.sap_log_access_event_alm_arm_to_disarm_error_text);
            case ALM_CONNECTION_FAIL:
                return context.getString(R.string.sap_log_access_event_alm_connection_fail_text);
            case ALM_UNKNOWN_ERROR:
                return context.getString(R.string.sap_log_access_event_alm_unknown_error_text);
            default:
                // The default resource serves as a String.format pattern with the numeric code as
                // its single argument, for example 30 for an unassigned code.
                return String.format((escape ? "&lt;" : "<")+context.getString(R.string.sap_log_access_event_default_text)+(escape ? "&gt;" : ">"), event);
        }
    }

    @Override
    public String toString() {
        // Builds a fixed, non-localised name for logs and debugging, independent of any Context.
        String event_name;
        switch (this.event) {
            case UNDEFINED:
                event_name = "undefined";
                break;
            case IMPULSE_DEFAULT:
                event_name = "impulse_default";
                break;
            case IMPULSE_EXTEND:
                event_name = "impulse_extend";
                break;
            case IMPULSE_PERM_MANUAL_ACTIVE:
                event_name = "impulse_perm_manual_active";
                break;
            case IMPULSE_PERM_AUTO_ACTIVE:
                event_name = "impulse_perm_auto_active";
                break;
            case IMPULSE_PERM_MANUAL_ENABLE:
                event_name = "impulse_perm_manual_enable";
                break;
            case IMPULSE_PERM_MANUAL_DISABLE:
                event_name = "impulse_perm_manual_disable";
                break;
            case IMPULSE_PERM_AUTO_ENABLE:
                event_name = "impulse_perm_auto_enable";
                break;
            case IMPULSE_PERM_AUTO_DISABLE:
                event_name = "impulse_perm_auto_disable";
                break;
            case IMPULSE_PERM_SEMIAUTO_ENABLE:
                event_name = "impulse_perm_semiauto_enable";
                break;
            case TOGGLE_TO_ACTIVE:
                event_name = "toggle_to_active";
                break;
            case TOGGLE_TO_INACTIVE:
                event_name = "toggle_to_inactive";
                break;
            case PRESENT_ACTIVATED:
                event_name = "present_activated";
                break;
            case PRESENT_DEACTIVATED:
                event_name = "present_deactivated";
                break;
            case PRESENT_TIMEOUT:
                event_name = "present_timeout";
                break;
            case ALM_DISARM_TO_ARM:
                event_name = "alm_disarm_to_arm";
                break;
            case ALM_ARM_TO_DISARM:
                event_name = "alm_arm_to_disarm";
                break;
            case ALM_ARM_TO_DISARM_ERROR:
                event_name = "alm_arm_to_diasarm_error";
                break;
            case ALM_CONNECTION_FAIL:
                event_name = "alm_connection_fail";
                break;
            case ALM_UNKNOWN_ERROR:
                event_name = "alm_unknown_error";
                break;
            default:
                // Unlisted codes print as "unknown event = " followed by the number, for example
                // "unknown event = 30".
                event_name = "unknown event = "+event;
        }
        // For code 1 the result is SapLogAccessEvent{event=impulse_default}.
        return "SapLogAccessEvent{" +
                "event=" + event_name +
                '}';
    }
}
