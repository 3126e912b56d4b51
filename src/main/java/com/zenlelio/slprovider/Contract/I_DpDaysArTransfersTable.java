/*
 * The table is named dp_tas_ar_transfers, and COLUMN_AR_DP_ID maps to the column dp_id; it extends
 * I_DbTable.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DpDaysArTransfersTable extends I_DbTable {
    String TABLE_NAME = "dp_tas_ar_transfers";

    String COLUMN_ID = "_id";
    String COLUMN_AR_DP_ID = "dp_id";
    String COLUMN_START_DATE = "start_date";
    String COLUMN_END_DATE = "end_date";

    String COLUMN_CURRENT_ID_IN_TRANSFER = "current_id_in_transfer";
}
