/*
 * Wraps a firmware-type enum and maps raw bytes to it. The codes 0 to 2 are the only ones
 * accepted. is_valid_type and to_type scan the constants linearly, and to_type throws on any other
 * byte.
 */
package com.zenlelio.app.a1.service.sap;

public class SapFirmwareType
{
    private Type type;

    public SapFirmwareType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SapFirmwareType{" +
                "type=" + type +
                '}';
    }

    public Type get_type() {
        return type;
    }

    public void set_type(Type type) {
        this.type = type;
    }

    static public boolean is_valid_type(byte firmware_type_byte)
    {
        Type[] values = Type.values();
        for(Type firmware_type: values)
        {
            if(firmware_type_byte == firmware_type.get_type()) return true;
        }
        return false;
    }

    /**
     * Example: 0x2 returns APPLICATION_ZENLELIO, while 0x3 throws IllegalArgumentException.
     */
    static public Type to_type(byte firmware_type_byte)
    {
        Type[] values = Type.values();

        for(Type firmware_type: values)
        {
            if(firmware_type_byte == firmware_type.get_type()) return firmware_type;
        }

        throw new IllegalArgumentException(firmware_type_byte + " isn't valid type.");
    }

    public enum Type
    {
        UNDEFINED((byte)0x0),
        BOOTLOADER_ZENLELIO((byte)0x1),
        APPLICATION_ZENLELIO((byte)0x2);

        private byte type;

        Type(byte type) {
            this.type = type;
        }

        public byte get_type() {
            return type;
        }

        /**
         * This is public and mutates the shared enum constant, which changes what both lookups
         * match.
         */
        public void set_type(byte type) {
            this.type = type;
        }
    }
}
