/*
 * Packs the extended access options of an access-control entry into one 16-bit value. The
 * constructor checks the alarm-zone and failsafe codes against the allowed constants, ORs them
 * together, then sets one bit for each enabled flag. get returns the packed result.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAclAccOptionExtended {

    /**
     * The alarm-zone codes take bits 0 and 1. Any of the four values 0 to 3 is accepted.
     */
    public static final short ALARM_ZONE_DIASBLED = 0b0000_0000_0000_0000_0000_0000_0000_0000;
    public static final short ALARM_ZONE_CNF_FRM_ACL_ALM = 0b0000_0000_0000_0000_0000_0000_0000_0001;
    public static final short ALARM_ZONE_1 = 0b0000_0000_0000_0000_0000_0000_0000_0010;
    public static final short ALARM_ZONE_2 = 0b0000_0000_0000_0000_0000_0000_0000_0011;

    /**
     * The failsafe codes sit in bits 3 and 4, above the alarm zone, so the two can be ORed without
     * overlapping. Bit 2 is never set by this class.
     */
    public static final short FAILSAFE_DISABLED = 0b0000_0000_0000_0000_0000_0000_0000_0000;
    public static final short FAILSAFE_ACCSS_AFTR_N_TRIAL = 0b0000_0000_0000_0000_0000_0000_0000_1000;
    public static final short FAILSAFE_ACCSS_ALWAYS = 0b0000_0000_0000_0000_0000_0000_0001_0000;

    /**
     * The single flag bits run from bit 5 (arm) up to bit 9 (block function).
     */
    public static final short ALARM_ARM_ENBL = 0b0000_0000_0000_0000_0000_0000_0010_0000;
    public static final short ALARM_DISARM_ENBL = 0b0000_0000_0000_0000_0000_0000_0100_0000;

    public static final short SILENT_ALARM_ENBL =  0b0000_0000_0000_0000_0000_0000_1000_0000;
    public static final short PREC_ALARM_ENBL   =  0b0000_0000_0000_0000_0000_0001_0000_0000;

    public static final short BLOCK_FCT_ENBL    =  0b0000_0000_0000_0000_0000_0010_0000_0000;

    private short value;

    private SapAclAccOptionExtended(){}

    /**
     * Rejects any code that is not one of the listed constants; combined values are not accepted.
     * For example, alarm_zone 3 with failsafe 24 is rejected because 24 is not a failsafe
     * constant. Example: ALARM_ZONE_1 (2) with FAILSAFE_ACCSS_AFTR_N_TRIAL (8), plus arm and
     * silent_alarm, gives 2|8|32|128 = 170.
     */
    public SapAclAccOptionExtended(short alarm_zone, short failsafe, boolean arm, boolean disarm, boolean silent_alarm, boolean prec_alarm, boolean block_fct) {
        if
        (
                alarm_zone != ALARM_ZONE_DIASBLED &&
                alarm_zone != ALARM_ZONE_CNF_FRM_ACL_ALM &&
                alarm_zone != ALARM_ZONE_1 &&
                alarm_zone != ALARM_ZONE_2
        )
            throw new IllegalArgumentException("alarm_zone have invalid value = " + alarm_zone);

        if
        (
                failsafe != FAILSAFE_DISABLED &&
                failsafe != FAILSAFE_ACCSS_AFTR_N_TRIAL &&
                failsafe != FAILSAFE_ACCSS_ALWAYS
        )
            throw new IllegalArgumentException("failsafe have invalid value = " + failsafe);

        // The cast is needed because Java widens the short operands of | to int.
        value = (short)(alarm_zone | failsafe);
        if(arm) value |= ALARM_ARM_ENBL;
        if(disarm) value |= ALARM_DISARM_ENBL;
        if(silent_alarm) value |= SILENT_ALARM_ENBL;
        if(prec_alarm) value |= PREC_ALARM_ENBL;
        if(block_fct) value |= BLOCK_FCT_ENBL;
    }

    public short get() {
        return value;
    }
}
