/*
 * Names the mif_configs table, which has key and value columns plus a mandant column exposed as
 * COLUMN_MANDANT_ID with the text mandanten_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_MfrConfigsTable extends I_DbTable {

	public static final String TABLE_NAME = "mif_configs";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MANDANT_ID = "mandanten_id";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
}
