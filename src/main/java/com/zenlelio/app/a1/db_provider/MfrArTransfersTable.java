package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_MfrArTransfersTable;
import com.zenlelio.slprovider.Contract.I_UserArTransfersTable;

/**
 * Medium transfer entries linked to a UserArTransfers row. Deleting that row cascades to these
 * entries. Every column except the key is required, and name and uid are stored as text.
 */
public class MfrArTransfersTable extends AbstractDbTable implements I_MfrArTransfersTable{
	private static final String DATABASE_CREATE
		= "create table " + I_MfrArTransfersTable.TABLE_NAME + " ("
		+ I_MfrArTransfersTable.COLUMN_NAME_PK + " integer primary key autoincrement, "
		+ I_MfrArTransfersTable.COLUMN_NAME_MEDIUM_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_USER_AR_TRANSFERS_ID + " integer not null, " 
		+ I_MfrArTransfersTable.COLUMN_NAME_MEDIUM_RANDOM_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_LEVEL_1_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_LEVEL_2_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_LEVEL_3_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_LEVEL_4_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME_NAME + " text not null, "		   
		+ I_MfrArTransfersTable.COLUMN_NAME_UID + " text not null, "
		+ "FOREIGN KEY(" + I_MfrArTransfersTable.COLUMN_NAME_USER_AR_TRANSFERS_ID + ") REFERENCES "+ I_UserArTransfersTable.TABLE_NAME +" ("+ I_UserArTransfersTable.COLUMN_NAME_PK +") ON DELETE CASCADE);";
	
	@Override
	public String getTag() {		
		return "MfrArTransfersTable";
	}
		
	@Override
	public String getCreateTableString() {		
		return DATABASE_CREATE; 
	}
	
	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}
	
	/**
	 * The column order matches DATABASE_CREATE. Keep the two in step when changing either one.
	 */
	@Override
	public String[] getColumns() {		
		return new String[] {
			COLUMN_NAME_PK,
			COLUMN_NAME_MEDIUM_ID,
			COLUMN_NAME_USER_AR_TRANSFERS_ID,
			COLUMN_NAME_MEDIUM_RANDOM_ID,
			COLUMN_NAME_LEVEL_1_ID,
			COLUMN_NAME_LEVEL_2_ID,
			COLUMN_NAME_LEVEL_3_ID,
			COLUMN_NAME_LEVEL_4_ID,
			COLUMN_NAME_NAME,
			COLUMN_NAME_UID
			};				
	}
}
