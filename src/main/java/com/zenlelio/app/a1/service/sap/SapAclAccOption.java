/*
 * Packs eight booleans into one byte of access-option flags, one bit each from 0x01 to 0x80 in
 * argument order. The value is fixed at construction and read with get.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAclAccOption {
	private static final byte LOG_INTERN_ENABLE = (byte)(0b00000001);
	private static final byte LOG_EXTERN_ENABLE = (byte)(0b00000010);
	private static final byte LOG_IM_ENABLE = (byte)(0b00000100);
	private static final byte LOG_ANONYM_ENABLE = (byte)(0b00001000);
	private static final byte ACTOR_ENABLE = (byte)(0b00010000);
	private static final byte ACTOR_DISABLE = (byte)(0b00100000);
	private static final byte ACTOR_ACTIVATE_MANUAL = (byte)(0b01000000);
	private static final byte ACCESS_IF_CONNECTION_FAULT = (byte)(0b10000000);
    
	private byte flags = 0;
	
	/**
	 * Not callable from outside, so instances come only from the flag constructor.
	 */
	private SapAclAccOption() {}
	
	public SapAclAccOption(
				boolean log_intern_enable,
				boolean log_extern_enable,
				boolean log_im_enable,
				boolean log_anonym_enable,
				boolean actor_enable,
				boolean actor_disable,
				boolean actor_activate_manual,
				boolean access_if_connection_fault) {		
		if(log_intern_enable) {
			// The first flag assigns rather than ORs, which gives the same result because flags
			// starts at 0.
			flags = LOG_INTERN_ENABLE;
		}
		
		if(log_extern_enable) {
			flags |= LOG_EXTERN_ENABLE;
		}
		
		if(log_im_enable) {
			flags |= LOG_IM_ENABLE;
		}
		
		if(log_anonym_enable) {
			flags |= LOG_ANONYM_ENABLE;
		}
		
		if(actor_enable) {
			flags |= ACTOR_ENABLE;
		}
		
		if(actor_disable) {
			flags |= ACTOR_DISABLE;
		}
		
		if(actor_activate_manual) {
			flags |= ACTOR_ACTIVATE_MANUAL;
		}
		
		if(access_if_connection_fault) {
			// Bit 0x80 makes the Java byte negative, so all eight flags set gives 0xFF, which
			// reads as -1.
			flags |= ACCESS_IF_CONNECTION_FAULT;
		}
    }
	
	public byte get() {
		return flags;
	}
	
}
