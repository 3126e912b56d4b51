/*
 * Packs a map id into the low six bits of a byte, with the two enable flags in bits 6 and 7.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAclAccActorMapId {
	private byte config;
	
	
	public SapAclAccActorMapId(
				byte map_id,            
				boolean map1_enabled,
				boolean map2_enabled) {		
		// Higher bits of map_id are dropped, so 69 becomes 5, and with map1 enabled the byte is
		// 0x45.
		config =(byte)(map_id & (byte)0b00111111);
		
		if (map1_enabled) {
			config |= (byte)(0b01000000);
		}
		
		if (map2_enabled) {
			config |= (byte)(0b10000000);
		}
    }
	
	
	public byte get() {
		return config;
	}
}
