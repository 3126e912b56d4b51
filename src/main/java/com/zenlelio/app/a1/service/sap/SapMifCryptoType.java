/*
 * Maps the one-byte crypto type codes 0x00 to 0x05 to the Type enum and wraps one mutable Type
 * value. is_valid_type and to_type both scan every enum constant; to_type throws
 * IllegalArgumentException for a code with no match, such as 0x06.
 */
package com.zenlelio.app.a1.service.sap;

public class SapMifCryptoType {

    private Type type;

    public static boolean is_valid_type(byte type){
        for(Type tmp: Type.values()){
            if(type == tmp.getType()){
                return true;
            }
        }
        return false;
    }

    public static Type to_type(byte type){
        for(Type tmp: Type.values()){
            if(type == tmp.getType()){
                return tmp;
            }
        }
        throw new IllegalArgumentException(type + " isn't valid crypto type.");
    }

    public SapMifCryptoType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        PLAIN((byte) 0x00),
        D_40((byte) 0x01),
        DES_56((byte) 0x02),
        DES_112((byte) 0x03),
        DES_168((byte) 0x04),
        AES_128((byte) 0x05);

        private byte type;

        Type(byte type){
            this.type = type;
        }

        public byte getType(){
            return this.type;
        }

        /**
         * Enum constants are shared by the whole program, so changing a code here changes what
         * is_valid_type and to_type match for every caller.
         */
        void setType(byte type){
            this.type = type;
        }
    }
}
