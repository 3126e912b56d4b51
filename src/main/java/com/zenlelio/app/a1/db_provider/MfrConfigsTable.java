/*
 * Defines mif_configs, which holds text values for each mandant row, with each key taken from
 * mif_config_keys.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_MfrConfigsTable;

public class MfrConfigsTable extends AbstractDbTable implements I_MfrConfigsTable{
	/**
	 * UNIQUE (mandanten_id,key) allows one value per key per mandant; deleting the mandant or the
	 * key row cascades to its values.
	 */
	private static final String DATABASE_CREATE = "create table mif_configs (" +
			"_id integer primary key autoincrement, " +
			"mandanten_id integer not null" + ", " +
			"key text not null" + ", " +
			"value text not null" + ", " +
			"FOREIGN KEY(mandanten_id) REFERENCES mandant (_id) ON DELETE CASCADE, " + 
			"FOREIGN KEY(key) REFERENCES mif_config_keys (_key) ON DELETE CASCADE, " +
			"UNIQUE (mandanten_id,key)" + 
			");";

	
	@Override
	public String getTableName() {
		return "mif_configs";
	}

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}

	@Override
	public String getTag() {
		return MfrConfigsTable.class.getSimpleName();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"_id","mandanten_id","key","value"};
	}

}
