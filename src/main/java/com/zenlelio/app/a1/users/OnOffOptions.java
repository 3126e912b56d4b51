/*
 * Holds an on/off flag byte, with ON as bit 1 and OFF as bit 2. Each bit can be read or changed on
 * its own, and both can be exported as a checked-state array.
 */
package com.zenlelio.app.a1.users;

public class OnOffOptions {
    private byte mData = 0;

    public OnOffOptions(byte data) {
        setData(data);
    }

    public enum Option {
        ON((byte) 1), OFF((byte) 2);

        private final byte mask;

        Option(byte flag) {
            mask = flag;
        }

        boolean getValue(byte flags) {
            // True if the option's bit is set, whatever the other bits are.
            return (flags & mask) > 0;
        }

        byte setValue(boolean right, byte flags) {
            // Clears the option's bit, then sets it again only when right is true. Other bits are
            // kept.
            flags = (byte) (flags & ~mask);

            if (right)
                flags = (byte) (flags | mask);

            return flags;
        }
    }

    public boolean getOption(Option option) {
        return option.getValue(mData);
    }

    public void setOption(boolean new_val, Option option) {
        mData = option.setValue(new_val, mData);
    }

    public boolean[] toBooleanArray() {
        boolean[] result = new boolean[Option.values().length];

        result[0] = getOption(Option.ON);
        result[1] = getOption(Option.OFF);

        return result;
    }

    public byte getData() {
        return mData;
    }

    public void setData(byte data) {
        this.mData = data;
    }
}
