/*
 * Builds a 16-bit config word for access-config datasets from the time-group and date-group id
 * sizes, each limited to the constants given here. The access-option id size is always set to 16
 * bits, so a constructed word is never zero. The getters mask the word to recover each size.
 */
package com.zenlelio.app.a1.service.sap;

public class SapAccConfigDatasetCfg {
	/**
	 * Each size occupies a two-bit field: bits 0-1 for the access-option id, 2-3 for the time
	 * group, 4-5 for the date group and 6-7 for the special date group. The MASK constants select
	 * these fields.
	 */
	public static final short ACC_OPTION_ID_SIZE_0                       = (0x0000);
	public static final short ACC_OPTION_ID_SIZE_16                      = (0x0001);
	public static final short ACC_OPTION_ID_SIZE_MASK                    = (0x0003);
	
	public static final short ACL_TIMEGROUP_ID_SIZE_DISABLED             = (0x0000);
	public static final short ACL_TIMEGROUP_ID_SIZE_16BIT                = (0x0004);
	public static final short ACL_TIMEGROUP_ID_SIZE_MASK                 = (0x000C);
	
	public static final short ACL_DATEGROUP_ID_SIZE_DISABLED             = (0x0000);
	public static final short ACL_DATEGROUP_ID_SIZE_16BIT                = (0x0010);
	public static final short ACL_DATEGROUP_ID_SIZE_MASK                 = (0x0030);
	
	public static final short ACL_DATESPEZIALGROUP_ID_SIZE_DISABLED      = (0x0000);
	public static final short ACL_DATESPEZIALGROUP_ID_SIZE_16BIT         = (0x0040);
	public static final short ACL_DATESPEZIALGROUP_ID_SIZE_MASK          = (0x00C0);
	
	private short config = 0;	
	
	
	
	
	/**
	 * Not callable outside the class, so every instance goes through the validating constructor.
	 */
	private SapAccConfigDatasetCfg() {
    }
	
	public SapAccConfigDatasetCfg(
				short timegroup_id_size,        
				short dategroup_id_size) {		
		if (   (timegroup_id_size != ACL_TIMEGROUP_ID_SIZE_DISABLED)
		    && (timegroup_id_size != ACL_TIMEGROUP_ID_SIZE_16BIT)) {
			throw new IllegalArgumentException("invalid timegroup_id_size = " + timegroup_id_size);
		}
		
		if (    (dategroup_id_size != ACL_DATEGROUP_ID_SIZE_DISABLED)
		     && (dategroup_id_size != ACL_DATEGROUP_ID_SIZE_16BIT)) {
			throw new IllegalArgumentException("invalid dategroup_id_size = " + dategroup_id_size);
		}
		
		// For example, a 16-bit time group with a disabled date group gives 0x0001|0x0004|0x0000 =
		// 0x0005.
		config =(short)(ACC_OPTION_ID_SIZE_16 | timegroup_id_size | dategroup_id_size);
    }
	
	
	public short get_config() {
		return config;
	}

	/**
	 * Returns the field in place, 0x0000 or 0x0010, not shifted down, so compare it against the
	 * DATEGROUP constants.
	 */
	public short get_dategroup_id_size() {
		return (short)(config & SapAccConfigDatasetCfg.ACL_DATEGROUP_ID_SIZE_MASK);
	}

	public short get_timegroup_id_size() {
		return (short)(config & SapAccConfigDatasetCfg.ACL_TIMEGROUP_ID_SIZE_MASK);
	}
}
