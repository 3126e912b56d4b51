/*
 * Defines wp_list_ar_transfers, a link table that joins rows of wp_state_ar_transfers to rows of
 * wp_ar_transfers, and supplies its schema, columns, name and tag to the AbstractDbTable base
 * class.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WpListArTransfersTable;

public class WpListArTransfersTable extends AbstractDbTable implements I_WpListArTransfersTable {
    /**
     * The composite primary key allows each state and profile pair only once. Deleting a row on
     * either side removes its link rows through the cascades.
     */
    private static final String DATABASE_CREATE =
            "create table wp_list_ar_transfers ("
                    + "wp_state_id integer NOT NULL, "
                    + "ar_wp_id integer NOT NULL, "
                    + "PRIMARY KEY (wp_state_id,ar_wp_id), "
                    + "FOREIGN KEY (wp_state_id) REFERENCES wp_state_ar_transfers (_id) ON DELETE CASCADE, "
                    + "FOREIGN KEY (ar_wp_id) REFERENCES wp_ar_transfers (_id) ON DELETE CASCADE"
                    + ");";

    @Override
    public String[] getColumns()
    {
        // Unlike the other tables here, the column list has no _id, because the two linked ids
        // form the key.
        return new String[]{ "wp_state_id", "ar_wp_id" };
    }

    @Override
    public String getTableName() {
        return "wp_list_ar_transfers";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "WpListArTransfersTable";
    }
}
