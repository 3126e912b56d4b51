/*
 * Names the lock_hw_info_request table, with lock_id and requested_on columns.
 */
package com.zenlelio.slprovider.Contract;

public interface I_LockHwInfoRequestTable extends I_DbTable {

	public static final String TABLE_NAME = "lock_hw_info_request";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LOCK_ID = "lock_id";
	public static final String COLUMN_REQUESTED_ON = "requested_on";
	/**
	 * The constant's name differs from its column text, need_extra_request. Build SQL from the
	 * constant rather than from a guessed string.
	 */
	public static final String COLUMN_INFO_NEED_UPDATE = "need_extra_request";
}
