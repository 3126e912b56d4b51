/*
 * Maps raw bytes to device-id sizes. Only the single constant STANDART (0) exists, so 0 is the
 * only byte the lookups accept. to_size throws on any other byte.
 */
package com.zenlelio.app.a1.service.sap;

public class SapDevIdSize
{
    public enum Size
    {
        STANDART((byte)0);

        /**
         * This changes the shared enum constant. It therefore changes what is_valid_size and
         * to_size accept everywhere in the process.
         */
        void setSize(byte size) {
            this.size = size;
        }
        public byte getSize() {
            return size;
        }

        private byte size;

        Size(byte size) {
            this.size = size;
        }
    }

    private Size size;

    static public boolean is_valid_size(byte size_byte)
    {
        Size[] values = Size.values();
        for(Size size : values)
        {
            if(size_byte == size.getSize()) return true;
        }
        return false;
    }

    static public Size to_size(byte size_byte)
    {
        Size[] values = Size.values();
        for(Size size : values)
        {
            if(size_byte == size.getSize()) return size;
        }
        throw new IllegalArgumentException(size_byte + " isn't valid size.");
    }

    public SapDevIdSize(Size size) {
        this.size = size;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
