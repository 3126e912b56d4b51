/*
 * Defines the users table schema, its column list, table name and log tag for the AbstractDbTable
 * base class. UsersHistoryTable reads these rows to build history snapshots, resolving medium_id
 * through the key table chosen by medium_type.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_UsersTable;

public class UsersTable extends AbstractDbTable implements I_UsersTable {
    /**
     * Each user belongs to one mandant and is deleted along with it through the cascade. The
     * UNIQUE constraint rejects a second user with the same name and forename under the same
     * mandant. medium_id carries no foreign key, since the key table it refers to depends on
     * medium_type.
     */
    private static final String DATABASE_CREATE =
            "create table users ("
            + "_id integer primary key autoincrement, "
            + "mandant_id integer not null, "
            + "name text not null, "
            + "forename text not null, "
            + "notification_flags integer not null, "
            + "permanent_flags integer not null, "
            + "alarm_flags integer not null, "
            + "medium_type integer not null, "
            + "medium_id integer not null, "
            + "FOREIGN KEY(mandant_id) REFERENCES mandant (_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(medium_type) REFERENCES key_types (_id) ON DELETE CASCADE, "
            + "UNIQUE (mandant_id,name,forename)"
            + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "mandant_id", "name", "forename", "notification_flags", "permanent_flags", "alarm_flags", "medium_type", "medium_id" };
    }

    @Override
    public String getTableName() {
        return "users";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "UsersTable";
    }
}
