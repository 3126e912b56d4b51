/*
 * Maps single-byte identification medium type codes to the ImType enum and turns an ImType into
 * display text. is_valid_type and to_im_type both scan the enum for a matching code: the first
 * reports whether one exists, and the second returns it or throws. SapImType wraps the resulting
 * constant, and toLocalisedString picks a string resource for it through an Android Context.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class SapImType {

    /**
     * Each constant carries its own byte code. Lookups compare against these codes, not ordinal(),
     * and with duplicate codes the first constant in declaration order would win.
     */
    public enum ImType {
        COMBINED((byte) 0x00),
        MIF_EV1((byte) 0x01),
        MIF_EV2((byte) 0x02),
        S_PHONE((byte) 0x03),
        SMARTCODE((byte) 0x04),
        NUMCODE((byte) 0x05),
        ALPHACODE((byte) 0x06),
        UTFCODE((byte) 0x07),
        INPUT_LOGIC((byte) 0x08),
        INPUT_ANALOG((byte) 0x09),
        MIF_EV3((byte) 0x0A),
        REM_UNLOCK((byte) 0x0B);;

        private final byte type;

        private ImType(byte type) {
            this.type = type;
        }

        public byte get_type() {
            return this.type;
        }
    }

    /**
     * Mutable through set_type. A switch on a null value throws NullPointerException.
     */
    private ImType type;

    /**
     * Linear scan over all constants. It returns false for any byte with no matching code, such as
     * 0x0C or any negative byte.
     */
    public static boolean is_valid_type(byte type) {
        ImType types[] = ImType.values();

        for (ImType t: types) {
            if (type == t.get_type()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private. SapLogAccessEntry calls it on the type byte, so an unknown code throws
     * IllegalArgumentException and aborts that entry's parse.
     */
    static ImType to_im_type(byte type) {

        ImType types[] = ImType.values();

        for (ImType t: types) {
            if (type == t.get_type()) {
                return t;
            }
        }
        throw new IllegalArgumentException(type+" isn't valid ident medium type.");
    }

    public SapImType(ImType type) {
        this.type = type;
    }

    /**
     * The escape flag only affects the fallback text, whose angle brackets become &lt; and &gt; so
     * the result can go into HTML-style markup.
     */
    public String toLocalisedString(Context context, boolean escape) {
        switch (this.type) {
            case COMBINED:
                return context.getString(R.string.sap_im_type_combined_text);
            case MIF_EV1:
                return context.getString(R.string.sap_im_type_mif_ev1_text);
            case MIF_EV2:
                return context.getString(R.string.sap_im_type_mif_ev2_text);
            case S_PHONE:
                return context.getString(R.string.sap_im_type_smartphone_text);
            case SMARTCODE:
                return context.getString(R.string.sap_im_type_smartcode_text);
            case NUMCODE:
                return context.getString(R.string.sap_im_type_numcode_text);
            case ALPHACODE:
                return context.getString(R.string.sap_im_type_alphacode_text);
            case UTFCODE:
                return context.getString(R.string.sap_im_type_utfcode_text);
            case INPUT_LOGIC:
                return context.getString(R.string.sap_im_type_input_logic_text);
            case INPUT_ANALOG:
                return context.getString(R.string.sap_im_type_input_analog_text);
            case MIF_EV3:
                return context.getString(R.string.sap_im_type_mif_ev3_text);
            case REM_UNLOCK:
                return context.getString(R.string.sap_im_type_remote_unlock_text);
            default:
                // The fallback resource is used as a String.format pattern, with the type's byte
                // code as its only argument.
                return String.format((escape ? "&lt;" : "<")+context.getString(R.string.sap_im_type_default_text)+(escape ? "&gt;" : ">"), type.get_type());
        }
    }

    @Override
    public String toString() {
        return "SapImType{" +
                "type=" + type +
                '}';
    }

    public ImType get_type() {
        return this.type;
    }
    public void set_type(ImType type) {
        this.type = type;
    }
}
