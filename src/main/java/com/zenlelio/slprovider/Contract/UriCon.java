/*
 * Defines the content-URI scheme for one provider authority. Private path templates with %s slots
 * are paired with public integer match codes. A static UriMatcher registers each template with '#'
 * (digits) or '*' (any text) in its slots, and the static getters fill the same templates with
 * real ids to build Uris. sURIMatcher.match on an incoming Uri returns the code registered for its
 * path, or UriMatcher.NO_MATCH. Getters and registrations share the template constants, so
 * changing a template changes both the Uris that are built and the patterns they must fit. Ids
 * checked with a "< 1" test throw IllegalArgumentException; some trailing ids instead choose
 * between a list form and a single-item form, and a few are formatted unchecked.
 */
package com.zenlelio.slprovider.Contract;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Holds only static members. The one piece of shared state is sURIMatcher, filled in the static
 * block; everything else is a constant or a pure function of its arguments.
 */
public class UriCon {
    /**
     * Used both as the host of every built Uri and as the authority argument of each addURI call.
     * A Uri with any other authority matches nothing, whatever its path.
     */
    final static private String AUTHORITY = "com.zenlelio.app.a1.dbprovider";
    /**
     * Base of every getter. Each appends a relative template such as "mandants/7" with
     * Uri.withAppendedPath, which treats the appended text as an already encoded path, so slashes
     * inside a template become segment separators. The templates therefore carry no leading slash.
     */
    final static private Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * MANDANTS_SEGMENT heads most nested templates through MANDANTS_PATH, so renaming it moves
     * most paths in this class together with their matcher patterns.
     */
    final static private String MANDANTS_SEGMENT = "mandants";
    final static private String XTRN_MANDANTS_SEGMENT = "xtrn_mandants";
    final static private String DB_DATA_SEGMENT = "db_data";
    /**
     * Key form of db_data. The name is registered with '*', which matches any text within one
     * segment, so "db_data/abc" returns DB_DATA_KEY.
     */
    final static private String DB_DATA_KEY_PATH = "db_data/%s";

    //Typ und Pfado (Content-URI) fuer alle Segmente:
    //Segment db_data:
    final static public int DB_DATA = 1000;
    /**
     * Match codes are plain ints returned by sURIMatcher.match. Here they only serve as distinct
     * results, kept apart from UriMatcher.NO_MATCH, which is -1. DB_DATA (1000) is the bare
     * segment and DB_DATA_KEY (1001) is one key below it.
     */
    final static public int DB_DATA_KEY = 1001;
    /**
     * Same text as DB_DATA_SEGMENT. Registration uses this name, while getDbDataUri appends the
     * segment constant, so both must stay equal for built Uris to match.
     */
    final static private String DB_DATA_PATH = DB_DATA_SEGMENT; //Path for the whole segment

    /**
     * The matcher registers this constant, but getBackupCreateUri appends
     * DB_BACKUP_CREATE_SEGMENT. Both hold the same text; editing only one of them makes built
     * backup-create Uris return NO_MATCH.
     */
    final static private String DB_BACKUP_CREATE_PATH = "db_backup_create";         //Path for the Backup Create segment
    final static private String DB_BACKUP_LOAD_PATH = "db_backup_load";             //Path for the Backup Load segment
    final static private String DB_BACKUP_CREATE_SEGMENT = "db_backup_create";

    /**
     * Pairs with DB_BACKUP_LOAD_PATH in the same way: the getter uses this constant and the
     * matcher uses the PATH constant, so their texts must stay identical.
     */
    final static private String DB_BACKUP_LOAD_SEGMENT = "db_backup_load";

    //Typ for Backup segments:
    final static public int BACKUP_CREATE = 1010;
    /**
     * Both backup codes stand for single-segment Uris with no id slot, e.g. "db_backup_load"
     * returns 1011.
     */
    final static public int BACKUP_LOAD = 1011;

    //Segment mandants (und Segment xtrn_mandants)
    final static public int MANDANTS = 1;
    /**
     * Codes 1–4: the mandant list, one mandant by numeric id, its data collection, and one data
     * entry by text key.
     */
    final static public int MANDANTS_ID = 2;
    final static public int MANDANT_DATA = 3;
    final static public int MANDANT_DATA_KEY = 4;
    final static private String MANDANTS_PATH = MANDANTS_SEGMENT; //Path for the whole MANDANTS segment
    /**
     * Each '%s' slot is filled twice over. It gets '#' or '*' when registering and real values in
     * the getters. String.format prints a long through %s as plain digits, so mandant 7 gives
     * "mandants/7".
     */
    final static private String MANDANTS_ID_PATH = MANDANTS_PATH + "/%s";      //%s id-wert
    final static private String MANDANT_DATA_PATH = MANDANTS_PATH + "/%s/mandants_data"; //%s id-wert
    /**
     * Two slots, numeric mandant id then text key. For example, 7 and "k1" give
     * "mandants/7/mandants_data/k1".
     */
    final static private String MANDANT_DATA_KEY_PATH = MANDANTS_PATH + "/%s/mandants_data/%s"; //%s id-wert, %s key-wert
    final static private String MANDANTS_DATA_SEGMENT = "mandants_data";

    //Segment xtrn_mandants
    final static public int XTRN_MANDANTS = 5;
    /**
     * xtrn_mandants repeats the list and single-id pair under its own top-level segment. The
     * xtrn_wptas, xtrn_dp_days, xtrn_locks and xtrn_permissions templates hang below
     * XTRN_MANDANTS_PATH.
     */
    final static public int XTRN_MANDANTS_ID = 6;
    final static private String XTRN_MANDANTS_PATH = XTRN_MANDANTS_SEGMENT; //Path for the whole XTRN_MANDANTS segment
    final static private String XTRN_MANDANTS_ID_PATH = XTRN_MANDANTS_PATH + "/%s";      //%s id-wert

    //Segment weekprofiles:
    final static public int WEEKPROFILES = 10;
    /**
     * Codes 10–16 cover the week-profile list and single profile, the time areas below one
     * profile, and the two xtrn lists. Code 15 is not assigned in this class.
     */
    final static public int WEEKPROFILES_ID = 11;
    final static public int WP_TIMEAREAS = 12;
    final static public int WP_TIMEAREAS_ID = 13;
    final static public int XTRN_WPTAS = 14;
    final static public int XTRN_NOTIFIK_WPTAS = 16;

    final static private String WP_SEGMENT = "weekprofile";
    /**
     * The plural form is the collection segment under a mandant. It is also the payload segment of
     * AR_TRANSFERS_WPS_PATH, so a change here moves both templates.
     */
    final static private String WPS_SEGMENT = "weekprofiles";//path for the whole Segment
    /**
     * Week profiles hang below one mandant: mandant 3 gives "mandants/3/weekprofiles".
     */
    final static private String WP_PATH = MANDANTS_PATH + "/%s/" + WPS_SEGMENT; //%s Wert für mandant_id addiert mit template
    final static private String WP_ID_PATH = WP_PATH + "/%s";                   //%s Wert für id addiert mit template
    final static private String WPTA_SEGMENT = "wp_timeareas";                  //Path for the whole WPTA segment
    /**
     * Time areas sit one level deeper, under a single week profile. The template needs the mandant
     * id and then the week-profile id before the segment name, e.g. 3 and 8 give
     * "mandants/3/weekprofiles/8/wp_timeareas".
     */
    final static private String WPTA_PATH = WP_PATH + "/%s/" + WPTA_SEGMENT;           //%s Wert für wp_id addiert mit template
    /**
     * Three slots in order: mandant, week profile, time area. 3, 8 and 5 give
     * "mandants/3/weekprofiles/8/wp_timeareas/5".
     */
    final static private String WPTA_ID_PATH = WP_PATH + "/%s/" + WPTA_SEGMENT + "/%s";//%s Wert für wp_id, %s Wert für wpta_id addiert mit template
    /**
     * Rooted at xtrn_mandants rather than mandants, with a single mandant slot: 3 gives
     * "xtrn_mandants/3/xtrn_wptas".
     */
    final static private String XTRN_WPTAS_PATH = XTRN_MANDANTS_PATH + "/%s/" + "xtrn_wptas"; //%s Wert für mandant_id addiert mit template
    final static private String XTRN_NOTIFIK_WPTAS_PATH = XTRN_MANDANTS_PATH + "/%s/" + "xtrn_notifik_wpta";//%s Wert für mandant_id addiert mit template
    final static private String XTRN_WPTAS_SEGMENT = "xtrn_wptas";                                        //Path for the whole xtrn_wptas segment
    final static private String XTRN_NOTIFIK_WPTAS_SEGMENT = "xtrn_notifik_wpta";                         //Path for the whole xtrn_notifik_wpta segment

    //Segment day_profiles + dp_days:
    final static public int DAYPROFILES = 20;
    /**
     * Day profiles follow the week-profile layout. 20/21 are the list and one profile, 25/26 the
     * days below one profile, and 27 the xtrn list.
     */
    final static public int DAYPROFILES_ID = 21;
    final static public int DP_DAYS = 25;
    final static public int DP_DAYS_ID = 26;
    final static public int XTRN_DPDAYS = 27;

