/*
 * Packs a time count and a unit multiplicator into a single byte. The low six bits hold the count
 * and the top two bits hold the multiplicator, and both are checked before they are combined.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAclDuration {
    public static final byte SEC_1_MULTIPLICATOR = 0b0000_0000;
    public static final byte SEC_10_MULTIPLICATOR = 0b0100_0000;
    public static final byte MIN_5_MULTIPLICATOR = (byte)0b1000_0000;
    public static final byte MAX_TIME = 0b0011_1111;

    private byte value;

    private SapAclDuration() {
    }

    public SapAclDuration(byte time, byte multiplicator) {
        // The count must fit in the six bits below the multiplicator bits, so it must lie in 0 to
        // 63.
        if (time < 0 || time > MAX_TIME)
            throw new IllegalArgumentException("time " + time + " is out of range [0;"+MAX_TIME+"]");

        if
        (
                multiplicator != SEC_1_MULTIPLICATOR &&
                multiplicator != SEC_10_MULTIPLICATOR &&
                multiplicator != MIN_5_MULTIPLICATOR
        )
            throw new IllegalArgumentException("uncnown multiplicator " +
                    multiplicator + " ; must be " + SEC_1_MULTIPLICATOR +
                    " or " + SEC_10_MULTIPLICATOR + " or " + MIN_5_MULTIPLICATOR);

        // Example: time 30 with SEC_10_MULTIPLICATOR (0x40) gives 0b0101_1110, which is 94.
        value = (byte) (time | multiplicator);
    }

    public byte get() {
        return value;
    }
}
