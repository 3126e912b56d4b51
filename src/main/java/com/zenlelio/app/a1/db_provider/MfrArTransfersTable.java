/*
 * Describes a SQLite table whose rows hold a medium id, a medium random id, four level ids, a name
 * and a text uid. Each row is tied to a row of the user transfers table, which removes it through
 * a cascading foreign key. The class gives the shared table base its create statement, name, tag
 * and column list, and defines no upgrade steps of its own.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_MfrArTransfersTable;
import com.zenlelio.slprovider.Contract.I_UsrArTransfersTable;

public class MfrArTransfersTable extends AbstractDbTable implements I_MfrArTransfersTable{
	/**
	 * Unlike the integer uid of the locks table, the uid here is text and not null. Deleting the
	 * referenced user transfer row removes this row when foreign keys are enforced.
	 */
	private static final String DATABASE_CREATE
		= "create table " + I_MfrArTransfersTable.TABLE_NAME + " ("
		+ I_MfrArTransfersTable.COLUMN_ID + " integer primary key autoincrement, "
		+ I_MfrArTransfersTable.COLUMN_MEDIUM_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_USER_AR_TRANSFERS_ID + " integer not null, " 
		+ I_MfrArTransfersTable.COLUMN_MEDIUM_RANDOM_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_LEVEL_1_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_LEVEL_2_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_LEVEL_3_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_LEVEL_4_ID + " integer not null, "
		+ I_MfrArTransfersTable.COLUMN_NAME + " text not null, "		   
		+ I_MfrArTransfersTable.COLUMN_UID + " text not null, "
		+ "FOREIGN KEY(" + I_MfrArTransfersTable.COLUMN_USER_AR_TRANSFERS_ID + ") REFERENCES "+ I_UsrArTransfersTable.TABLE_NAME +" ("+ I_UsrArTransfersTable.COLUMN_ID +") ON DELETE CASCADE);";
	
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
	
	@Override
	public String[] getColumns() {		
		// Order matches the create statement.
		return new String[] {
			COLUMN_ID,
			COLUMN_MEDIUM_ID,
			COLUMN_USER_AR_TRANSFERS_ID,
			COLUMN_MEDIUM_RANDOM_ID,
			COLUMN_LEVEL_1_ID,
			COLUMN_LEVEL_2_ID,
			COLUMN_LEVEL_3_ID,
			COLUMN_LEVEL_4_ID,
			COLUMN_NAME,
			COLUMN_UID
			};				
	}
}
