/*
 * Maps 16-bit device-type codes to a Type enum and wraps the chosen type. is_valid_type and
 * to_type scan the constants linearly; to_type throws when there is no match. equals compares the
 * wrapped constants by identity.
 */
package com.zenlelio.app.a1.service.sap;

public class SapDeviceType
{
    /**
     * This is the wire size of a type code, matching the short values in Type.
     */
    public static final int SIZE_IN_BYTES = 2;//short 2Bytes


    public enum Type
    {
        UNDEFINED((short)0),
        DKC((short)1),
        DRUECKER((short)2),
        MBOARD1((short)3),
        MBOARD2((short)4),
        SLNET((short)5),
        SLKEY((short)6),
        S_PHONE((short)7),
        S_PHONE_SHP_IOS((short)8),
        S_PHONE_SHP_ANDROID((short)9),
        /**
         * The codes are not contiguous, so values such as 10 to 14999 match no constant.
         */
        DKC_AXIS((short)15000),
        DKC_UC2_INTERN((short)20000),
        SMARTCODE_FOR_MB2((short)25000);

        private short type;

        Type(short type) {
            this.type = type;
        }

        public short getType() {
            return type;
        }
        /**
         * This mutates the shared enum constant, which changes lookups for all callers.
         */
        void setType(short type) {
            this.type = type;
        }
    }

    static public boolean is_valid_type(short type)
    {
        Type[] types = Type.values();
        for(Type thistype: types)
        {
            if(type == thistype.getType()) return true;
        }
        return false;
    }

    /**
     * Example: 15000 returns DKC_AXIS, while 10 throws IllegalArgumentException.
     */
    static public Type to_type(short type)
    {
        Type[] types = Type.values();
        for(Type thistype: types)
        {
            if(type == thistype.getType()) return thistype;
        }
        throw new IllegalArgumentException(type + " isn't valid device type.");
    }

    private Type type;

    public SapDeviceType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SapDeviceType{" +
                "type=" + type +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SapDeviceType)) return false;
        SapDeviceType that = (SapDeviceType) o;
        return type == that.type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
