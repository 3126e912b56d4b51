/*
 * Names the day_profile table and its columns, and sets two limits: at most 5 day profiles and 120
 * for the name length.
 */
package com.zenlelio.slprovider.Contract;

public interface I_DaysProfilesTable extends I_DbTable {
    String TABLE_NAME = "day_profile";

    String COLUMN_ID = "_id";
    String COLUMN_NAME = "name";
    String COLUMN_MANDANT_ID = "mandant_id";

    int MAX_AMOUNT_DAYPROFILES = 5;

    int MAX_NAME_LENGHT = 120;
}
