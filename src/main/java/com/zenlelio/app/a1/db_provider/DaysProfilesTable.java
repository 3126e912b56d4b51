/*
 * Defines the day_profile table of named profiles per mandant, with the base upgrade.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_DaysProfilesTable;

public class DaysProfilesTable  extends AbstractDbTable implements I_DaysProfilesTable
{
    /**
     * Names are unique within one mandant only, and a mandant's profiles are deleted with it when
     * foreign keys are on.
     */
    private static final String DATABASE_CREATE = "create table day_profile"
            + " (_id integer primary key autoincrement, "
            + "mandant_id integer not null, "
            + "name text not null, "
            + "FOREIGN KEY(mandant_id) REFERENCES mandant (_id) ON DELETE CASCADE, "
            + "UNIQUE (mandant_id,name));";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        return new String[] { "_id", "mandant_id", "name" };
    }

    @Override
    public String getTableName() {
        return "day_profile";
    }

    @Override
    public String getTag() {
        return "DaysProfilesTable";
    }
}
