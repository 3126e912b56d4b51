/*
 * Holds a raw license-group byte and turns it into a localized label. to_group maps the byte to a
 * Group constant and returns null when none matches. toLocalisedString relies on that null to
 * choose a formatted fallback built from the raw byte. Because the field stays a byte, unknown
 * groups can be stored and displayed without an exception.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class SapDevLicenseGroup
{
    /**
     * Group codes 0 to 8 are contiguous. Any other byte has no constant.
     */
    public enum Group
    {
        UNDEFINED((byte)0),
        MIFARE_DESFIRE((byte)1),
        TOUCHCODE((byte)2),
        SMART_GO((byte)3),
        ALARM((byte)4),
        TIME_PROFILE((byte)5),
        LOG((byte)6),
        REMOTE_UPDATE((byte)7),
        IOS((byte)8);


        public byte get_group() {
            return group;
        }

        /**
         * This is public and mutates the shared enum constant. It changes the lookups for every
         * SapDevLicenseGroup in the process.
         */
        public void set_group(byte group) {
            this.group = group;
        }

        private byte group;

        Group(byte group) {
            this.group = group;
        }
    }

    /**
     * This stores the raw byte rather than the enum, so out-of-range codes can be held and shown.
     */
    private byte group;

    static public boolean is_valid_group(byte group_byte)
    {
        Group[] values = Group.values();
        for(Group group : values)
        {
            if(group_byte == group.get_group()) return true;
        }
        return false;
    }

    /**
     * Unlike the other lookup classes here, an unknown byte returns null instead of throwing.
     */
    static public Group to_group(byte group_byte)
    {
        Group[] values = Group.values();
        for(Group group : values)
        {
            if(group_byte == group.get_group()) return group;
        }
        return null;
    }

    public SapDevLicenseGroup(byte group) {
        this.group = group;
    }

    /**
     * return localized user friendly String
     *
     * If group ID is unknown, return the default text resource formatted with the ID,
     * enclosed in "<" and ">" (or "&lt;" and "&gt;" when return_html_safe is set)
     *
     * @param context  android.content.Context for obtain strings resource
     * @param return_html_safe  escape the enclosing brackets for HTML
     * @return values from resources according to an element of Group
     * or the formatted default text
     */
    public String toLocalisedString(Context context, boolean return_html_safe)
    {
        Group group = to_group(this.group);

        // The fallback pattern is built before the lookup result is checked, so both the null path
        // and the default branch can use it. The default text resource serves as the String.format
        // pattern, with the raw byte as its argument. The HTML-safe option escapes only the
        // surrounding brackets.
        String fmt;
        if(return_html_safe)
            fmt = "&lt;" + context.getString(R.string.device_license_group_default_text) + "&gt;";
        else
            fmt = "<" +context.getString(R.string.device_license_group_default_text) + ">";


        // Example: a stored 12 has no Group constant, so the formatted fallback is returned.
        if(group == null) return String.format(fmt, this.group);

        switch (group)
        {
            case UNDEFINED:
                return context.getString(R.string.device_license_group_undefined_text);
            case MIFARE_DESFIRE:
                return context.getString(R.string.device_license_group_mifare_desfire_text);
            case TOUCHCODE:
                return context.getString(R.string.device_license_group_touchcode_text);
            case SMART_GO:
                return context.getString(R.string.device_license_group_smart_go_text);
            case ALARM:
                return context.getString(R.string.device_license_group_alarm_text);
            case TIME_PROFILE:
                return context.getString(R.string.device_license_group_time_profile_text);
            case LOG:
                return context.getString(R.string.device_license_group_log_text);
            case REMOTE_UPDATE:
                return context.getString(R.string.device_license_group_remoute_update_text);
            case IOS:
                return context.getString(R.string.device_license_group_ios_text);
            default:
                return String.format(fmt, this.group);
        }
    }

    @Override
    public String toString() {
        return "SapDevLicenseGroup{" +
                "group=" + group +
                '}';
    }

    public byte get_group() {
        return group;
    }

    public void set_group(byte group) {
        this.group = group;
    }
}
