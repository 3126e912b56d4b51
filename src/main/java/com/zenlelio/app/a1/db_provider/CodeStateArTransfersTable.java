/*
 * Defines code_state_ar_transfers, keyed by an autoincrement _id and using the base upgrade.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_CodeStateArTransfersTable;

public class CodeStateArTransfersTable extends AbstractDbTable implements I_CodeStateArTransfersTable {
    /**
     * UNIQUE (data_state_id, lock_id) allows one row per lock and data state; a second insert of
     * the same pair is rejected by SQLite.
     */
    private static final String DATABASE_CREATE = "create table code_state_ar_transfers"
            + " (_id integer primary key autoincrement, "
            + "data_state_id integer not null, "
            + "lock_id integer not null, "
            + "FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE, "
            + "UNIQUE (data_state_id,lock_id));";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        return new String[] { "_id", "data_state_id", "lock_id" };
    }

    @Override
    public String getTableName() {
        return "code_state_ar_transfers";
    }

    @Override
    public String getTag() {
        return "CodeStateArTransfersTable";
    }
}
