/*
 * Describes a SQLite table of four not-null integer ids plus an autoincrement key, and gives the
 * shared table base its create statement, name, tag and column list. It defines no upgrade steps
 * of its own, so whatever the base does on upgrade applies here.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_Level2CnfArTransfersTable;

public class Level2CnfArTransfersTable extends AbstractDbTable implements I_Level2CnfArTransfersTable{
	private static final String DATABASE_CREATE
		= "create table " + I_Level2CnfArTransfersTable.TABLE_NAME + " ("
		+ I_Level2CnfArTransfersTable.COLUMN_ID + " integer primary key autoincrement, "
		+ I_Level2CnfArTransfersTable.COLUMN_WP_ID + " integer not null, "
		+ I_Level2CnfArTransfersTable.COLUMN_DP_ID + " integer not null, "
		+ I_Level2CnfArTransfersTable.COLUMN_LEVEL_1_ID + " integer not null, "		   
		+ I_Level2CnfArTransfersTable.COLUMN_CURRENT_ID_IN_TRANSFER + " integer not null);";
	
	@Override
	public String getTag() {		
		return "Level2CnfArTransfersTable";
	}
		
	@Override
	public String getCreateTableString() {		
		return DATABASE_CREATE; 
	}
	
	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}
	
	@Override
	public String[] getColumns() {		
		// Column order matches the create statement.
		return new String[] {
			COLUMN_ID,
			COLUMN_WP_ID,
			COLUMN_DP_ID,
			COLUMN_LEVEL_1_ID,
			COLUMN_CURRENT_ID_IN_TRANSFER
			};				
	}

}