    final static private String DP_SEGMENT = "dayprofile";
    final static private String DPS_SEGMENT = "dayprofiles";                    //Path for the whole DAYPROFILE segment
    final static private String DP_PATH = MANDANTS_PATH + "/%s/" + DPS_SEGMENT; //%s Wert für mandant_id addiert mit template
    final static private String DP_ID_PATH = DP_PATH + "/%s";                   //%s Wert für id addiert mit template
    final static private String DP_DAYS_SEGMENT = "dp_days";
    final static private String DP_DAYS_PATH = DP_PATH + "/%s/" + DP_DAYS_SEGMENT; //%s Wert für dp_id addiert mit template
    /**
     * The day-profile id fills the second slot. Mandant 3, day profile 4 and day 9 give
     * "mandants/3/dayprofiles/4/dp_days/9".
     */
    final static private String DP_DAYS_ID_PATH = DP_PATH + "/%s/" + DP_DAYS_SEGMENT + "/%s";//%s Wert für dp_id, %s Wert für dp_days-id addiert mit template
    final static private String XTRN_DPDAYS_SEGMENT = "xtrn_dp_days";
    /**
     * One slot, rooted at xtrn_mandants: 3 gives "xtrn_mandants/3/xtrn_dp_days".
     */
    final static private String XTRN_DPDAYS_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_DPDAYS_SEGMENT; //%s Wert für mandant_id addiert mit template

    //Segment locks:
    final static public int LOCKS = 30;
    /**
     * Lock codes: 30/31 for the list and one lock under a mandant, 35/36 for the same pair under
     * xtrn_mandants with the xtrn_locks segment.
     */
    final static public int LOCKS_ID = 31;
    final static public int XTRN_LOCKS = 35;
    final static public int XTRN_LOCKS_ID = 36;
    final static private String LOCKS_SEGMENT = "locks";
    final static private String XTRN_LOCKS_SEGMENT = "xtrn_locks";

    final static private String LOCKS_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT;         //%s Wert für mandant_id addiert mit template
    /**
     * "mandants/{m}/locks/{lock}" is also the prefix of the hw_info_request, licenses_readed_on,
     * permissions, ar_transfers and data_time templates below. Those add segments after the lock
     * id, and the matcher tells them apart by segment count and trailing literals.
     */
    final static private String LOCKS_ID_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s";
    final static private String XTRN_LOCKS_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_LOCKS_SEGMENT;//%s Wert für mandant_id addiert mit template
    final static private String XTRN_LOCKS_ID_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_LOCKS_SEGMENT + "/%s";

    //Segment device_info:
    final static public int DEVICE_INFO = 38;
    final static private String DEVICE_INFO_SEGMENT = "device_info";
    /**
     * One slot: mandant 3 gives "mandants/3/device_info".
     */
    final static private String DEVICE_INFO_PATH = MANDANTS_PATH + "/%s/" + DEVICE_INFO_SEGMENT; //%s Wert für mandant_id addiert mit template

    //Segment hw_info_request:
    final static public int LOCK_HW_INFO_REQUEST = 190;
    final static private String HW_INFO_REQUEST_SEGMENT = "hw_info_request";
    /**
     * First of three chained templates. A hardware-info request hangs under a lock, hw_info under
     * a request id, and cpu_info under a hw_info id. Only the mandant id is shared across the
     * chain; mandant 3 and lock 7 give "mandants/3/locks/7/hw_info_request".
     */
    final static private String LOCK_HW_INFO_REQUEST_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT +"/%s"+ "/" + HW_INFO_REQUEST_SEGMENT; //%s Wert für mandant_id, lock_id
    final static public int LOCK_HW_INFO = 191;
    final static private String HW_INFO_SEGMENT = "hw_info";
    /**
     * The path restarts after the mandant at hw_info_request, with no lock segment. It needs only
     * the mandant and the request id, e.g. "mandants/3/hw_info_request/12/hw_info".
     */
    final static private String LOCK_HW_INFO_PATH = MANDANTS_PATH + "/%s/" + HW_INFO_REQUEST_SEGMENT + "/%s" + "/" + HW_INFO_SEGMENT; //%s Wert für mandant_id, hw_info_request_id
    final static public int LOCK_CPU_INFO = 192;
    final static private String CPU_INFO_SEGMENT = "cpu_info";
    /**
     * Same shape one level on, keyed by a hw_info id: 3 and 20 give
     * "mandants/3/hw_info/20/cpu_info".
     */
    final static private String LOCK_CPU_INFO_PATH = MANDANTS_PATH + "/%s/" + HW_INFO_SEGMENT + "/%s" + "/" + CPU_INFO_SEGMENT; //%s Wert für mandant_id, hw_info_id

    //Segment licenses:
    final static public int LOCKS_LICENSES = 181;
    final static private String LICENSES_SEGMENT = "licenses";
    /**
     * The licenses list sits directly under the mandant; no lock id appears in either licenses
     * template. Mandant 3 gives "mandants/3/licenses".
     */
    final static private String LOCKS_LICENSES_PATH = MANDANTS_PATH + "/%s/" + LICENSES_SEGMENT; //%s Wert für mandant_id
    final static public int LOCKS_LICENSES_ID = 182;
    /**
     * Two slots, mandant then license id: "mandants/3/licenses/5".
     */
    final static private String LOCKS_LICENSES_ID_PATH = MANDANTS_PATH + "/%s/" + LICENSES_SEGMENT + "/%s"; //%s Wert für mandant_id, Wert für license_id

    //Segment licenses_readed_on:
    final static public int LOCKS_LICENSES_READED_ON = 180;
    final static private String LICENSES_READED_ON_SEGMENT = "licenses_readed_on";
    /**
     * Unlike the licenses list, this template is per lock: mandant 3 and lock 7 give
     * "mandants/3/locks/7/licenses_readed_on".
     */
    final static private String LOCKS_LICENSES_READED_ON_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + LICENSES_READED_ON_SEGMENT; //%s Wert für mandant_id, Wert für lock_id

    //Segment xtrn_permissions:
    final static public int XTRN_PERMISSIONS = 65;         //Segment_Name: xtrn_permissions
    final static private String XTRN_PERMISSIONS_SEGMENT = "xtrn_permissions";
    /**
     * One slot, rooted at xtrn_mandants: 3 gives "xtrn_mandants/3/xtrn_permissions".
     */
    final static private String XTRN_PERMISSIONS_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_PERMISSIONS_SEGMENT; //%s Wert für mandant_id addiert mit template

    //Segment user, permission
    final static public int USERS = 50;
    /**
     * Codes 50–59 cover users. 50/51 are the list and one user, and 52–58 each map to one
     * sub-resource under a single user. 59 is the history list, which hangs under the mandant
     * rather than a user.
     */
    final static public int USERS_ID = 51;
    final static private String USERS_SEGMENT = "users";
    final static private String USERS_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT; //%s Wert für mandant_id addiert mit template
    final static private String USERS_ID_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"; //%s Wert für mandant_id, user_id addiert mit template

    final static public int USERS_MIFARE = 52;
    final static public int USERS_PHABLET = 53;
    final static public int USERS_CODE = 54;
    final static public int USERS_SMARTCODE = 55;
    final static public int USERS_WP = 56;
    final static public int USERS_NOTIFIC_WP = 57;
    final static public int USERS_DP = 58;
    final static public int USERS_HISTORY = 59;

    final static private String NOTIFIC_WP_SEGMENT = "notific_wp";
    /**
     * Each per-user template has two slots, mandant then user, and ends in a fixed literal written
     * inline. For example, mandant 3 and user 11 give "mandants/3/users/11/mifare".
     */
    final static private String USERS_MIFARE_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/mifare"; //%s Wert für mandant_id, Wert für user_id
    final static private String USERS_PHABLET_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/phablet"; //%s Wert für mandant_id, Wert für user_id
    final static private String USERS_CODE_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/code"; //%s Wert für mandant_id, Wert für setzende user_id
    final static private String USERS_SMARTCODE_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/smartcode"; //%s Wert für mandant_id, Wert für setzende user_id
    /**
     * The endings "weekprofile" here and "dayprofile" two lines down are singular, unlike the
     * plural collection segments "weekprofiles" and "dayprofiles" under the mandant.
     */
    final static private String USERS_WP_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/weekprofile"; //%s Wert für mandant_id, Wert für setzende user_id
    final static private String USERS_NOTIFIC_WP_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/notific_wp"; //%s Wert für mandant_id, Wert für setzende user_id
    final static private String USERS_DP_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s"+ "/dayprofile"; //%s Wert für mandant_id, Wert für setzende user_id
    final static private String USERS_HISTORY_SEGMENT = "users_history";
    /**
     * One slot only, with no user id: 3 gives "mandants/3/users_history".
     */
    final static private String USERS_HISTORY_PATH = MANDANTS_PATH + "/%s/" + USERS_HISTORY_SEGMENT; //%s Wert für mandant_id addiert mit template

    /**
     * The same permission relation is seen from two sides: per user under
     * "users/{user}/permissions" and per lock under "locks/{lock}/permissions". Both templates end
     * in PERMISSIONS_SEGMENT.
     */
    final static public int USER_LOCKS_PERMISSIONS = 60;//Permissions per User
    final static public int LOCK_USERS_PERMISSIONS = 61;//Permissions per Lock

    final static private String PERMISSIONS_SEGMENT = "permissions";
    final static private String USER_LOCKS_PERMISSIONS_PATH = MANDANTS_PATH + "/%s/" + USERS_SEGMENT + "/%s" + "/" + PERMISSIONS_SEGMENT; //%s Wert für mandant_id, Wert für setzende user_id
    final static private String LOCK_USERS_PERMISSIONS_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT  + "/%s" + "/" + PERMISSIONS_SEGMENT; //%s Wert für mandant_id, Wert für setzende lock_id

    //Segment codes <-> user
    final static public int CODES = 40;                 //Segment_Name: codes (path mit mandant, ohne Sub-Verzeichnis)
    /**
     * CODE_SEGMENT serves as the per-mandant code list segment and as the payload segment of
     * AR_TRANSFERS_CODES_PATH and AR_TRANSFERS_CODES_LOG_PATH. Renaming it moves all three
     * templates.
     */
    final static private String CODE_SEGMENT = "code";//path for the whole Segment
    final static private String CODES_PATH = MANDANTS_PATH + "/%s/" + CODE_SEGMENT;  //%s mandant_id

