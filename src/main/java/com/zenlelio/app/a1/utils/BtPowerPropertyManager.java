/*
 * Translates one stored Bluetooth power level, an int preference expected in 0–9 with its default
 * parsed from a string resource, into three settings: a minimum scan RSSI, an AdvertiseSettings
 * transmit-power constant and a transmit power in dB. Each method reads the preference on its own,
 * so all three follow the current setting without shared state. An out-of-range level logs a
 * warning and falls back to a middle value.
 */
package com.zenlelio.app.a1.utils;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.preference.PreferenceManager;

import com.zenlelio.app.a1.R;

/**
 * @noinspection WeakerAccess
 */
public class BtPowerPropertyManager {

    /**
     * Each level step lowers the RSSI threshold by 5, following -45 - 5 × level; for example,
     * level 3 gives -60. An unknown level falls back to -70, the value for level 5.
     * SharedPreferences.getInt throws ClassCastException if the key holds a non-int value.
     */
    public static int get_min_scan_rssi(Context context) {
        int bt_power_level = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.pref_bt_power_level_key),
                Integer.parseInt(context.getString(R.string.pref_bt_power_level_default))
        );
        switch (bt_power_level) {
            case 0:
                return -45;
            case 1:
                return -50;
            case 2:
                return -55;
            case 3:
                return -60;
            case 4:
                return -65;
            case 5:
                return -70;
            case 6:
                return -75;
            case 7:
                return -80;
            case 8:
                return -85;
            case 9:
                return -90;
            default: {
                Log.w("BtPowerPropertyManager", "unknown bluethhot power level = " + bt_power_level);
                return -70;
            }
        }
    }

    /**
     * Groups the ten levels into the four advertise power constants: 0 ultra-low, 1–3 low, 4–6
     * medium and 7–9 high. Unknown levels get medium.
     */
    public static int get_tx_power_level(Context context) {
        int bt_power_level = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.pref_bt_power_level_key),
                Integer.parseInt(context.getString(R.string.pref_bt_power_level_default))
        );
        switch (bt_power_level) {
            case 0:
                return AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW;
            case 1:
            case 2:
            case 3:
                return AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
            case 4:
            case 5:
            case 6:
                return AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
            case 7:
            case 8:
            case 9:
                return AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
            default: {
                Log.w("BtPowerPropertyManager", "unknown bluethhot power level = " + bt_power_level);
                return AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
            }
        }
    }

    /**
     * Uses the same grouping as get_tx_power_level, giving -23, -15, -7 and 1 dB for the four
     * groups. The two methods therefore agree for every level, including the fallback of -7
     * alongside medium.
     */
    public static int get_tx_power_level_in_db(Context context) {
        int bt_power_level = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getString(R.string.pref_bt_power_level_key),
                Integer.parseInt(context.getString(R.string.pref_bt_power_level_default))
        );
        switch (bt_power_level) {
            case 0:
                return -23;
            case 1:
            case 2:
            case 3:
                return -15;
            case 4:
            case 5:
            case 6:
                return -7;
            case 7:
            case 8:
            case 9:
                return 1;
            default: {
                Log.w("BtPowerPropertyManager", "unknown bluethhot power level = " + bt_power_level);
                return -7;
            }
        }
    }
}
