/*
 * Names the table dp_list_ar_transfers; it has no _id constant, only ar_dp_id and dp_state_id.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DpListArTransfersTable extends I_DbTable {
    String TABLE_NAME = "dp_list_ar_transfers";

    String COLUMN_AR_DP_ID = "ar_dp_id";
    String COLUMN_DP_STATE_ID = "dp_state_id";
}
