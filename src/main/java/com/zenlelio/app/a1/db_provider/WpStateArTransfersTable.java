/*
 * Defines the wp_state_ar_transfers table, which pairs a data state id with a lock, and supplies
 * its schema, columns, name and tag to the AbstractDbTable base class.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WpStateArTransfersTable;

public class WpStateArTransfersTable extends AbstractDbTable implements I_WpStateArTransfersTable {
    /**
     * Each data_state_id may appear only once per lock. Deleting a lock removes its rows here, and
     * that deletion cascades on to the matching rows of wp_list_ar_transfers.
     */
    private static final String DATABASE_CREATE =
            "create table wp_state_ar_transfers ("
                    + "_id integer primary key autoincrement, "
                    + "data_state_id integer not null, "
                    + "lock_id integer not null, "
                    + "FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, "
                    + "UNIQUE (data_state_id,lock_id)"
                    + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "data_state_id", "lock_id" };
    }

    @Override
    public String getTableName() {
        return "wp_state_ar_transfers";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "WpStateArTransfersTable";
    }
}
