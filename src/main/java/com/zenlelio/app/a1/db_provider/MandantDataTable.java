/*
 * Describes a SQLite store of text keys and text values per mandant, and gives the shared table
 * base its create statement, name, tag and column list. It defines no upgrade steps of its own.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_MandantDataTable;
import com.zenlelio.slprovider.Contract.I_MandantTable;

public class MandantDataTable extends AbstractDbTable implements I_MandantDataTable {
	/**
	 * The composite primary key allows one value per key and mandant, so inserting an existing
	 * pair fails unless the insert is told to replace it. A mandant's entries are deleted with the
	 * mandant through the cascading key.
	 */
	private static final String DATABASE_CREATE
	= "create table " + I_MandantDataTable.TABLE_NAME + " ("
	+ I_MandantDataTable.COLUMN_MANDANT_ID + " integer NOT NULL , "
	+ I_MandantDataTable.COLUMN_KEY  + " text not null, "
	+ I_MandantDataTable.COLUMN_VALUE  + " text not null, "
	+ "PRIMARY KEY("+ I_MandantDataTable.COLUMN_MANDANT_ID + ", " + I_MandantDataTable.COLUMN_KEY + "), "
	+ "FOREIGN KEY(" + I_MandantDataTable.COLUMN_MANDANT_ID  + ") REFERENCES "+ I_MandantTable.TABLE_NAME +" ("+ I_MandantTable.COLUMN_ID +") ON DELETE CASCADE"	
	+ ");";

	@Override
	public String getTag() {		
		return "MandantDataTable";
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
		return new String[] {
				COLUMN_MANDANT_ID,
				COLUMN_KEY,
				COLUMN_VALUE
		};				
	}
}
