/*
 * Defines the user_ar_transfers table, which stores a user id with a name and forename, and
 * supplies its schema, columns, name and tag to the AbstractDbTable base class.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_UsrArTransfersTable;

public class UsrArTransfersTable extends AbstractDbTable implements I_UsrArTransfersTable {
    /**
     * No foreign key or UNIQUE constraint is declared, so user_id is not checked against users,
     * and the same user can appear in several rows.
     */
    private static final String DATABASE_CREATE =
            "create table user_ar_transfers ("
                    + "_id integer primary key autoincrement, "
                    + "user_id integer not null, "
                    + "name text not null, "
                    + "forename text not null"
                    + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "user_id", "name", "forename" };
    }

    @Override
    public String getTableName() {
        return "user_ar_transfers";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "UsrArTransfersTable";
    }
}