    final static public int SMARTCODES = 44;                 //Segment_Name: smartcodes (path mit mandant, ohne Sub-Verzeichnis)
    /**
     * Also used by AR_TRANSFERS_SMARTCODES_PATH and AR_TRANSFERS_SMARTCODES_LOG_PATH, so this name
     * appears in three templates.
     */
    final static private String SMARTCODE_SEGMENT = "smartcode";//path for the whole Segment
    final static private String SMARTCODES_PATH = MANDANTS_PATH + "/%s/" + SMARTCODE_SEGMENT;  //%s mandant_id

    final static public int XTRN_SMARTCODES = 46;                 //Segment_Name: xtrn_smartcodes (path mit mandant und lock)
    final static private String XTRN_SMARTCODES_SEGMENT = "xtrn_smartcodes";//path for the whole Segment
    /**
     * Two slots, mandant then lock. 3 and 7 give "xtrn_mandants/3/xtrn_locks/7/xtrn_smartcodes",
     * one segment longer than XTRN_LOCKS_ID_PATH.
     */
    final static private String XTRN_SMARTCODES_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_LOCKS_SEGMENT  + "/%s" + "/" + XTRN_SMARTCODES_SEGMENT;  //%s mandant_id, Wert für setzende lock_id

    //Segment mifares <-> user
    final static public int MIFARES = 41;               //Segment_Name: mifares (path mit mandant, ohne Sub-Verzeichnis)
    /**
     * Also used by AR_TRANSFERS_MIFARES_PATH and AR_TRANSFERS_MIFARES_LOG_PATH, where it ends the
     * per-transfer and per-log templates.
     */
    final static private String MIFARE_SEGMENT = "mifare";//path for the whole Segment
    final static private String MIFARES_PATH = MANDANTS_PATH + "/%s/" + MIFARE_SEGMENT; //%s Wert für mandant_id addiert mit template

    final static public int XTRN_MIFARES = 47;                 //Segment_Name: xtrn_mifares (path mit mandant und lock)
    final static private String XTRN_MIFARES_SEGMENT = "xtrn_mifares";//path for the whole Segment
    /**
     * Same shape as the xtrn smartcodes template: 3 and 7 give
     * "xtrn_mandants/3/xtrn_locks/7/xtrn_mifares".
     */
    final static private String XTRN_MIFARES_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_LOCKS_SEGMENT  + "/%s" + "/" + XTRN_MIFARES_SEGMENT;  //%s mandant_id, Wert für setzende lock_id

    final static public int XTRN_PHABLETS = 45;                 //Segment_Name: xtrn_phablets (path mit mandant und lock)
    final static private String XTRN_PHABLETS_SEGMENT = "xtrn_phablets";//path for the whole Segment
    /**
     * Same shape again, ending in xtrn_phablets.
     */
    final static private String XTRN_PHABLETS_PATH = XTRN_MANDANTS_PATH + "/%s/" + XTRN_LOCKS_SEGMENT  + "/%s" + "/" + XTRN_PHABLETS_SEGMENT;  //%s mandant_id, Wert für setzende lock_id

    //Segment phablets-<>user
    final static public int PHABLETS = 42;              //Segment_Name: phablets (path mit mandant, ohne Sub-Verzeichnis)
    /**
     * Used by the phablet list, the QR template and both phablet transfer templates, so it appears
     * in four paths.
     */
    final static private String PHABLET_SEGMENT = "phablet";
    final static private String PHABLETS_PATH = MANDANTS_PATH + "/%s/" + PHABLET_SEGMENT; //%s Wert für mandant_id addiert mit template

    final static public int QR_CD_PHABLETS = 43;                 //Segment_Name: qr_cd_phablet (path mit mandant und phablet)
    final static private String QR_CD_PHABLET_SEGMENT = "qr_cd_phablet";//path for the whole Segment
    /**
     * Two slots, mandant then phablet id. 3 and 4 give "mandants/3/phablet/4/qr_cd_phablet"; the
     * phablet slot is registered with '#'.
     */
    final static private String QR_CD_PHABLETS_PATH = MANDANTS_PATH + "/%s/" + PHABLET_SEGMENT  + "/%s" + "/" + QR_CD_PHABLET_SEGMENT;  //%s mandant_id, phablet_id


    //Segment transfer:
    final static public int AR_TRANSFERS2 = 72;
    final static private String AR_TRANSFERS_SEGMENT = "ar_transfers";
    /**
     * The transfer list hangs under one lock: 3 and 7 give "mandants/3/locks/7/ar_transfers". Most
     * other ar_transfers templates instead start "mandants/{m}/ar_transfers/{transfer}" and
     * address one transfer by id without a lock.
     */
    final static private String AR_TRANSFERS_PATH2 = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + AR_TRANSFERS_SEGMENT; //%s mandant_id, lock_id

    final static private String MIFARE_STATE_SEGMENT = "mifare_state";
    final static private String MIFARE_RECIVED_INFO_SEGMENT = "mifare_recived_info";
    /**
     * data_time is a literal marker segment in the *_LOG templates. The value after it fills a
     * numeric slot.
     */
    final static private String DATA_TIME_SEGMENT = "data_time";

    /**
     * ar_transfer_mifares is a top segment under the mandant, separate from ar_transfers. Its id
     * slot takes a mifare transfer entry id.
     */
    final static private String AR_TRANSFER_MIFARES_SEGMENT = "ar_transfer_mifares";

    /**
     * Each of mifare, phablet, smartcode and code gets a block of six codes. Payload, state and
     * received info sit under "ar_transfers/{transfer}"; user and transfer lookups sit under the
     * medium's own ar_transfer_* segment; a log lookup sits under "locks/{lock}/data_time/{time}".
     * Mifare uses 73–78.
     */
    final static public int AR_TRANSFERS_MIFARE = 73;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_MIFARES_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + MIFARE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_MIFARE_STATE = 74;
    final static private String AR_TRANSFERS_MIFARES_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + MIFARE_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_MIFARE_RECIVED_INFO = 75;
    final static private String AR_TRANSFERS_MIFARES_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + MIFARE_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    final static public int AR_TRANSFERS_MIFARE_USER = 76;          //user associated to the given mifare-ar-transfer entry
    /**
     * The entry id fills the second slot, not a transfer id. Mandant 3 and entry 15 give
     * "mandants/3/ar_transfer_mifares/15/users".
     */
    final static private String AR_TRANSFERS_MIFARES_USER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_MIFARES_SEGMENT + "/%s"+ "/users"; //%s Wert für mandant_id, Wert für mifare_ar_transfer_id
    final static public int AR_TRANSFERS_MIFARE_TRANSFER = 77;          //transfer associated to the given mifare-ar-transfer entry
    final static private String AR_TRANSFERS_MIFARES_TRANSFER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_MIFARES_SEGMENT + "/%s"+ "/ar_transfers"; //%s Wert für mandant_id, Wert für mifare_ar_transfer_id
    final static public int AR_TRANSFERS_MIFARE_LOG = 78;          //mifare-ar-transfer associated with the given lock_random_id and data_time
    /**
     * Three slots: mandant, the lock slot, then a numeric time. 3, 7 and 42 give
     * "mandants/3/locks/7/data_time/42/mifare". The time slot is registered with '#', so it must
     * be all digits.
     */
    final static private String AR_TRANSFERS_MIFARES_LOG_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + DATA_TIME_SEGMENT + "/%s"+ "/" + MIFARE_SEGMENT; //%s mandant_id, lock_id, data_time

    final static private String PHABLET_STATE_SEGMENT = "phablet_state";
    final static private String PHABLET_RECIVED_INFO_SEGMENT = "phablet_recived_info";

    final static private String AR_TRANSFER_PHABLETS_SEGMENT = "ar_transfer_phablets";

    /**
     * Codes 80–85 repeat the mifare block for phablets, with the phablet, phablet_state and
     * phablet_recived_info segments.
     */
    final static public int AR_TRANSFERS_PHABLET = 80;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_PHABLETS_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + PHABLET_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_PHABLET_STATE = 81;
    final static private String AR_TRANSFERS_PHABLETS_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + PHABLET_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_PHABLET_RECIVED_INFO = 82;
    final static private String AR_TRANSFERS_PHABLETS_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + PHABLET_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_PHABLET_USER = 83;          //user associated to the given phablet-ar-transfer entry
    /**
     * Keyed by a phablet transfer entry id: "mandants/3/ar_transfer_phablets/15/users".
     */
    final static private String AR_TRANSFERS_PHABLETS_USER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_PHABLETS_SEGMENT + "/%s"+ "/users";     //%s Wert für mandant_id, Wert für phablet_ar_transfer_id
    final static public int AR_TRANSFERS_PHABLET_TRANSFER = 84;          //transfer associated to the given phablet-ar-transfer entry
    final static private String AR_TRANSFERS_PHABLETS_TRANSFER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_PHABLETS_SEGMENT + "/%s"+ "/ar_transfers"; //%s Wert für mandant_id, Wert für phablet_ar_transfer_id
    final static public int AR_TRANSFERS_PHABLET_LOG = 85;          //phablet-ar-transfer associated with the given lock_random_id and data_time
    /**
     * Same three-slot log shape as the mifare log, ending in "phablet".
     */
    final static private String AR_TRANSFERS_PHABLETS_LOG_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + DATA_TIME_SEGMENT + "/%s"+ "/" + PHABLET_SEGMENT; //%s mandant_id, lock_id, data_time

