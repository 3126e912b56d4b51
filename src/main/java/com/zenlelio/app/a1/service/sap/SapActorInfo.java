/*
 * Packs the actuator settings into one byte. Location takes bits 0 and 1, the allow-simultaneous
 * flag takes bit 2, and activation takes bits 3 and 4. The constructor checks both codes against
 * their constants before ORing them, then get returns the result.
 */
package com.zenlelio.app.a1.service.sap;

public class SapActorInfo {

    /**
     * The activation codes step by 8, so the bit groups written in the literals line up with their
     * fields.
     */
    public static final byte ACTIVATION_OF_ACTUATOR_AUTOMATIC = 0b0000_0_00_0;
    public static final byte ACTIVATION_OF_ACTUATOR_MAN_POST_SC = 0b0000_1_00_0;
    public static final byte ACTIVATION_OF_ACTUATOR_MAN_POST_NC = 0b0001_0_00_0;
    public static final byte ACTIVATION_OF_ACTUATOR_MAN_PRE_NC = 0b0001_1_00_0;

    public static final byte LOCATION_OF_ACTUATOR_INTERNAL = 0b0000_0_0_00;
    public static final byte LOCATION_OF_ACTUATOR_EXTERNAL = 0b0000_0_0_01;
    public static final byte LOCATION_OF_ACTUATOR_COUPLED = 0b0000_0_0_10;

    /**
     * This flag is private; callers set it through the boolean constructor argument instead.
     */
    private static final byte ALLOW_SIMULTANEOUS_EN = 0b0000_0_1_00;


    private byte info;

    public SapActorInfo(byte location_of_actuator,
                        boolean allow_simultaneous_en,
                        byte activation_of_actuator)
    {
        if(location_of_actuator != LOCATION_OF_ACTUATOR_INTERNAL
                && location_of_actuator != LOCATION_OF_ACTUATOR_EXTERNAL
                && location_of_actuator != LOCATION_OF_ACTUATOR_COUPLED
        )
            throw new IllegalArgumentException("unknown location of actuator = " + location_of_actuator);


        if(activation_of_actuator != ACTIVATION_OF_ACTUATOR_AUTOMATIC
                && activation_of_actuator != ACTIVATION_OF_ACTUATOR_MAN_POST_SC
                && activation_of_actuator != ACTIVATION_OF_ACTUATOR_MAN_POST_NC
                && activation_of_actuator != ACTIVATION_OF_ACTUATOR_MAN_PRE_NC
        )
            throw new IllegalArgumentException("unknown activation of actuator = " + activation_of_actuator);

        // Example: LOCATION_OF_ACTUATOR_EXTERNAL (1) with ACTIVATION_OF_ACTUATOR_MAN_POST_NC (16)
        // gives 17. If allow_simultaneous_en is true, the result becomes 21.
        info = (byte)(location_of_actuator | activation_of_actuator);
        if(allow_simultaneous_en) info |= ALLOW_SIMULTANEOUS_EN;
    }

    public byte get()
    {
        return info;
    }
}
