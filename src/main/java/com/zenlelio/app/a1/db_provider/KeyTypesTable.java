/*
 * Defines key_types, a one-column lookup table whose rows are fixed at creation. onCreate builds
 * the table and then inserts ids 1 through 6, one statement each. The class has no path that adds
 * or removes rows afterwards.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.slprovider.Contract.I_KeyTypesTable;

public class KeyTypesTable extends AbstractDbTable implements I_KeyTypesTable{
	
	private static final String DATABASE_CREATE = 
			"create table key_types (" +
				"_id integer primary key" +
			");";
	
	@Override
	public String getTableName() {
		return "key_types";
	}


	@Override
	public String[] getColumns() {
		return new String[]{
				"_id" 
		};
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, Context context) {
		database.execSQL(getCreateTableString());
		
		// These inserts must follow the CREATE. Because _id is the primary key, re-running them on
		// a filled table would fail with a constraint error.
		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (1)");

		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (2)");

		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (3)");

		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (4)");

		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (5)");

		database.execSQL("insert into " + getTableName() + "(" +  
				"_id" + 
				") values (6)");
	}
					

	@Override
	public String getCreateTableString() {
		return DATABASE_CREATE;
	}


	@Override
	public String getTag() {
		return "KeyTypesTable";
	}


}