    final static private String SMARTCODE_STATE_SEGMENT = "smartcode_state";
    final static private String SMARTCODE_RECIVED_INFO_SEGMENT = "smartcode_recived_info";

    final static private String AR_TRANSFER_SMARTCODES_SEGMENT = "ar_transfer_smartcodes";

    /**
     * Codes 90–95 repeat the block for smartcodes. The payload segment is "smartcode", shared with
     * the per-mandant smartcode list.
     */
    final static public int AR_TRANSFERS_SMARTCODE = 90;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_SMARTCODES_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + SMARTCODE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_SMARTCODE_STATE = 91;
    final static private String AR_TRANSFERS_SMARTCODES_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + SMARTCODE_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_SMARTCODE_RECIVED_INFO = 92;
    final static private String AR_TRANSFERS_SMARTCODES_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + SMARTCODE_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    final static public int AR_TRANSFERS_SMARTCODE_USER = 93;          //user associated to the given smrtcd-ar-transfer entry
    final static private String AR_TRANSFERS_SMARTCODES_USER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_SMARTCODES_SEGMENT + "/%s"+ "/users"; //%s Wert für mandant_id, Wert für smartcode_ar_transfer_id
    final static public int AR_TRANSFERS_SMARTCODE_TRANSFER = 94;          //transfer associated to the given smrtcd-ar-transfer entry
    final static private String AR_TRANSFERS_SMARTCODES_TRANSFER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_SMARTCODES_SEGMENT + "/%s"+ "/ar_transfers"; //%s Wert für mandant_id, Wert für smartcode_ar_transfer_id
    final static public int AR_TRANSFERS_SMARTCODES_LOG = 95;          //smartcode-ar-transfer associated with the given lock_random_id and data_time
    /**
     * Log shape ending in "smartcode": 3, 7 and 42 give
     * "mandants/3/locks/7/data_time/42/smartcode".
     */
    final static private String AR_TRANSFERS_SMARTCODES_LOG_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + DATA_TIME_SEGMENT + "/%s"+ "/" + SMARTCODE_SEGMENT; //%s mandant_id, lock_id, data_time

    final static private String CODE_STATE_SEGMENT = "code_state";
    final static private String CODE_RECIVED_INFO_SEGMENT = "code_recived_info";

    final static private String AR_TRANSFER_CODES_SEGMENT = "ar_transfer_codes";

    /**
     * Codes 100–105 repeat the block for codes. The payload segment is "code", shared with the
     * per-mandant code list.
     */
    final static public int AR_TRANSFERS_CODE = 100;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_CODES_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + CODE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_CODE_STATE = 101;
    final static private String AR_TRANSFERS_CODES_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + CODE_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_CODE_RECIVED_INFO = 102;
    final static private String AR_TRANSFERS_CODES_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + CODE_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    final static public int AR_TRANSFERS_CODE_USER = 103;          //user associated to the given code-ar-transfer entry
    final static private String AR_TRANSFERS_CODES_USER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_CODES_SEGMENT + "/%s"+ "/users"; //%s Wert für mandant_id, Wert für code_ar_transfer_id
    final static public int AR_TRANSFERS_CODE_TRANSFER = 104;          //transfer associated to the given code-ar-transfer entry
    final static private String AR_TRANSFERS_CODES_TRANSFER_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFER_CODES_SEGMENT + "/%s"+ "/ar_transfers"; //%s Wert für mandant_id, Wert für code_ar_transfer_id
    final static public int AR_TRANSFERS_CODE_LOG = 105;          //code-ar-transfer associated with the given lock_random_id and data_time
    /**
     * Log shape ending in "code".
     */
    final static private String AR_TRANSFERS_CODES_LOG_PATH = MANDANTS_PATH + "/%s/" + LOCKS_SEGMENT + "/%s" + "/" + DATA_TIME_SEGMENT + "/%s"+ "/" + CODE_SEGMENT; //%s mandant_id, lock_id, data_time

    final static private String WPS_STATE_SEGMENT = "wps_state";
    final static private String WPS_RECIVED_INFO_SEGMENT = "wps_recived_info";

    /**
     * Week-profile transfers have only the payload, state and received-info triple (110–112), with
     * no user, entry or log templates. The payload segment is "weekprofiles".
     */
    final static public int AR_TRANSFERS_WPS = 110;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_WPS_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + WPS_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_WPS_STATE = 111;
    final static private String AR_TRANSFERS_WPS_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + WPS_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_WPS_RECIVED_INFO = 112;
    final static private String AR_TRANSFERS_WPS_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + WPS_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    final static public int AR_TRANSFERS_WPTAS = 120;              //Segment-Name: wp_timeareas (path mit mandant und transfer-id)
    /**
     * Reuses the time-area segment under a transfer: 3 and 9 give
     * "mandants/3/ar_transfers/9/wp_timeareas".
     */
    final static private String AR_TRANSFERS_WPTAS_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + WPTA_SEGMENT; //%s mandant_id; %s transfer_id

    final static private String DPS_STATE_SEGMENT = "dps_state";
    final static private String DPS_RECIVED_INFO_SEGMENT = "dps_recived_info";

    /**
     * Day-profile transfers form a triple (130–132) like week profiles, with payload segment
     * "dayprofiles".
     */
    final static public int AR_TRANSFERS_DPS = 130;              //path mit mandant und transfer-id
    final static private String AR_TRANSFERS_DPS_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + DPS_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_DPS_STATE = 131;
    final static private String AR_TRANSFERS_DPS_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + DPS_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int AR_TRANSFERS_DPS_RECIVED_INFO = 132;
    final static private String AR_TRANSFERS_DPS_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + DPS_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    final static public int AR_TRANSFERS_DP_DAYS = 140;              //Segment-Name: dp_days (path mit mandant und transfer-id)
    /**
     * Reuses dp_days under a transfer: "mandants/3/ar_transfers/9/dp_days".
     */
    final static private String AR_TRANSFERS_DP_DAYS_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + DP_DAYS_SEGMENT; //%s mandant_id, transfer_id

    /**
     * 150–152 form a triple like the profile ones. The segment names carry the "_segment" suffix
     * literally, so the Uri reads "mandants/3/ar_transfers/9/l1_conf_segment".
     */
    final static public int L1_CONFIG = 150;                      //Segment-Name: l1_conf_segment
    final static private String L1_CONF_SEGMENT = "l1_conf_segment";
    final static private String AR_TRANSFERS_L1_CONF_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L1_CONF_SEGMENT; //%s mandant_id, transfer_id
    final static public int L1_CONFIG_STATE = 151;          //Segment-Name: l1_conf_state_segment
    final static private String L1_CONF_STATE_SEGMENT = "l1_conf_state_segment";
    final static private String AR_TRANSFERS_L1_CONF_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L1_CONF_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int L1_CONFIG_RECIVED_INFO = 152;           //Segment-Name: l1_conf_recived_info_segment
    final static private String L1_CONF_RECIVED_INFO_SEGMENT = "l1_conf_recived_info_segment";
    final static private String AR_TRANSFERS_L1_CONF_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L1_CONF_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    /**
     * 160–162 mirror the l1 triple with l2 names.
     */
    final static public int L2_CONFIG = 160;                      //Segment-Name: l2_conf_segment
    final static private String L2_CONF_SEGMENT = "l2_conf_segment";
    final static private String AR_TRANSFERS_L2_CONF_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L2_CONF_SEGMENT; //%s mandant_id, transfer_id
    final static public int L2_CONFIG_STATE = 161;          //Segment-Name: l2_conf_state_segment
    final static private String L2_CONF_STATE_SEGMENT = "l2_conf_state_segment";
    final static private String AR_TRANSFERS_L2_CONF_STATE_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L2_CONF_STATE_SEGMENT; //%s mandant_id, transfer_id
    final static public int L2_CONFIG_RECIVED_INFO = 162;           //Segment-Name: l2_conf_recived_info_segment
    final static private String L2_CONF_RECIVED_INFO_SEGMENT = "l2_conf_recived_info_segment";
    final static private String AR_TRANSFERS_L2_CONF_RECIVED_INFO_PATH = MANDANTS_PATH + "/%s/" + AR_TRANSFERS_SEGMENT + "/%s" + "/" + L2_CONF_RECIVED_INFO_SEGMENT; //%s mandant_id, transfer_id

    /**
     * 170 is the mifare_config collection under a mandant; 171 is one entry in it by text key.
     */
    final static public int MIFARE_CONFIG = 170;                     //Segment-Name: mifare_config
    final static private String MIFARE_CONFIG_SEGMENT = "mifare_config";
    final static private String MIFARE_CONFIG_PATH = MANDANTS_PATH + "/%s/" + MIFARE_CONFIG_SEGMENT; //%s mandant_id
    final static public int MIFARE_CONFIG_KEY = 171;              //Segment-Name: mifare_config
    /**
     * Appends a text slot to MIFARE_CONFIG_PATH. Like MANDANT_DATA_KEY_PATH it is registered with
     * '*', so keys need not be numeric: 3 and "k1" give "mandants/3/mifare_config/k1".
     */
    final static private String MIFARE_CONFIG_KEY_PATH = MIFARE_CONFIG_PATH + "/%s"; //%s mandant_id, mifare_config_key-wert

    /**
     * The constructor argument is the code for the root Uri, so a path-less Uri returns NO_MATCH
     * like any unregistered path. The matcher is filled in the static block, which the class
     * initializer runs once before code elsewhere can reach this field.
     */
    final static public UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each addURI fills a template's slots with '#' (digits only) or '*' (any text in one
        // segment) and attaches the code that match returns. This first one has no slot: "db_data"
        // returns DB_DATA.
        sURIMatcher.addURI(AUTHORITY, DB_DATA_PATH, DB_DATA);
        sURIMatcher.addURI(AUTHORITY, String.format(DB_DATA_KEY_PATH, "*"), DB_DATA_KEY);
        sURIMatcher.addURI(AUTHORITY, DB_BACKUP_CREATE_PATH, BACKUP_CREATE);    //Backup Create Segement UriMatcher
        sURIMatcher.addURI(AUTHORITY, DB_BACKUP_LOAD_PATH, BACKUP_LOAD);        //Backup Load Segement UriMatcher

