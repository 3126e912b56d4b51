/*
 * Names the mandant_data key/value table, whose _id column is exposed as COLUMN_MANDANT_ID, and
 * five KEY_ constants naming entries.
 */
package com.zenlelio.slprovider.Contract;

public interface I_MandantDataTable extends I_DbTable {

	public static final String TABLE_NAME = "mandant_data";
	
	public static final String COLUMN_MANDANT_ID = "_id";
	/**
	 * These column names carry a leading underscore (_key, _value), unlike the plain key and value
	 * columns of mif_configs.
	 */
	public static final String COLUMN_KEY = "_key";
	public static final String COLUMN_VALUE = "_value";
	
	public static final String KEY_DATA_UPDATE_KEY = "data_update_key";
	public static final String KEY_FACTORY_RESET_KEY = "factory_reset_key";
	public static final String KEY_AUTO_FACTORY_RESET_KEY = "auto_factory_reset_key";
	public static final String KEY_ADMIN_PHABLET_RANDOM_ID = "admin_phablet_random_id";
	public static final String KEY_MIFARE_APPLICATION_KEY = "mifare_application_key";
}
