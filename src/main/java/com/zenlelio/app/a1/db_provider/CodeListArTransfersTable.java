/*
 * Defines code_list_ar_transfers, which links code states to codes many to many.
 */
package com.zenlelio.app.a1.db_provider;

import com.zenlelio.slprovider.Contract.I_CodeListArTransfersTable;

public class CodeListArTransfersTable extends AbstractDbTable implements I_CodeListArTransfersTable {
    /**
     * The composite primary key stores each state-and-code pair once and leaves the table without
     * an _id column; removing either side removes the link when foreign keys are enabled.
     */
    private static final String DATABASE_CREATE = "create table code_list_ar_transfers"
            + " (code_state_id integer NOT NULL, "
            + "code_id integer NOT NULL, "
            + "PRIMARY KEY (code_state_id,code_id), "
            + "FOREIGN KEY (code_state_id) REFERENCES code_state_ar_transfers (_id)"
            + " ON DELETE CASCADE, "
            + "FOREIGN KEY (code_id) REFERENCES code_ar_transfers (_id)"
            + " ON DELETE CASCADE);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        return new String[] { "code_state_id", "code_id" };
    }

    @Override
    public String getTableName() {
        return "code_list_ar_transfers";
    }

    @Override
    public String getTag() {
        return "CodeListArTransfersTable";
    }
}
