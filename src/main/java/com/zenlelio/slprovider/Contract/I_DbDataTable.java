/*
 * Describes a key/value table; the KEY_ constants are values stored in the _key column, not column
 * names.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DbDataTable extends I_DbTable {
    String TABLE_NAME = "db_data";

    String COLUMN_KEY = "_key";
    String COLUMN_VALUE = "_value";

    String KEY_STP = "stp_key";
    String KEY_INSTALLATION_ID = "installation_id";
    String KEY_DATABASE_VERSION = "database_version";
}
