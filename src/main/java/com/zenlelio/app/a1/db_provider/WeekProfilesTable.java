/*
 * Defines the week_profile table of named profiles per mandant, and supplies its schema, columns,
 * name and tag to the AbstractDbTable base class.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WeekProfilesTable;

public class WeekProfilesTable extends AbstractDbTable implements I_WeekProfilesTable {
    /**
     * A profile name may occur only once per mandant, though different mandants may reuse it.
     * Deleting a mandant removes its profiles through the cascade.
     */
    private static final String DATABASE_CREATE =
            "create table week_profile ("
            + "_id integer primary key autoincrement, "
            + "mandant_id integer not null, "
            + "name text not null, "
            + "FOREIGN KEY(mandant_id) REFERENCES mandant (_id) ON DELETE CASCADE, "
            + "UNIQUE (mandant_id,name)"
            + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "mandant_id", "name" };
    }

    @Override
    public String getTableName() {
        return "week_profile";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "WeekProfilesTable";
    }
}
