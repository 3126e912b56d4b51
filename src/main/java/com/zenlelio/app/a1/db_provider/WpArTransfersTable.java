/*
 * Defines the wp_ar_transfers table of week profile ids and names, and supplies its schema,
 * columns, name and tag to the AbstractDbTable base class.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_WpArTransfersTable;

public class WpArTransfersTable extends AbstractDbTable implements I_WpArTransfersTable {
    /**
     * wp_id has no foreign key or UNIQUE constraint. wp_list_ar_transfers refers to this table's
     * _id, not to wp_id.
     */
    private static final String DATABASE_CREATE =
            "create table wp_ar_transfers ("
                    + "_id integer primary key autoincrement, "
                    + "wp_id integer not null, "
                    + "wp_name text not null"
                    + ");";

    @Override
    public String[] getColumns()
    {
        // Same names and order as the columns in DATABASE_CREATE.
        return new String[]{ "_id", "wp_id", "wp_name" };
    }

    @Override
    public String getTableName() {
        return "wp_ar_transfers";
    }

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String getTag()
    {
        return  "WpArTransfersTable";
    }
}
