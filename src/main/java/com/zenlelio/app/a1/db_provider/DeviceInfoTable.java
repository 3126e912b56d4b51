/*
 * Defines the device_info SQLite table, where each row is a timestamped battery and uptime reading
 * tied to a lock row and a battery type row. The schema reaches the inherited onCreate through
 * getCreateTableString. onUpgrade chooses by stored version between dropping and recreating the
 * table, recreating it only, or doing nothing.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DeviceInfoTable;

public class DeviceInfoTable extends AbstractDbTable implements I_DeviceInfoTable {

    /**
     * Only timestamp, device_id and battery_type are required; the voltage and uptime columns may
     * be null. With SQLite foreign keys enabled, deleting the referenced locks or battery_type row
     * also deletes its readings.
     */
    private final static String DATABASE_CREATE =
            "create table device_info (_id integer primary key autoincrement, timestamp integer not null, device_id integer not null, battery_type integer not null, battery_voltage_idle integer, battery_voltage_load integer, device_uptime integer, FOREIGN KEY(device_id) REFERENCES locks (_id) ON DELETE CASCADE, FOREIGN KEY(battery_type) REFERENCES battery_type (_id) ON DELETE CASCADE);";

    // -----------------------------------------------------------------------

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
          // Example: from version 60 the table and its rows are dropped and rebuilt; from 65 only
          // onCreate runs; from 69 or later nothing is done.
          if (oldVersion < 61) {
              Log.w(getTag(), "upgrading " + getTableName()
                  + " from version " 
                  + oldVersion + " to "
                  + newVersion + ", which will destroy all old data");
              db.execSQL("DROP TABLE IF EXISTS " + getTableName());
              onCreate(db, context);
          } 
          else if (oldVersion < 69) {
              Log.i(getTag(), "upgrading database from version " 
                  + oldVersion + " to "
                  + newVersion);
              onCreate(db, context);
          }
      }
      
    @Override
    public String getTag() {
        return "DeviceInfoTable";
    }
    
    @Override
    public String getTableName() {
        return "device_info";
    }
  
    @Override
    public String[] getColumns() {
        // Names follow the column order of DATABASE_CREATE.
        return new String[]{"_id", "timestamp", "device_id", "battery_type", "battery_voltage_idle",
                "battery_voltage_load", "device_uptime"};
    }
    
    @Override
    public String getCreateTableString() {
        return DATABASE_CREATE;
    }

}
