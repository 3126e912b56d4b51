/*
 * Names the transfer_smrt_cd_ar_transfers table: ar_transfer_id, received_on_ts, and
 * smrt_cd_state_id, the same column text used in smrt_cd_list_ar_transfers.
 */
package com.zenlelio.slprovider.Contract;

public interface I_TransferSmrtCdArTransfersTable extends I_DbTable {

	public static final String TABLE_NAME = "transfer_smrt_cd_ar_transfers";
	
	public static final String COLUMN_AR_TRANSFER_ID = "ar_transfer_id";
	public static final String COLUMN_RECEIVED_ON_TS = "received_on_ts";
	public static final String COLUMN_SMRT_CD_STATE_ID = "smrt_cd_state_id";
}
