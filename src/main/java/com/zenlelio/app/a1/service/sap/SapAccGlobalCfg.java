/*
 * Packs six booleans into a 16-bit global config word. Four flags use bits 0x0001 to 0x0008 and
 * two use the high byte at 0x0100 and 0x0200.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAccGlobalCfg {
	private short config = 0;
	
	
	
	
	/**
	 * For example, setting only cfg_ev3 and date_groups_enabled gives 0x0008|0x0200 = 0x0208.
	 */
	public SapAccGlobalCfg(
				boolean day_glob_onoff_ev3,
				boolean time_glob_onoff_ev3,
				boolean time_glob_onoff_ev2,
				boolean cfg_ev3,
				boolean date_special_entry_active,				
				boolean date_groups_enabled) {		
		if (day_glob_onoff_ev3) {
			config |= 0x0001;
		}
		
		if (time_glob_onoff_ev3) {
			config |= 0x0002;
		}
		
		if (time_glob_onoff_ev2) {
			config |= 0x0004;
		}
		
		if (cfg_ev3) {
			config |= 0x0008;
		}
		
		if (date_special_entry_active) {
			config |= 0x0100;
		}
		
		if (date_groups_enabled) {
			config |= 0x0200;
		}
    }
	
	
	public short get_config() {
		return config;
	}
}
