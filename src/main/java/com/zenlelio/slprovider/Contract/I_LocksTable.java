/*
 * Names the locks table and its columns. It also sets length limits for a lock's name and open
 * time and a cap on the number of locks.
 */
package com.zenlelio.slprovider.Contract;

public interface I_LocksTable extends I_DbTable {
	
	/**
	 * The name's upper bound is 60. Open time is bounded below by 4 and above by 60. References
	 * must keep the LENGHT spelling of the constant names.
	 */
	public static final int MAX_NAME_LENGHT = 60;
	public static final int MAX_OPEN_TIME_LENGHT = 60;
	public static final int MIN_OPEN_TIME_LENGHT = 4;
	
	/**
	 * The cap on the number of locks is 2000.
	 */
	public static final int MAX_AMOUNT_LOCKS = 2000;
	
	public static final String TABLE_NAME = "locks";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MANDANT_ID = "mandant_id";
	public static final String COLUMN_RANDOM_ID = "random_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_OPEN_TIME = "open_time";
	public static final String COLUMN_DEVICE_TYPE = "device_type";
	public static final String COLUMN_DEVICE_USAGE = "device_usage";
	public static final String COLUMN_IS_INITIALIZED = "is_initialized";
	public static final String COLUMN_NEED_UPDATE = "need_update";
    public static final String COLUMN_SAP_API_VERSION = "sap_api_version";
}
