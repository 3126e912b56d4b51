/*
 * Names the table code_list_ar_transfers; it declares no _id constant, only code_id and
 * code_state_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_CodeListArTransfersTable extends I_DbTable {
    String TABLE_NAME = "code_list_ar_transfers";

    String COLUMN_CODE_ID = "code_id";
    String COLUMN_CODE_STATE_ID = "code_state_id";
}
