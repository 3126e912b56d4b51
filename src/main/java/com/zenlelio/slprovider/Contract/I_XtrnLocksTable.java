/*
 * Names the xtrn_locks table, whose rows hold a mandant id, a uid, a name, a data state id and
 * update fields.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnLocksTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_locks";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";

    public final static String COLUMN_UID = "uid";
    public final static String COLUMN_NAME = "name";

    public final static String COLUMN_DATA_STATE_ID = "data_state_id";

    /**
     * The update timestamp, update file frame and random id are three separate columns.
     */
    public final static String COLUMN_UPDATE_TS = "update_ts";
    public final static String COLUMN_UPD_FILE_FRAME = "update_file_frame";
    public final static String COLUMN_RANDOM_ID = "random_id";
}
