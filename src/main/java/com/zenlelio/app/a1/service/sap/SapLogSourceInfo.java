/*
 * Decodes the one-byte log source info: bits 0-1 tell whether the logged message was a set
 * request, a get request or a response, and bit 2 gives its direction, clear for RX and set for
 * TX.
 */
package com.zenlelio.app.a1.service.sap;

public class SapLogSourceInfo {

    public static final byte REQUEST_SET = 0b00;
    public static final byte REQUEST_GET = 0b01;
    public static final byte RESPONSE = 0b10;

    private static final byte RR_MASK = 0b0000_0011;
    private static final byte RXTX_MASK = 0b0000_0100;

    private byte config;

    public SapLogSourceInfo(byte config) {
        this.config = config;
    }

    public byte get_rr(){
        return (byte) (config & RR_MASK);
    }

    public boolean is_rx(){
        if( (config & RXTX_MASK) == 0){
            return true;
        }
        return false;
    }

    /**
     * is_tx is always the negation of is_rx.
     */
    public boolean is_tx(){
        if( (config & RXTX_MASK) == 0){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String description = "";

        // Example: 0x06 has 0b10 in the low bits and bit 2 set, giving "RESPONSE TX"; a low-bit
        // value of 3 matches no constant and prints as "??? = 3".
        switch(get_rr()){
            case REQUEST_SET:
                description += "REQUEST_SET";
                break;
            case REQUEST_GET:
                description += "REQUEST_GET";
                break;
            case RESPONSE:
                description += "RESPONSE";
                break;
            default:
                description += "??? = "+get_rr();
        }

        description += " ";

        if(is_rx()){
            description += "RX";
        }else{
            description += "TX";
        }

        return "SapLogSourceInfo{" +
                "config=" + description +
                '}';
    }
}
