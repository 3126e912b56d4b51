/*
 * Describes one access medium: its ids and random id, the user and the level 1 and level 2
 * configurations it carries, the id of its medium state row, and writing itself under a given
 * medium state id, plus indented text output.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.database.sqlite.SQLiteDatabase;

interface I_ArTransferMedium
{
	long getMedium_id();
	void setMedium_id(long medium_id);
	long getId();
	void setId(long id);
	ArTransferUser getUser();
	void setUser(ArTransferUser user);
	ArTransferLevel1Cnf getLevel_1_cnf();
	void setLevel_1_cnf(ArTransferLevel1Cnf level_1_cnf);
	ArTransferLevel2Cnf getLevel_2_cnf();
	void setLevel_2_cnf(ArTransferLevel2Cnf level_2_cnf);
	long getMedium_state_ar_transfers_id();
	void setMedium_state_ar_transfers_id(long medium_state_ar_transfers_id);
	int getMedium_random_id();
	void setMedium_random_id(int medium_random_id);
	void write(SQLiteDatabase db, long medium_state_id) throws Exception;
	String toString(String prefix_spaces);
}