        //Segment Mandants:
        sURIMatcher.addURI(AUTHORITY, MANDANTS_PATH, MANDANTS);
        // "mandants/7" returns MANDANTS_ID. "mandants/abc" and "mandants/-7" return NO_MATCH,
        // because '#' accepts digits only. Patterns share tree nodes for common prefixes, and
        // within a node children are tested in the order they were added, first fit winning.
        sURIMatcher.addURI(AUTHORITY, String.format(MANDANTS_ID_PATH, "#"), MANDANTS_ID);
        sURIMatcher.addURI(AUTHORITY, String.format(MANDANT_DATA_PATH, "#"), MANDANT_DATA);
        // Numeric mandant, text key: "mandants/7/mandants_data/k1" returns MANDANT_DATA_KEY.
        sURIMatcher.addURI(AUTHORITY, String.format(MANDANT_DATA_KEY_PATH, "#", "*"), MANDANT_DATA_KEY);

        //Segment xtrn_Mandants:
        sURIMatcher.addURI(AUTHORITY, XTRN_MANDANTS_PATH, XTRN_MANDANTS);
        // "xtrn_mandants/3" returns XTRN_MANDANTS_ID; a bare "xtrn_mandants" returns XTRN_MANDANTS
        // from the line above.
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_MANDANTS_ID_PATH, "#"), XTRN_MANDANTS_ID);

        //Segment Weekprofiles:
        sURIMatcher.addURI(AUTHORITY, String.format(WP_PATH, "#"), WEEKPROFILES);
        // "mandants/3/weekprofiles/8" returns WEEKPROFILES_ID. Adding "/wp_timeareas" gives
        // WP_TIMEAREAS and a further "/5" gives WP_TIMEAREAS_ID, told apart by segment count and
        // literal.
        sURIMatcher.addURI(AUTHORITY, String.format(WP_ID_PATH, "#", "#"), WEEKPROFILES_ID);
        sURIMatcher.addURI(AUTHORITY, String.format(WPTA_PATH, "#", "#"), WP_TIMEAREAS);
        sURIMatcher.addURI(AUTHORITY, String.format(WPTA_ID_PATH, "#", "#", "#"), WP_TIMEAREAS_ID);
        // One '#' each for this and the next pattern, both under xtrn_mandants.
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_WPTAS_PATH, "#"), XTRN_WPTAS);
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_NOTIFIK_WPTAS_PATH, "#"), XTRN_NOTIFIK_WPTAS);


        //Segment dayprofiles:
        sURIMatcher.addURI(AUTHORITY, String.format(DP_PATH, "#"), DAYPROFILES);
        // Same split as the week profiles: one id gives DAYPROFILES_ID, and "/dp_days" with an
        // optional day id gives DP_DAYS or DP_DAYS_ID.
        sURIMatcher.addURI(AUTHORITY, String.format(DP_ID_PATH, "#", "#"), DAYPROFILES_ID);
        sURIMatcher.addURI(AUTHORITY, String.format(DP_DAYS_PATH, "#", "#"), DP_DAYS);
        sURIMatcher.addURI(AUTHORITY, String.format(DP_DAYS_ID_PATH, "#", "#", "#"), DP_DAYS_ID);
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_DPDAYS_PATH, "#"), XTRN_DPDAYS);


        //Segment locks:
        sURIMatcher.addURI(AUTHORITY, String.format(LOCKS_PATH, "#"), LOCKS);
        // "mandants/3/locks/7" returns LOCKS_ID. Longer paths with the same prefix are registered
        // further down with their own codes.
        sURIMatcher.addURI(AUTHORITY, String.format(LOCKS_ID_PATH, "#", "#"), LOCKS_ID);
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_LOCKS_PATH, "#"), XTRN_LOCKS);
        // The xtrn pair differs from the line above only by its top and lock segment names.
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_LOCKS_ID_PATH, "#", "#"), XTRN_LOCKS_ID);

        //Segment device_info:
        sURIMatcher.addURI(AUTHORITY, String.format(DEVICE_INFO_PATH, "#"), DEVICE_INFO);

        //Segment hw_info_request, hw_info, cpu_info:
        sURIMatcher.addURI(AUTHORITY, String.format(LOCK_HW_INFO_REQUEST_PATH, "#", "#"), LOCK_HW_INFO_REQUEST);
        // Two '#' slots each: mandant and request id here, mandant and hw_info id on the next
        // line. Neither pattern has a lock segment.
        sURIMatcher.addURI(AUTHORITY, String.format(LOCK_HW_INFO_PATH, "#", "#"), LOCK_HW_INFO);
        sURIMatcher.addURI(AUTHORITY, String.format(LOCK_CPU_INFO_PATH, "#", "#"), LOCK_CPU_INFO);


        //Segment licenses_readed_on:
        sURIMatcher.addURI(AUTHORITY, String.format(LOCKS_LICENSES_READED_ON_PATH, "#", "#"), LOCKS_LICENSES_READED_ON);
        //Segment licenses:
        sURIMatcher.addURI(AUTHORITY, String.format(LOCKS_LICENSES_PATH, "#"), LOCKS_LICENSES);
        // "mandants/3/licenses/5" returns LOCKS_LICENSES_ID; "mandants/3/licenses" on the line
        // above returns LOCKS_LICENSES.
        sURIMatcher.addURI(AUTHORITY, String.format(LOCKS_LICENSES_ID_PATH, "#", "#"), LOCKS_LICENSES_ID);

        //Permissions:
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_PERMISSIONS_PATH, "#"), XTRN_PERMISSIONS);

        //Permissions for User:
        sURIMatcher.addURI(AUTHORITY, String.format(USER_LOCKS_PERMISSIONS_PATH, "#", "#"), USER_LOCKS_PERMISSIONS);
        //Permissions per Lock
        sURIMatcher.addURI(AUTHORITY, String.format(LOCK_USERS_PERMISSIONS_PATH, "#", "#"), LOCK_USERS_PERMISSIONS);

        //Segment User:
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_PATH, "#"), USERS);
        // "mandants/3/users/11" returns USERS_ID. The patterns that follow extend it by one
        // literal segment each.
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_ID_PATH, "#", "#"), USERS_ID);
        // Each per-user pattern ends in its own literal, so each lands on its own code. A trailing
        // segment not registered, such as "/other", returns NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_MIFARE_PATH, "#", "#"), USERS_MIFARE);
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_PHABLET_PATH, "#", "#"), USERS_PHABLET);
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_CODE_PATH, "#", "#"), USERS_CODE);


        sURIMatcher.addURI(AUTHORITY, String.format(USERS_SMARTCODE_PATH, "#", "#"), USERS_SMARTCODE);

        sURIMatcher.addURI(AUTHORITY, String.format(USERS_WP_PATH, "#", "#"), USERS_WP);
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_NOTIFIC_WP_PATH, "#", "#"), USERS_NOTIFIC_WP);
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_DP_PATH, "#", "#"), USERS_DP);
        // Only one '#': "mandants/3/users_history".
        sURIMatcher.addURI(AUTHORITY, String.format(USERS_HISTORY_PATH, "#"), USERS_HISTORY);
        //Segment for Mifare
        sURIMatcher.addURI(AUTHORITY, String.format(MIFARES_PATH, "#"), MIFARES);

        // Two '#' slots: mandant, then the id under xtrn_locks.
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_MIFARES_PATH, "#", "#"), XTRN_MIFARES);//mandants_id + extern_lock_id
        //Segment for Codes
        sURIMatcher.addURI(AUTHORITY, String.format(CODES_PATH, "#"), CODES);
        // "mandants/3/smartcode" returns SMARTCODES and "mandants/3/code" returns CODES; the
        // literal differs, so neither shadows the other.
        sURIMatcher.addURI(AUTHORITY, String.format(SMARTCODES_PATH, "#"), SMARTCODES);
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_SMARTCODES_PATH, "#", "#"), XTRN_SMARTCODES);//mandants_id + extern_lock_id
        //Segment for Phablet
        sURIMatcher.addURI(AUTHORITY, String.format(PHABLETS_PATH, "#"), PHABLETS);
        sURIMatcher.addURI(AUTHORITY, String.format(XTRN_PHABLETS_PATH, "#", "#"), XTRN_PHABLETS);//mandants_id + extern_lock_id
        // "mandants/3/phablet/4/qr_cd_phablet" returns QR_CD_PHABLETS; a bare "mandants/3/phablet"
        // returns PHABLETS.
        sURIMatcher.addURI(AUTHORITY, String.format(QR_CD_PHABLETS_PATH, "#", "#"), QR_CD_PHABLETS);//mandants_id + phablet_id


        //Segment ar_transfers:
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PATH2, "#", "#"), AR_TRANSFERS2);

        //Segment for ar_transfers_mifare u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_PATH, "#", "#"), AR_TRANSFERS_MIFARE);
        // State and received info differ from the payload pattern above only in the last literal,
        // e.g. "mifare_state" versus "mifare".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_STATE_PATH, "#", "#"), AR_TRANSFERS_MIFARE_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_MIFARE_RECIVED_INFO);
        // Keyed by entry id under ar_transfer_mifares: "mandants/3/ar_transfer_mifares/15/users"
        // returns AR_TRANSFERS_MIFARE_USER.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_USER_PATH, "#", "#"), AR_TRANSFERS_MIFARE_USER);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_TRANSFER_PATH, "#", "#"), AR_TRANSFERS_MIFARE_TRANSFER);

        // Three '#' slots. A time segment that is not all digits makes the whole Uri return
        // NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_MIFARES_LOG_PATH, "#", "#", "#"), AR_TRANSFERS_MIFARE_LOG);

        //Segment for ar_transfers_phablet u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_PATH, "#", "#"), AR_TRANSFERS_PHABLET);
        // Phablet block; same layout as the mifare block, with codes 80–85.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_STATE_PATH, "#", "#"), AR_TRANSFERS_PHABLET_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_PHABLET_RECIVED_INFO);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_USER_PATH, "#", "#"), AR_TRANSFERS_PHABLET_USER);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_TRANSFER_PATH, "#", "#"), AR_TRANSFERS_PHABLET_TRANSFER);

        // Three '#' slots ending in "phablet".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_PHABLETS_LOG_PATH, "#", "#", "#"), AR_TRANSFERS_PHABLET_LOG);

        //Segment for ar_transfers_smartcodes u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_PATH, "#", "#"), AR_TRANSFERS_SMARTCODE);
        // Smartcode block, codes 90–95.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_STATE_PATH, "#", "#"), AR_TRANSFERS_SMARTCODE_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_SMARTCODE_RECIVED_INFO);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_USER_PATH, "#", "#"), AR_TRANSFERS_SMARTCODE_USER);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_TRANSFER_PATH, "#", "#"), AR_TRANSFERS_SMARTCODE_TRANSFER);

        // Three '#' slots ending in "smartcode".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_SMARTCODES_LOG_PATH, "#", "#", "#"), AR_TRANSFERS_SMARTCODES_LOG);

        //Segment for ar_transfers_codes u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_PATH, "#", "#"), AR_TRANSFERS_CODE);
        // Code block, codes 100–105.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_STATE_PATH, "#", "#"), AR_TRANSFERS_CODE_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_CODE_RECIVED_INFO);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_USER_PATH, "#", "#"), AR_TRANSFERS_CODE_USER);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_TRANSFER_PATH, "#", "#"), AR_TRANSFERS_CODE_TRANSFER);

        // Three '#' slots ending in "code".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_CODES_LOG_PATH, "#", "#", "#"), AR_TRANSFERS_CODE_LOG);


        //Segment for ar_transfers_wps u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_WPS_PATH, "#", "#"), AR_TRANSFERS_WPS);
        // Week-profile transfer triple; its payload literal is "weekprofiles".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_WPS_STATE_PATH, "#", "#"), AR_TRANSFERS_WPS_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_WPS_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_WPS_RECIVED_INFO);

        //Segment for ar_transfers_wpta
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_WPTAS_PATH, "#", "#"), AR_TRANSFERS_WPTAS);

        //Segment for ar_transfers_dps u. -_state
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_DPS_PATH, "#", "#"), AR_TRANSFERS_DPS);
        // Day-profile transfer triple; its payload literal is "dayprofiles".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_DPS_STATE_PATH, "#", "#"), AR_TRANSFERS_DPS_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_DPS_RECIVED_INFO_PATH, "#", "#"), AR_TRANSFERS_DPS_RECIVED_INFO);
        //Segment for ar_transfers_dps_days
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_DP_DAYS_PATH, "#", "#"), AR_TRANSFERS_DP_DAYS);

        //Segment for ar_transfers_l1_config u. l2_config (u. -_state)
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L1_CONF_PATH, "#", "#"), L1_CONFIG);
        // Config triples differ only in their last literal: "l1_conf_segment",
        // "l1_conf_state_segment", "l1_conf_recived_info_segment".
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L1_CONF_STATE_PATH, "#", "#"), L1_CONFIG_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L1_CONF_RECIVED_INFO_PATH, "#", "#"), L1_CONFIG_RECIVED_INFO);
        // L2 triple, same layout with l2 literals.
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L2_CONF_PATH, "#", "#"), L2_CONFIG);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L2_CONF_STATE_PATH, "#", "#"), L2_CONFIG_STATE);
        sURIMatcher.addURI(AUTHORITY, String.format(AR_TRANSFERS_L2_CONF_RECIVED_INFO_PATH, "#", "#"), L2_CONFIG_RECIVED_INFO);

        //Segment für mifare_config
        sURIMatcher.addURI(AUTHORITY, String.format(MIFARE_CONFIG_PATH, "#"), MIFARE_CONFIG);
        // Numeric mandant, text key: "mandants/3/mifare_config/k1" returns MIFARE_CONFIG_KEY.
        sURIMatcher.addURI(AUTHORITY, String.format(MIFARE_CONFIG_KEY_PATH, "#", "*"), MIFARE_CONFIG_KEY);

    }

    /**
     * A null or empty name gives the bare segment "db_data" (DB_DATA); any other name gives
     * "db_data/{name}" (DB_DATA_KEY). The name is inserted as encoded path text, so a name
     * containing "/" adds segments and then fits no registered pattern.
     */
    public static Uri getDbDataUri(String name){
        return Uri.withAppendedPath(CONTENT_URI, (name != null && name.length() > 0) ? String.format(DB_DATA_KEY_PATH, name) : DB_DATA_SEGMENT);
    }
    /**
     * Takes no argument; the appended text must equal DB_BACKUP_CREATE_PATH for the Uri to return
     * BACKUP_CREATE.
     */
    public static Uri getBackupCreateUri(){
        return Uri.withAppendedPath(CONTENT_URI, DB_BACKUP_CREATE_SEGMENT);
    }
    /**
     * Same pairing with DB_BACKUP_LOAD_PATH; the result returns BACKUP_LOAD.
     */
    public static Uri getBackupLoadUri(){
        return Uri.withAppendedPath(CONTENT_URI, DB_BACKUP_LOAD_SEGMENT);
    }

    /**
     * Does not throw on a non-positive id. An id of 0 or less returns the list "mandants"
     * (MANDANTS); 7 returns "mandants/7" (MANDANTS_ID).
     */
    public static Uri getMandantsUri(long id){
        return Uri.withAppendedPath(CONTENT_URI,
                id > 0 ? String.format(MANDANTS_ID_PATH, id): MANDANTS_SEGMENT);
    }
    /**
     * A mandantId below 1 throws IllegalArgumentException before any Uri is built. A null or empty
     * key then gives "mandants/{m}/mandants_data"; 7 and "k1" give "mandants/7/mandants_data/k1".
     */
    public static Uri getMandantDataUri(long mandantId, String key){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI,
                (key != null && key.length() > 0) ? String.format(MANDANT_DATA_KEY_PATH, mandantId, key) : String.format(MANDANT_DATA_PATH, mandantId));
    }

    /**
     * Same choice as getMandantDataUri, with mifare_config: 3 and null give
     * "mandants/3/mifare_config", and 3 and "k1" add "/k1".
     */
    public static Uri getMifareConfigUri(long mandantId, String key){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI,
                (key != null && key.length() > 0) ? String.format(MIFARE_CONFIG_KEY_PATH, mandantId, key) : String.format(MIFARE_CONFIG_PATH, mandantId));
    }

    /**
     * Like getMandantsUri, a value of 0 or less falls back to the list "xtrn_mandants" instead of
     * throwing.
     */
    public static Uri getXtrnMandantsUri(long mandantId){
        return Uri.withAppendedPath(CONTENT_URI,
                mandantId > 0 ? String.format(XTRN_MANDANTS_ID_PATH, mandantId) :  XTRN_MANDANTS_SEGMENT);
    }

    /**
     * Only the mandant id is required. weekProfileId 0 or less gives the list (WEEKPROFILES); 8
     * gives "mandants/{m}/weekprofiles/8".
     */
    public static Uri getWeekProfilesUri(long mandantId, long weekProfileId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);

        return Uri.withAppendedPath(CONTENT_URI, weekProfileId > 0 ? String.format(WP_ID_PATH, mandantId, weekProfileId): String.format(WP_PATH, mandantId));
    }
    /**
     * Both mandant and week-profile ids must be positive; only wptaId chooses between list and
     * single item. (3, 8, 0) gives "mandants/3/weekprofiles/8/wp_timeareas" (WP_TIMEAREAS), and
     * (3, 8, 5) adds "/5" (WP_TIMEAREAS_ID).
     */
    public static Uri getWPTAsUri(long mandantId, long weekProfileId, long wptaId){
        if (mandantId < 1 || weekProfileId < 1) throw new IllegalArgumentException("mandant_id and wp_id must be > 0, is: mandant_id=" + mandantId + " wp_id=" + weekProfileId);

        return Uri.withAppendedPath(CONTENT_URI, wptaId > 0 ? String.format(WPTA_ID_PATH, mandantId, weekProfileId, wptaId): String.format(WPTA_PATH, mandantId, weekProfileId));
    }
    /**
     * Needs only a positive mandant id; there is no single-item form for this list.
     */
    public static Uri getXtrnWPTAsUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_WPTAS_PATH, mandantId));
    }
    /**
     * Same as getXtrnWPTAsUri with the xtrn_notifik_wpta segment.
     */
    public static Uri getXtrnNotifikWPTAsUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_NOTIFIK_WPTAS_PATH, mandantId));
    }

    /**
     * daysProfileId 0 or less gives "mandants/{m}/dayprofiles"; a positive id appends it.
     */
    public static Uri getDaysProfilesUri(long mandantId, long daysProfileId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, daysProfileId > 0 ? String.format(DP_ID_PATH, mandantId, daysProfileId): String.format(DP_PATH, mandantId));
    }
    /**
     * Both parent ids must be positive. (3, 4, 0) gives "mandants/3/dayprofiles/4/dp_days", and
     * (3, 4, 9) adds "/9".
     */
    public static Uri getDpDaysUri(long mandantId, long dayProfileId, long dpDaysId){
        if (mandantId < 1 || dayProfileId < 1) throw new IllegalArgumentException("mandant_id and dp_id must be > 0, is: mandant_id=" + mandantId + " dp_id=" + dayProfileId);
        return Uri.withAppendedPath(CONTENT_URI, dpDaysId > 0? String.format(DP_DAYS_ID_PATH, mandantId, dayProfileId, dpDaysId): String.format(DP_DAYS_PATH, mandantId, dayProfileId));
    }
    /**
     * Single-slot list under xtrn_mandants.
     */
    public static Uri getXtrnDpDaysUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_DPDAYS_PATH, mandantId));
    }

    /**
     * lockId 0 or less gives the lock list; 7 gives "mandants/{m}/locks/7" (LOCKS_ID).
     */
    public static Uri getLocksUri(long mandantId, long lockId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, lockId > 0 ? String.format(LOCKS_ID_PATH, mandantId, lockId) :  String.format(LOCKS_PATH, mandantId));
    }
    /**
     * Only the mandant id is checked and used.
     */
    public static Uri getDeviceInfoUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(DEVICE_INFO_PATH, mandantId));
    }
    /**
     * Both ids are checked separately, so the exception message names whichever was below 1 first,
     * mandant before lock.
     */
    public static Uri getLocksLicensesReadedOnUri(long mandantId, long lockId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockId < 1) throw new IllegalArgumentException("lock_id must be > 0, is: lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(LOCKS_LICENSES_READED_ON_PATH, mandantId, lockId));
    }
    /**
     * licenseId 0 or less gives "mandants/{m}/licenses"; a positive id appends it. No lock id is
     * involved.
     */
    public static Uri getLocksLicensesUri(long mandantId, long licenseId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, licenseId > 0 ? String.format(LOCKS_LICENSES_ID_PATH, mandantId, licenseId) : String.format(LOCKS_LICENSES_PATH, mandantId));
    }

    /**
     * Mandant and lock must both be positive: 3 and 7 give "mandants/3/locks/7/hw_info_request".
     */
    public static Uri getLockHwInfoRequestUri(long mandantId, long lockId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockId < 1) throw new IllegalArgumentException("lock_id must be > 0, is: lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(LOCK_HW_INFO_REQUEST_PATH, mandantId, lockId));
    }
    /**
     * Takes a request id, not a lock id: 3 and 12 give "mandants/3/hw_info_request/12/hw_info".
     */
    public static Uri getLockHwInfoUri(long mandantId, long hwInfoRequestId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (hwInfoRequestId < 1) throw new IllegalArgumentException("hw_info_request_id must be > 0, is: hw_info_request_id=" + hwInfoRequestId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(LOCK_HW_INFO_PATH, mandantId, hwInfoRequestId));
    }
    /**
     * Takes a hw_info id: 3 and 20 give "mandants/3/hw_info/20/cpu_info".
     */
    public static Uri getLockCpuInfoUri(long mandantId, long hwInfoId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (hwInfoId < 1) throw new IllegalArgumentException("hw_info_id must be > 0, is: hw_info_id=" + hwInfoId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(LOCK_CPU_INFO_PATH, mandantId, hwInfoId));
    }
    /**
     * Same list/single choice as getLocksUri, under "xtrn_mandants/{m}/xtrn_locks".
     */
    public static Uri getXtrnLocksUri(long mandantId, long lockId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, lockId > 0 ? String.format(XTRN_LOCKS_ID_PATH, mandantId, lockId) : String.format(XTRN_LOCKS_PATH, mandantId));
    }

    /**
     * Per-mandant lists, each with one checked slot: 3 gives "mandants/3/code".
     */
    public static Uri getCodesUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(CODES_PATH, mandantId));
    }
    /**
     * 3 gives "mandants/3/smartcode".
     */
    public static Uri getSmartcodesUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(SMARTCODES_PATH, mandantId));
    }
    /**
     * Both ids are checked in one test, so the message reports both values together.
     */
    public static Uri getXtrnSmartcodesUri(long mandantId, long lockId){
        if (mandantId < 1 || lockId < 1) throw new IllegalArgumentException("mandant_id and lock_id must be > 0, is: mandant_id=" + mandantId + " lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_SMARTCODES_PATH, mandantId, lockId));
    }
    /**
     * 3 gives "mandants/3/mifare".
     */
    public static Uri getMifaresUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(MIFARES_PATH, mandantId));
    }
    /**
     * 3 and 7 give "xtrn_mandants/3/xtrn_locks/7/xtrn_mifares".
     */
    public static Uri getXtrnMifaresUri(long mandantId, long lockId){
        if (mandantId < 1 || lockId < 1) throw new IllegalArgumentException("mandant_id and lock_id must be > 0, is: mandant_id=" + mandantId + " lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_MIFARES_PATH, mandantId, lockId));
    }
    /**
     * 3 gives "mandants/3/phablet".
     */
    public static Uri getPhabletsUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(PHABLETS_PATH, mandantId));
    }
    /**
     * Both ids are required: 3 and 4 give "mandants/3/phablet/4/qr_cd_phablet".
     */
    public static Uri getQrCdPhabletsUri(long mandantId, long phabletId){
        if (mandantId < 1 || phabletId < 1) throw new IllegalArgumentException("mandant_id and phablet_id must be > 0, is: mandant_id=" + mandantId + " phablet_id=" + phabletId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(QR_CD_PHABLETS_PATH, mandantId, phabletId));
    }
    /**
     * 3 and 7 give "xtrn_mandants/3/xtrn_locks/7/xtrn_phablets".
     */
    public static Uri getXtrnPhabletsUri(long mandantId, long lockId){
        if (mandantId < 1 || lockId < 1) throw new IllegalArgumentException("mandant_id and lock_id must be > 0, is: mandant_id=" + mandantId + " lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_PHABLETS_PATH, mandantId, lockId));
    }
    /**
     * userId 0 or less gives the user list; 11 gives "mandants/{m}/users/11" (USERS_ID).
     */
    public static Uri getUsersUri(long mandantId, long userId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, userId > 0 ? String.format(USERS_ID_PATH, mandantId, userId) : String.format(USERS_PATH, mandantId));
    }
    /**
     * The per-user getters here and below each require both ids positive and append their own
     * literal: 3 and 11 give "mandants/3/users/11/mifare".
     */
    public static Uri getUsersMifareUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_MIFARE_PATH, mandantId, userId));
    }
    /**
     * Ends in "/phablet" (USERS_PHABLET).
     */
    public static Uri getUsersPhabletUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_PHABLET_PATH, mandantId, userId));
    }
    /**
     * Ends in "/code" (USERS_CODE).
     */
    public static Uri getUsersCodeUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_CODE_PATH, mandantId, userId));
    }
    /**
     * Ends in "/smartcode" (USERS_SMARTCODE).
     */
    public static Uri getUsersSmartcodeUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_SMARTCODE_PATH, mandantId, userId));
    }
    /**
     * Ends in the singular "/weekprofile" (USERS_WP).
     */
    public static Uri getUsersWpUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_WP_PATH, mandantId, userId));
    }
    /**
     * Ends in "/notific_wp" (USERS_NOTIFIC_WP).
     */
    public static Uri getUsersNotificationWpUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_NOTIFIC_WP_PATH, mandantId, userId));
    }
    /**
     * Ends in the singular "/dayprofile" (USERS_DP).
     */
    public static Uri getUsersDpUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_DP_PATH, mandantId, userId));
    }

    /**
     * Mandant-level list; no user id: "mandants/3/users_history".
     */
    public static Uri getUsersHistoryUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USERS_HISTORY_PATH, mandantId));
    }

    /**
     * Per-user side of the permission relation: "mandants/3/users/11/permissions".
     */
    public static Uri getUserLocksPermissionsUri(long mandantId, long userId){
        if (mandantId < 1 || userId < 1) throw new IllegalArgumentException("mandant_id and user_id must be > 0, is: mandant_id=" + mandantId + " user_id=" + userId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(USER_LOCKS_PERMISSIONS_PATH, mandantId, userId));
    }
    /**
     * Per-lock side: "mandants/3/locks/7/permissions".
     */
    public static Uri getLockUsersPermissionsUri(long mandantId, long lockId){
        if (mandantId < 1 || lockId < 1) throw new IllegalArgumentException("mandant_id and lock_id must be > 0, is: mandant_id=" + mandantId + " lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(LOCK_USERS_PERMISSIONS_PATH, mandantId, lockId));
    }
    /**
     * One slot under xtrn_mandants.
     */
    public static Uri getXtrnPermissionsUri(long mandantId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(XTRN_PERMISSIONS_PATH, mandantId));
    }

    /**
     * Lists transfers of one lock; both ids are checked. 3 and 7 give
     * "mandants/3/locks/7/ar_transfers" (AR_TRANSFERS2).
     */
    public static Uri getArTransfersUri2(long mandantId, long lockId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockId < 1) throw new IllegalArgumentException("lock_id must be > 0, is: lock_id=" + lockId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PATH2, mandantId, lockId));
    }

    /**
     * Only mandantId is checked; transferId goes into the path as given. An id of 0 yields
     * "mandants/3/ar_transfers/0/mifare", which still returns AR_TRANSFERS_MIFARE since "0" is
     * digits.
     */
    public static Uri getArTransfersMifaresUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_PATH, mandantId, transferId));
    }
    /**
     * Unlike the payload getter above, the transfer id must be positive here.
     */
    public static Uri getArTransfersMifaresStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_STATE_PATH, mandantId, transferId));
    }
    /**
     * Same checks as the state getter; the path ends in "mifare_recived_info".
     */
    public static Uri getArTransfersMifaresRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_RECIVED_INFO_PATH, mandantId, transferId));
    }
    /**
     * Keyed by a mifare transfer entry id under ar_transfer_mifares, not by a transfer id.
     */
    public static Uri getArTransfersMifaresUserUri(long mandantId, long mifareArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (mifareArTransferId < 1) throw new IllegalArgumentException("mifare_ar_transfer_id must be > 0, is: mifare_ar_transfer_id=" + mifareArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_USER_PATH, mandantId, mifareArTransferId));
    }
    /**
     * Same entry id; the path ends in "/ar_transfers" (AR_TRANSFERS_MIFARE_TRANSFER).
     */
    public static Uri getArTransfersMifaresTransferUri(long mandantId, long mifareArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (mifareArTransferId < 1) throw new IllegalArgumentException("mifare_ar_transfer_id must be > 0, is: mifare_ar_transfer_id=" + mifareArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_TRANSFER_PATH, mandantId, mifareArTransferId));
    }
    /**
     * All three values must be positive. lockRandomId fills the lock slot after "locks": 3, 7 and
     * 42 give "mandants/3/locks/7/data_time/42/mifare".
     */
    public static Uri getArTransfersMifaresLogUri(long mandantId, long lockRandomId, long dataTime){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockRandomId < 1) throw new IllegalArgumentException("lock_random_id must be > 0, is: lock_random_id=" + lockRandomId);
        if (dataTime < 1) throw new IllegalArgumentException("data_time must be > 0, is: data_time=" + dataTime);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_MIFARES_LOG_PATH, mandantId, lockRandomId, dataTime));
    }

    /**
     * Like getArTransfersMifaresUri, only the mandant id is checked.
     */
    public static Uri getArTransfersPhabletsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_PATH, mandantId, transferId));
    }
    /**
     * Phablet state and received info require a positive transfer id.
     */
    public static Uri getArTransfersPhabletsStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "phablet_recived_info".
     */
    public static Uri getArTransfersPhabletsRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_RECIVED_INFO_PATH, mandantId, transferId));
    }
    /**
     * Keyed by a phablet transfer entry id: "mandants/3/ar_transfer_phablets/15/users".
     */
    public static Uri getArTransfersPhabletsUserUri(long mandantId, long phabletArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (phabletArTransferId < 1) throw new IllegalArgumentException("phablet_ar_transfer_id must be > 0, is: phablet_ar_transfer_id=" + phabletArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_USER_PATH, mandantId, phabletArTransferId));
    }
    /**
     * The same entry id ending in "/ar_transfers".
     */
    public static Uri getArTransfersPhabletsTransferUri(long mandantId, long phabletArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (phabletArTransferId < 1) throw new IllegalArgumentException("phablet_ar_transfer_id must be > 0, is: phablet_ar_transfer_id=" + phabletArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_TRANSFER_PATH, mandantId, phabletArTransferId));
    }
    /**
     * Three positive values; the path ends in "/phablet".
     */
    public static Uri getArTransfersPhabletsLogUri(long mandantId, long lockRandomId, long dataTime){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockRandomId < 1) throw new IllegalArgumentException("lock_random_id must be > 0, is: lock_random_id=" + lockRandomId);
        if (dataTime < 1) throw new IllegalArgumentException("data_time must be > 0, is: data_time=" + dataTime);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_PHABLETS_LOG_PATH, mandantId, lockRandomId, dataTime));
    }

    /**
     * Only the mandant id is checked; the transfer id is formatted as given.
     */
    public static Uri getArTransfersSmrtCdsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "smartcode_state".
     */
    public static Uri getArTransfersSmartcodesStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "smartcode_recived_info".
     */
    public static Uri getArTransfersSmrtCdRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_RECIVED_INFO_PATH, mandantId, transferId));
    }
    /**
     * Keyed by a smartcode transfer entry id under ar_transfer_smartcodes.
     */
    public static Uri getArTransfersSmrtCdUserUri(long mandantId, long smartcodeArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (smartcodeArTransferId < 1) throw new IllegalArgumentException("smartcode_ar_transfer_id must be > 0, is: smartcode_ar_transfer_id=" + smartcodeArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_USER_PATH, mandantId, smartcodeArTransferId));
    }
    /**
     * The same entry id ending in "/ar_transfers".
     */
    public static Uri getArTransfersSmrtCdTransferUri(long mandantId, long smartcodeArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (smartcodeArTransferId < 1) throw new IllegalArgumentException("smartcode_ar_transfer_id must be > 0, is: smartcode_ar_transfer_id=" + smartcodeArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_TRANSFER_PATH, mandantId, smartcodeArTransferId));
    }
    /**
     * Three positive values; the path ends in "/smartcode".
     */
    public static Uri getArTransfersSmrtCdLogUri(long mandantId, long lockRandomId, long dataTime){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockRandomId < 1) throw new IllegalArgumentException("lock_random_id must be > 0, is: lock_random_id=" + lockRandomId);
        if (dataTime < 1) throw new IllegalArgumentException("data_time must be > 0, is: data_time=" + dataTime);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_SMARTCODES_LOG_PATH, mandantId, lockRandomId, dataTime));
    }

    /**
     * Only the mandant id is checked; transfer 9 gives "mandants/3/ar_transfers/9/code".
     */
    public static Uri getArTransfersCodesUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "code_state".
     */
    public static Uri getArTransfersCodesStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "code_recived_info".
     */
    public static Uri getArTransfersCodesRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_RECIVED_INFO_PATH, mandantId, transferId));
    }
    /**
     * Keyed by a code transfer entry id under ar_transfer_codes.
     */
    public static Uri getArTransfersCodesUserUri(long mandantId, long codeArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (codeArTransferId < 1) throw new IllegalArgumentException("code_ar_transfer_id must be > 0, is: code_ar_transfer_id=" + codeArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_USER_PATH, mandantId, codeArTransferId));
    }
    /**
     * The same entry id ending in "/ar_transfers".
     */
    public static Uri getArTransfersCodesTransferUri(long mandantId, long codeArTransferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (codeArTransferId < 1) throw new IllegalArgumentException("code_ar_transfer_id must be > 0, is: code_ar_transfer_id=" + codeArTransferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_TRANSFER_PATH, mandantId, codeArTransferId));
    }
    /**
     * Three positive values; the path ends in "/code".
     */
    public static Uri getArTransfersCodesLogUri(long mandantId, long lockRandomId, long dataTime){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (lockRandomId < 1) throw new IllegalArgumentException("lock_random_id must be > 0, is: lock_random_id=" + lockRandomId);
        if (dataTime < 1) throw new IllegalArgumentException("data_time must be > 0, is: data_time=" + dataTime);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_CODES_LOG_PATH, mandantId, lockRandomId, dataTime));
    }


    /**
     * Only the mandant id is checked; the payload segment is "weekprofiles".
     */
    public static Uri getArTransfersWPsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_WPS_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "wps_state".
     */
    public static Uri getArTransfersWPsStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_WPS_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "wps_recived_info".
     */
    public static Uri getArTransfersWPsRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_WPS_RECIVED_INFO_PATH, mandantId, transferId));
    }

    /**
     * Both ids must be positive; the message calls the second one transfer_id.
     */
    public static Uri getArTransfersWptasUri(long mandantId, long AR_transfersId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (AR_transfersId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + AR_transfersId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_WPTAS_PATH, mandantId, AR_transfersId));
    }

    /**
     * Only the mandant id is checked; the payload segment is "dayprofiles".
     */
    public static Uri getArTransfersDPsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_DPS_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "dps_state".
     */
    public static Uri getArTransfersDPsStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_DPS_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "dps_recived_info".
     */
    public static Uri getArTransfersDPsRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_DPS_RECIVED_INFO_PATH, mandantId, transferId));
    }

    /**
     * Both ids are required: 3 and 9 give "mandants/3/ar_transfers/9/dp_days".
     */
    public static Uri getArTransfersDpDaysUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_DP_DAYS_PATH, mandantId, transferId));
    }

    /**
     * Only the mandant id is checked; the path ends in "l1_conf_segment".
     */
    public static Uri getArTransfersL1ConfigsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L1_CONF_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "l1_conf_state_segment".
     */
    public static Uri getArTransfersL1ConfStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L1_CONF_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "l1_conf_recived_info_segment".
     */
    public static Uri getArTransfersL1ConfRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L1_CONF_RECIVED_INFO_PATH, mandantId, transferId));
    }

    /**
     * Only the mandant id is checked; the path ends in "l2_conf_segment".
     */
    public static Uri getArTransfersL2ConfigsUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L2_CONF_PATH, mandantId, transferId));
    }
    /**
     * A positive transfer id is required; the path ends in "l2_conf_state_segment".
     */
    public static Uri getArTransfersL2ConfStateUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L2_CONF_STATE_PATH, mandantId, transferId));
    }
    /**
     * The path ends in "l2_conf_recived_info_segment" and returns L2_CONFIG_RECIVED_INFO.
     */
    public static Uri getArTransfersL2ConfRecivedInfoUri(long mandantId, long transferId){
        if (mandantId < 1) throw new IllegalArgumentException("mandant_id must be > 0, is: mandant_id=" + mandantId);
        if (transferId < 1) throw new IllegalArgumentException("transfer_id must be > 0, is: transfer_id=" + transferId);
        return Uri.withAppendedPath(CONTENT_URI, String.format(AR_TRANSFERS_L2_CONF_RECIVED_INFO_PATH, mandantId, transferId));
    }
}
