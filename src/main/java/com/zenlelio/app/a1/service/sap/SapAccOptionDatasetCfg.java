/*
 * Validates the settings of an access-option dataset and packs them into one 16-bit word. Each id
 * size must be its DISABLED or 16BIT constant and acc_option_cfg must be one of three modes,
 * otherwise IllegalArgumentException is thrown. The two durations become fixed bits in the high
 * byte. The no-arg constructor is private, so every instance created from outside holds a
 * validated word.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAccOptionDatasetCfg {
	/**
	 * These are private, so callers set these bits only through the constructor's boolean
	 * arguments.
	 */
	private static final short DURATION_ACTIVE_ENABLED                     = (0x0100);
	private static final short DURATION_DELAY_ENABLED                      = (0x0200);
	
	/**
	 * Field positions are the acc-option mode in bits 0-1, notification id 0x0004, prescript
	 * 0x0010 and postscript 0x0040. None of them overlap, so the OR keeps them separable.
	 */
	public static final short NOTIFI_ID_SIZE_DISABLED                      = (0x0000);
	public static final short NOTIFI_ID_SIZE_16BIT                         = (0x0004);
	
	public static final short PRESCRIPT_ID_SIZE_DISABLED                   = (0x0000);
	public static final short PRESCRIPT_ID_SIZE_16BIT                      = (0x0010);
	
	public static final short POSTSCRIPT_ID_SIZE_DISABLED                  = (0x0000);
	public static final short POSTSCRIPT_ID_SIZE_16BIT                     = (0x0040);
	
	public static final short ACC_OPTION_CFG_DISABLED                      = (0x0000);
	public static final short ACC_OPTION_CFG_ACL_ACC_OPTION_ONLY           = (0x0001);
	public static final short ACC_OPTION_CFG_ACL_ACC_OPTION_PLUS_EXTENDED  = (0x0002);
	
	private short config = 0;	
	
	private SapAccOptionDatasetCfg() {
    }
	
	public SapAccOptionDatasetCfg(
				short acc_option_cfg,        
				short notification_id_size,
				short prescript_id_size,
				short postscript_id_size,
				boolean duration_active_enabled,
				boolean duration_delay_enabled) {		
		if (   (acc_option_cfg != ACC_OPTION_CFG_DISABLED)
		    && (acc_option_cfg != ACC_OPTION_CFG_ACL_ACC_OPTION_ONLY)
		    && (acc_option_cfg != ACC_OPTION_CFG_ACL_ACC_OPTION_PLUS_EXTENDED)) {
			throw new IllegalArgumentException("invalid acc_option_cfg = " + acc_option_cfg);
		}
		
		if (   (notification_id_size != NOTIFI_ID_SIZE_DISABLED)
		    && (notification_id_size != NOTIFI_ID_SIZE_16BIT)) {
			throw new IllegalArgumentException("invalid notification_id_size = " + notification_id_size);
		}
		
		if (   (prescript_id_size != PRESCRIPT_ID_SIZE_DISABLED)
		    && (prescript_id_size != PRESCRIPT_ID_SIZE_16BIT)) {
			throw new IllegalArgumentException("invalid prescript_id_size = " + prescript_id_size);
		}
		
		if (   (postscript_id_size != POSTSCRIPT_ID_SIZE_DISABLED)
		    && (postscript_id_size != POSTSCRIPT_ID_SIZE_16BIT)) {
			throw new IllegalArgumentException("invalid postscript_id_size = " + postscript_id_size);
		}
		
		// For example, option-only mode with a 16-bit notification id and active duration gives
		// 0x0001|0x0004|0x0100 = 0x0105. The ternaries yield int, so the cast back to short is
		// required.
		config =(short)(   acc_option_cfg 
				         | notification_id_size 
				         | prescript_id_size 
				         | postscript_id_size
		                 | (duration_active_enabled ? DURATION_ACTIVE_ENABLED : 0) 
		                 | (duration_delay_enabled ? DURATION_DELAY_ENABLED : 0));
    }
	
	
	public short get_config() {
		return config;
	}
}
