/*
 * Defines the ar_transfers2 table and upgrades it in place where it can instead of always
 * rebuilding it.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_ArTransfersTable2;

public class ArTransfersTable2 extends AbstractDbTable implements I_ArTransfersTable2 {
    /**
     * The two columns with defaults are the ones onUpgrade adds with ALTER TABLE, and the defaults
     * match what those steps give existing rows.
     */
    private static final String DATABASE_CREATE = "create table ar_transfers2"
            + " (_id integer primary key autoincrement, "
            + "mandanten_id integer not null, "
            + "transfer_created_ts integer not null, "
            + "lock_id integer not null, "
            + "lock_random_id integer not null, "
            + "opening_time integer not null, "
            + "data_state_id integer not null, "
            + "device_sap_api_version integer not null default -1, "
            + "mifare_config_hash integer not null default 0, "
            + "FOREIGN KEY(mandanten_id) REFERENCES mandant (_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(lock_id) REFERENCES locks (_id) ON DELETE CASCADE);";

    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getColumns() {
        // mifare_config_hash is listed here, so checkColumns accepts projections that request it.
        return new String[] { "_id", "mandanten_id", "transfer_created_ts", "lock_id", "lock_random_id", "opening_time", "data_state_id", "device_sap_api_version", "mifare_config_hash" };
    }

    @Override
    public String getTableName() {
        return "ar_transfers2";
    }

    @Override
    public String getTag() {
        return "ArTransfersTable2";
    }

    /**
     * Older than 61: drop and rebuild with the full current schema. From 61 to 69: add
     * device_sap_api_version. From 61 to 70: add mifare_config_hash. So version 65 gets both
     * columns, 70 only the second, 71 or later nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // for older versions drop and recreate table
        if (oldVersion < 61) {
            Log.w(this.getTag(), "upgrading " + getTableName() + " from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreate(db, context); // note, creates a table with the most current table definition
                                   // so no further database upgrade necessary
        }

        else if (oldVersion < 70) {
            Log.i(this.getTag(), "upgrading database from version " + oldVersion + " to "
                    + newVersion);

            // SQLite requires a non-null default when adding a NOT NULL column, so existing rows
            // get -1.
            String alter_ddl = String.format(
                    "ALTER TABLE %s ADD COLUMN %s integer not null default -1;",
                    "ar_transfers2",
                    "device_sap_api_version");
            db.execSQL(alter_ddl);
        }

        // The lower bound keeps this step away from a table just rebuilt above, which already
        // contains the column; adding it again would fail.
        if (oldVersion >= 61 && oldVersion < 71) {
            Log.i(this.getTag(), "upgrading database from version " + oldVersion + " to "
                    + newVersion);

            // Existing rows get 0 here, matching the default in the create statement.
            String alter_ddl = String.format(
                    "ALTER TABLE %s ADD COLUMN %s integer not null default 0;",
                    "ar_transfers2",
                    "mifare_config_hash");
            db.execSQL(alter_ddl);
        }
    }
}
