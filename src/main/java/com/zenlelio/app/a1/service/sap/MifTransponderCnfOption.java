/*
 * Packs four booleans into one option byte, using bits 0x01 through 0x08 in argument order; all
 * true gives 0x0F.
 */
package com.zenlelio.app.a1.service.sap;

public class MifTransponderCnfOption {
	private byte config = 0;
	
	
	public MifTransponderCnfOption(boolean crypto_change_enabled, boolean app_change_enabled, boolean mad_change_enabled, boolean mif_ev3) { 
        if (crypto_change_enabled) {
        	config = 0x01;
        }
        
        if (app_change_enabled) {
        	config |= 0x02;
        }
        
        if (mad_change_enabled) {
        	config |= 0x04;
        }
        
        if (mif_ev3) {
        	config |= 0x08;
        }
    }
	
    public byte get() {
        return config;
    }
    
    public void skip_mif_ev3() {
    	// Clears only bit 0x08, so 0x0F becomes 0x07, and the cast keeps the complement within a
    	// byte.
    	config &= (byte)~(0x08);
    }
}
