/*
 * Defines the ar_transfers table and uses the base upgrade, which rebuilds it for databases older
 * than version 61.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_ArTransfersTable;

public class ArTransfersTable extends AbstractDbTable implements I_ArTransfersTable {
    /**
     * The cascades delete a transfer together with its mandant or key_types row when SQLite
     * foreign keys are enabled.
     */
    private static final String DATABASE_CREATE = "create table ar_transfers"
            + " (_id integer primary key autoincrement, "
            + "mandanten_id integer not null, "
            + "key_id integer not null, "
            + "key_type integer not null, "
            + "key_details text not null, "
            + "user_name text not null, "
            + "user_forename text not null, "
            + "transfer_timestamp integer not null, "
            + "FOREIGN KEY(mandanten_id) REFERENCES mandant (_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(key_type) REFERENCES key_types (_id) ON DELETE CASCADE);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    /**
     * Must name the same columns as the create statement, since checkColumns accepts only these.
     */
    @Override
    public String[] getColumns() {
        return new String[] { "_id", "mandanten_id", "key_id", "key_type", "key_details", "user_name",
                "user_forename", "transfer_timestamp" };
    }

    @Override
    public String getTableName() {
        return "ar_transfers";
    }

    @Override
    public String getTag() {
        return "ArTransfersTable";
    }
}
