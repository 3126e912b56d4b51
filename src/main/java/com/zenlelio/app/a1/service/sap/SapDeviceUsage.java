/*
 * Maps device-usage bytes to a Usage enum and wraps the chosen usage. The codes run from 0 to 7.
 * is_valid_usage and to_usage scan the constants linearly, and to_usage throws when no constant
 * matches.
 */
package com.zenlelio.app.a1.service.sap;

public class SapDeviceUsage
{
    public enum Usage
    {
        UNDEFINED((byte)0),
        ADMIN_TOP((byte)1),
        IDENT_MEDIUM((byte)2),
        ACCESS_UNIT((byte)3),
        MULTI_CONTROL((byte)4),
        INPUT_UNIT((byte)5),
        BRIDGE((byte)6),
        ACTUATOR((byte)7);


        private byte usage;

        Usage(byte usage) {
            this.usage = usage;
        }

        public byte getUsage() {
            return usage;
        }

        /**
         * This is package-private and changes the shared enum constant, so it affects every
         * lookup.
         */
        void setUsage(byte usage) {
            this.usage = usage;
        }
    }

    static public boolean is_valid_usage(byte usage_byte)
    {
        Usage[] usages = Usage.values();
        for(Usage usage : usages)
        {
            if(usage_byte == usage.getUsage()) return true;
        }
        return false;
    }

    /**
     * Example: 7 returns ACTUATOR, while 8 throws IllegalArgumentException.
     */
    static public Usage to_usage(byte usage_byte)
    {
        Usage[] usages = Usage.values();
        for(Usage usage : usages)
        {
            if(usage_byte == usage.getUsage()) return usage;
        }
        throw new IllegalArgumentException(usage_byte + " isn't valid usage.");
    }

    private Usage usage;

    public SapDeviceUsage(Usage usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "SapDeviceUsage{" +
                "usage=" + usage +
                '}';
    }

    public Usage getUsage() {
        return usage;
    }

    public void setUsage(Usage usage) {
        this.usage = usage;
    }
}
