/*
 * Names the key_qr_code_phablet table with its _id and stp_private_key columns.
 */
package com.zenlelio.slprovider.Contract;

public interface I_KeyQrCodePhabletTable extends I_DbTable {
    String TABLE_NAME = "key_qr_code_phablet";

    String COLUMN_ID = "_id";
    String COLUMN_STP_PRIVATE_KEY = "stp_private_key";
}
