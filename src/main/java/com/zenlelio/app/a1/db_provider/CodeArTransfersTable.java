/*
 * Defines code_ar_transfers, one row per code tied to a user_ar_transfers row, with the base
 * upgrade behaviour.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_CodeArTransfersTable;

public class CodeArTransfersTable extends AbstractDbTable implements I_CodeArTransfersTable {
    /**
     * Deleting the referenced user_ar_transfers row deletes its codes when SQLite foreign keys are
     * on; the medium and level ids carry no foreign key here.
     */
    private static final String DATABASE_CREATE = "create table code_ar_transfers"
            + " (_id integer primary key autoincrement, "
            + "medium_id integer not null, "
            + "user_ar_transfers_id integer not null, "
            + "medium_random_id integer not null, "
            + "level_1_id integer not null, "
            + "level_2_id integer not null, "
            + "level_3_id integer not null, "
            + "level_4_id integer not null, "
            + "code text not null, "
            + "FOREIGN KEY(user_ar_transfers_id) REFERENCES user_ar_transfers (_id) ON DELETE CASCADE);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    /**
     * Matches the create statement column for column, which checkColumns relies on.
     */
    @Override
    public String[] getColumns() {
        return new String[] { "_id", "medium_id", "user_ar_transfers_id", "medium_random_id", "level_1_id", "level_2_id", "level_3_id", "level_4_id", "code" };
    }

    @Override
    public String getTableName() {
        return "code_ar_transfers";
    }

    @Override
    public String getTag() {
        return "CodeArTransfersTable";
    }
}
