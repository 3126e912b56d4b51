/*
 * Names the xtrn_permissions table, which pairs a mandant id with a lock name.
 */
package com.zenlelio.slprovider.Contract;

import android.provider.BaseColumns;

public interface I_XtrnPermissionsTable extends I_DbTable {
    public final static String TABLE_NAME = "xtrn_permissions";

    public final static String COLUMN_ID = BaseColumns._ID;
    public final static String COLUMN_MANDANT_ID = "mandant_id";
    public final static String COLUMN_LOCK_NAME = "lock_name";
}
