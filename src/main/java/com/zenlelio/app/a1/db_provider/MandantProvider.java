/*
 * Exposes the mandant database as an Android ContentProvider. Each call matches the URI against
 * UriCon.sURIMatcher, and the integer code picks a table, a WHERE clause built from URI path
 * segments and, for writes, a set of follow-up statements. Path segment 1 carries the mandant id,
 * segment 3 the id of a child row and segment 5 a grandchild id. Many writes run in one
 * transaction that also sets need_update=1 on affected locks or phablet keys and bumps the
 * mandant's data_state_id through update_mandant_state. Query codes 1010 and 1011 write and
 * restore an encrypted, digest-checked backup of the database file and the shared preferences,
 * reporting through a one-row MatrixCursor.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import androidx.preference.PreferenceManager;
import com.zenlelio.app.a1.MfrConfigDataStore;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.MifMasterCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnfOption;
import com.zenlelio.app.a1.service.sap.MifZenlelioCnf;
import com.zenlelio.app.a1.service.sap.SapMifCryptoType;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.utils.AccessRightsTransfer.ArTransfer;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DbTable;
import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;
import com.zenlelio.slprovider.Contract.UriCon;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MandantProvider extends ContentProvider 
{
	private static final String TAG = "MandantProvider";
	
	/**
	 * Helper that hands out the readable and writable database for every call. create_backup and
	 * unzip_files close it before they copy or overwrite the file mandant_data, so the provider
	 * holds no open connection on that file while it is read or replaced.
	 */
	private MandantDbHelper database;
	

    /**
     * Builds the helper and always returns true, so the provider counts as loaded whatever state
     * the database file is in.
     */
    @Override
    public boolean onCreate()
    {
    	Log.d(TAG,"onCreate()");
    	
       	database = new MandantDbHelper(getContext());
        return true;
    }


	/**
	 * Maps the URI code to a table or to a nested sub-select and then runs one SQLiteQueryBuilder
	 * query with the caller's projection, selection, arguments and sort order. Each branch first
	 * lets the table object's checkColumns see the projection. Values taken from the URI go into
	 * the WHERE text through sqlValue or appendWhereEscapeString. Codes 1010 and 1011 return a
	 * backup status cursor instead, and an unmatched code throws IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// The matcher returns the code of the URI pattern; the case labels below are those codes,
		// grouped by the section comments into entity families.
		int uriType = UriCon.sURIMatcher.match(uri);
		
		switch (uriType) 
		{
		    //------- mandant -------//
			
			case 1:
		    	// Code 1 lists every mandant row; only the caller's selection filters it.
		    	MandantDbHelper.getMandant_table().checkColumns(projection);
		        queryBuilder.setTables("mandant");
		        break;
		    case 2:
		    	MandantDbHelper.getMandant_table().checkColumns(projection);
		        queryBuilder.setTables("mandant");
		        // Code 2 takes the mandant id from the last path segment, so a URI ending in 17
		        // adds the test _id=17 to the caller's selection.
		        queryBuilder.appendWhere("_id="+sqlValue(uri.getLastPathSegment()));
		        break;
		        
		        
			case 3:
				// Code 3 reads the key/value rows of one mandant. Segment 1 is compared with
				// mandant_data._id, which insert() fills with the mandant's row id, so _id here
				// names the owning mandant and is not unique per row.
				init_query(MandantDbHelper.getMandant_data_table(), projection, queryBuilder, "mandant_data", "_id", uri, 1);
				break;
				
				
			case 4:
		    	MandantDbHelper.getMandant_data_table().checkColumns(projection);
		        queryBuilder.setTables("mandant_data");
		        // Code 4 selects one key of one mandant. The id from segment 1 passes through
		        // sqlValue, while the key from the last segment is quoted and escaped by
		        // appendWhereEscapeString, so a key with an apostrophe stays one SQL string
		        // literal.
		        queryBuilder.appendWhere("_id="+sqlValue(uri.getPathSegments().get(1))+" AND _key=");
		        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;

		        
			case 5:
		    	// Codes 5 and 6 read xtrn_mandant: all rows, or the row whose _id is the last path
		    	// segment.
		    	MandantDbHelper.getXtrn_mandant_table().checkColumns(projection);
		        queryBuilder.setTables("xtrn_mandant");
		        break;
		    case 6:
		    	MandantDbHelper.getXtrn_mandant_table().checkColumns(projection);
		        queryBuilder.setTables("xtrn_mandant");
		        queryBuilder.appendWhere("_id="+sqlValue(uri.getLastPathSegment()));
		        break;
		        
		        
	    //------- week profile -------//

			case 10:
				// Codes 10 and 11 read week profiles, either all of the mandant in segment 1 or
				// the single profile whose _id is segment 3.
				init_query(MandantDbHelper.getWp_table(), projection, queryBuilder, "week_profile", "mandant_id", uri, 1);
				break;
				
			case 11:
				init_query(MandantDbHelper.getWp_table(), projection, queryBuilder, "week_profile", "_id", uri, 3);
				break;
				
			case 12:
				// Codes 12 and 13 read week profile time areas: 12 filters on the profile id in
				// segment 3, 13 on the time area's own id in segment 5.
				init_query(MandantDbHelper.getWp_ta_table(), projection, queryBuilder, "wp_timeareas", "wp_id", uri, 3);
				break;
				
			case 13:
				init_query(MandantDbHelper.getWp_ta_table(), projection, queryBuilder, "wp_timeareas", "_id", uri, 5);
				break;

			case 14:
				// The external tables of codes 14, 16, 27 and 35 are filtered by the mandant_id
				// from segment 1 only.
				init_query(MandantDbHelper.getXtrn_wp_ta_table(), projection, queryBuilder, "xtrn_wp_timeareas", "mandant_id", uri, 1);
				break;
				
				
			case 16:
				init_query(MandantDbHelper.getXtrn_notifik_wp_ta_table(), projection, queryBuilder, "xtrn_notifik_wp_timeareas", "mandant_id", uri, 1);
				break;
				
				//------- day profile -------//
				
			case 20:
				// Codes 20 and 21 mirror 10 and 11 for day profiles.
				init_query(MandantDbHelper.getDp_table(), projection, queryBuilder, "day_profile", "mandant_id", uri, 1);
				break;
				
			case 21:
				init_query(MandantDbHelper.getDp_table(), projection, queryBuilder, "day_profile", "_id", uri, 3);
				break;
				
			case 25:
				// Codes 25 and 26 read the days of a day profile: 25 by the profile id in segment
				// 3, 26 by the day's own id in segment 5.
				init_query(MandantDbHelper.getDp_days_table(), projection, queryBuilder, "dp_days", "dp_id", uri, 3);
				break;

			case 26:
				init_query(MandantDbHelper.getDp_days_table(), projection, queryBuilder, "dp_days", "_id", uri, 5);
				break;

			case 27:
				init_query(MandantDbHelper.getXtrn_dp_days_table(), projection, queryBuilder, "xtrn_dp_days", "mandant_id", uri, 1);
				break;
				
			//------- lock -------//
			
			case 30:
				// Codes 30 and 31 read the locks of a mandant or one lock by its id in segment 3.
				init_query(MandantDbHelper.getLocks_table(), projection, queryBuilder, "locks", "mandant_id", uri, 1);
				break;
				
			case 31:
				init_query(MandantDbHelper.getLocks_table(), projection, queryBuilder, "locks", "_id", uri, 3);
				break;
				
			case 35:
				init_query(MandantDbHelper.getXtrn_locks_table(), projection, queryBuilder, "xtrn_locks", "mandant_id", uri, 1);
				break;
				
			case 36:
				MandantDbHelper.getXtrn_locks_table().checkColumns(projection);
				queryBuilder.setTables("xtrn_locks");
				// Code 36 needs both ids: with segment 1 = 5 and segment 3 = 9 the clause becomes
				// mandant_id=5 AND _id=9.
				queryBuilder.appendWhere("mandant_id="+sqlValue(uri.getPathSegments().get(1))+" AND _id="+sqlValue(uri.getPathSegments().get(3)));
				break;
				
			//------- locks_device_info -------//
		        
			case 38:
		    	MandantDbHelper.getDevice_info_table().checkColumns(projection);
		        // Code 38 uses a sub-select as the table, so only device_info rows of locks owned
		        // by the mandant in segment 1 are visible; the caller's selection and order then
		        // apply to that derived set.
		        queryBuilder.setTables("(SELECT * FROM device_info"
		        		+" WHERE device_id IN (SELECT _id FROM "
		        		+"locks WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
				break;
				
		    //------- keys of a mandant -------//

			case 40:
		    	MandantDbHelper.getKey_code_table().checkColumns(projection);
		        // Codes 40, 41, 42 and 44 follow the same pattern for the key tables: a key row is
		        // visible when its user_id belongs to a user of the mandant in segment 1.
		        queryBuilder.setTables("(SELECT * FROM key_code"
		        		+" WHERE user_id IN (SELECT _id FROM "
		        		+"users WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
				break;
				
			case 41:
		    	MandantDbHelper.getKey_mifare_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM key_mifare"
		        		+" WHERE user_id IN (SELECT _id FROM users"
		        		+" WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
				break;
				
			case 42:
				MandantDbHelper.getKey_phablet_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM key_phablet"
						+" WHERE user_id IN (SELECT _id FROM "
						+"users WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
		        break;

			case 43:
				// Code 43 reads QR code rows whose _id equals segment 3.
				init_query(MandantDbHelper.getKey_qr_cd_phablet_table(), projection, queryBuilder, "key_qr_code_phablet", "_id", uri, 3);
				break;
	
			case 44:
				MandantDbHelper.getKey_smartcode_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM key_smartcode"
						+" WHERE user_id IN (SELECT _id FROM "
						+"users WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
		        break;
				
			case 45:
				// Codes 45 to 47 filter the external key tables by the lock_id in segment 3.
				init_query(MandantDbHelper.getXtrn_key_phablets_table(), projection, queryBuilder, "xtrn_key_phablets", "lock_id", uri, 3);
				break;

			case 46:
				init_query(MandantDbHelper.getXtrn_key_smartcodes_table(), projection, queryBuilder, "xtrn_key_smartcodes", "lock_id", uri, 3);
				break;

			case 47:
				init_query(MandantDbHelper.getXtrn_key_mifares_table(), projection, queryBuilder, "xtrn_key_mifares", "lock_id", uri, 3);
				break;
				
	    //------- users -------//

			case 50:
				// Codes 50 and 51 read the users of a mandant or one user by the id in segment 3.
				init_query(MandantDbHelper.getUsers_table(), projection, queryBuilder, "users", "mandant_id", uri, 1);
				break;
				
			case 51:
				init_query(MandantDbHelper.getUsers_table(), projection, queryBuilder, "users", "_id", uri, 3);
				break;

		    //------- keys of a user -------//

			case 52:
				// Codes 52 to 55 list the keys of one user; segment 3 is the user id compared with
				// user_id.
				init_query(MandantDbHelper.getKey_mifare_table(), projection, queryBuilder, "key_mifare", "user_id", uri, 3);
				break;

			case 53:
				init_query(MandantDbHelper.getKey_phablet_table(), projection, queryBuilder, "key_phablet", "user_id", uri, 3);
				break;

			case 54:
				init_query(MandantDbHelper.getKey_code_table(), projection, queryBuilder, "key_code", "user_id", uri, 3);
				break;
	       
			case 55:
				init_query(MandantDbHelper.getKey_smartcode_table(), projection, queryBuilder, "key_smartcode", "user_id", uri, 3);
				break;

		    //------- user_wp -------//

			case 56:
				// Codes 56 to 58 read a user's links to week profiles, notification week profiles
				// and day profiles, each by user_id in segment 3.
				init_query(MandantDbHelper.getUser_wp_table(), projection, queryBuilder, "user_wp", "user_id", uri, 3);
				break;
				
		    //------- user_notifikation_wp -------//

			case 57:
				init_query(MandantDbHelper.getUser_notification_wp_table(), projection, queryBuilder, "user_notification_wp", "user_id", uri, 3);
				break;
				
		    //------- user_dp -------//

			case 58:
				init_query(MandantDbHelper.getUser_dp_table(), projection, queryBuilder, "user_dp", "user_id", uri, 3);
				break;
				
	    //------- User_history -------//
		        
			case 59:
				// Code 59 reads the user history rows of the mandant in segment 1.
				init_query(MandantDbHelper.getUsers_history_table(), projection, queryBuilder, "users_history", "mandant_id", uri, 1);
				break;
		        
	    //------- User_permissions -------//
		        
			case 60:
				// Code 60 lists permissions of a user, taking segment 3 as user_id; code 61 reads
				// the same table from the lock side, taking segment 3 as lock_id.
				init_query(MandantDbHelper.getPermissions_table(), projection, queryBuilder, "permissions", "user_id", uri, 3);
				break;
				
			case 61:
				init_query(MandantDbHelper.getPermissions_table(), projection, queryBuilder, "permissions", "lock_id", uri, 3);
				break;
				
			case 65:
				// Code 65 reads the external permissions of the mandant in segment 1.
				init_query(MandantDbHelper.getXtrn_permissions_table(), projection, queryBuilder, "xtrn_permissions", "mandant_id", uri, 1);
				break;
				
			//------- arcx_transfers -------//
			// in the *_LAST_ID queries a transfer id of "0" selects the transfers of the whole mandant
		        
			case 72:
				// Code 72 lists the transfer headers in ar_transfers2 for the lock id in segment
				// 3.
				init_query(MandantDbHelper.getAr_transfers_table2(), projection, queryBuilder, "ar_transfers2", "lock_id", uri, 3);
				break;
				
		    case 73:
		    	MandantDbHelper.getMfr_ar_transfers_table().checkColumns(projection);
		        // Code 73 walks from the transfer headers down to the mifare rows: transfer ids of
		        // the mandant, then their state ids in transfer_mfr_ar_transfers, then the mifare
		        // ids listed for those states, then those mfr_ar_transfers rows. With segment 3 =
		        // 12 only transfer 12 is followed; with 0 every transfer of the mandant in segment
		        // 1 is.
		        queryBuilder.setTables("(SELECT * FROM mfr_ar_transfers"
		        		+" WHERE _id IN (SELECT mfr_id FROM "
		        		+"mfr_list_ar_transfers WHERE mfr_state_id IN (SELECT "
		        		+"mfr_state_id FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;
		        
		    case 74:
		    	MandantDbHelper.getMfr_state_ar_transfers_table().checkColumns(projection);
		        // Code 74 returns the mifare state rows linked to the transfer id in segment 3; no
		        // mandant test is applied here.
		        queryBuilder.setTables("(SELECT * FROM mfr_state_ar_transfers"
		        		+" WHERE _id IN (SELECT mfr_state_id FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;

		    case 75:
		    	MandantDbHelper.getTransfer_mfr_ar_transfers_table().checkColumns(projection);
		        // Code 75 returns the link rows between the transfer in segment 3 and its mifare
		        // states; update() changes these rows under the same code.
		        queryBuilder.setTables("(SELECT * FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;

		    case 76:
		    	MandantDbHelper.getUsr_ar_transfers_table().checkColumns(projection);
		        // Code 76 goes from one mifare transfer row, segment 3, to its user_ar_transfers
		        // row through user_ar_transfers_id.
		        queryBuilder.setTables("(SELECT * FROM user_ar_transfers"
		        		+" WHERE _id IN (SELECT user_ar_transfers_id FROM "
		        		+"mfr_ar_transfers WHERE _id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
		        
		    case 77:
		    	MandantDbHelper.getAr_transfers_table2().checkColumns(projection);
		        // Code 77 runs the chain backwards, from one mifare transfer row in segment 3 to
		        // every transfer header whose states list it.
		        queryBuilder.setTables("(SELECT * FROM ar_transfers2"
		        		+" WHERE _id IN (SELECT ar_transfer_id FROM "
		        		+"transfer_mfr_ar_transfers WHERE mfr_state_id IN (SELECT "
		        		+"mfr_state_id FROM mfr_list_ar_transfers"
		        		+" WHERE mfr_id="+sqlValue(uri.getPathSegments().get(3))+")))");
				break;
		        
		    case 78:
		    	MandantDbHelper.getMfr_ar_transfers_table().checkColumns(projection);
		        // Code 78 finds the mifare rows of the newest transfer created before the
		        // timestamp in segment 5, for the lock random id in segment 3 and the mandant in
		        // segment 1. With transfers at 100, 200 and 300 and a timestamp of 250, the DESC
		        // order with Limit 1 picks the one at 200; a transfer at exactly 250 is not taken
		        // because the test is strict.
		        queryBuilder.setTables("(SELECT * FROM mfr_ar_transfers"
		        		+" WHERE _id IN (SELECT mfr_id FROM "
		        		+"mfr_list_ar_transfers WHERE mfr_state_id IN (SELECT "
		        		+"mfr_state_id FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE transfer_created_ts"
		        		+"<"+sqlValue(uri.getPathSegments().get(5))+" AND lock_random_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" ORDER BY transfer_created_ts DESC Limit 1))))");
				break;
		        
		        
		    case 80:
		    	MandantDbHelper.getPhbl_ar_transfers_table().checkColumns(projection);
		        // Codes 80 to 85 repeat the pattern of codes 73 to 78 for the phablet transfer
		        // tables, including the 0 shortcut and the newest-before-timestamp lookup.
		        queryBuilder.setTables("(SELECT * FROM phbl_ar_transfers"
		        		+" WHERE _id IN (SELECT phbl_id FROM "
		        		+"phbl_list_ar_transfers WHERE phbl_state_id IN (SELECT "
		        		+"phbl_state_id FROM transfer_phbl_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;
		        
		    case 81:
		    	MandantDbHelper.getPhbl_state_ar_transfers_table().checkColumns(projection);
		        // Code 81 returns the phablet state rows of the transfer in segment 3.
		        queryBuilder.setTables("(SELECT * FROM phbl_state_ar_transfers"
		        		+" WHERE _id IN (SELECT phbl_state_id FROM transfer_phbl_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
				
		    case 82:
		    	// Code 82 returns the phablet link rows of the transfer in segment 3; update()
		    	// writes to them under the same code.
		    	MandantDbHelper.getTransfer_phbl_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_phbl_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;
				
		    case 83:
		    	MandantDbHelper.getUsr_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM user_ar_transfers"
		        		+" WHERE _id IN (SELECT user_ar_transfers_id FROM "
		        		+"phbl_ar_transfers WHERE _id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
				
		    case 84:
		    	MandantDbHelper.getAr_transfers_table2().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM ar_transfers2"
		        		+" WHERE _id IN (SELECT ar_transfer_id FROM "
		        		+"transfer_phbl_ar_transfers WHERE phbl_state_id IN (SELECT "
		        		+"phbl_state_id FROM phbl_list_ar_transfers"
		        		+" WHERE phbl_id="+sqlValue(uri.getPathSegments().get(3))+")))");
				break;
				
		    case 85:
		    	MandantDbHelper.getPhbl_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM phbl_ar_transfers"
		        		+" WHERE _id IN (SELECT phbl_id FROM "
		        		+"phbl_list_ar_transfers WHERE phbl_state_id IN (SELECT "
		        		+"phbl_state_id FROM transfer_phbl_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE transfer_created_ts"
		        		+"<"+sqlValue(uri.getPathSegments().get(5))+" AND lock_random_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" ORDER BY transfer_created_ts DESC Limit 1))))");
				break;
				 
			case 90:
				MandantDbHelper.getSmrt_cd_ar_transfers_table().checkColumns(projection);
				// Codes 90 to 95 repeat the same chain for the smart code transfer tables.
				queryBuilder.setTables("(SELECT * FROM smrt_cd_ar_transfers"
						+" WHERE _id IN (SELECT smrt_cd_id FROM "
						+"smrt_cd_list_ar_transfers WHERE smrt_cd_state_id IN (SELECT "
						+"smrt_cd_state_id FROM transfer_smrt_cd_ar_transfers"
						+" WHERE ar_transfer_id IN (SELECT _id"
						+" FROM ar_transfers2 WHERE "
						+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
						+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;

			case 91:
				MandantDbHelper.getSmrt_cd_state_ar_transfers_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM smrt_cd_state_ar_transfers"
						+" WHERE _id IN (SELECT smrt_cd_state_id FROM transfer_smrt_cd_ar_transfers"
						+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;

			case 92:
				MandantDbHelper.getTransfer_smrt_cd_ar_transfers_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM transfer_smrt_cd_ar_transfers"
						+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
						break;

			case 93:
				MandantDbHelper.getUsr_ar_transfers_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM user_ar_transfers"
						+" WHERE _id IN (SELECT user_ar_transfers_id FROM "
						+"smrt_cd_ar_transfers WHERE _id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;


			case 94:
				MandantDbHelper.getAr_transfers_table2().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM ar_transfers2"
						+" WHERE _id IN (SELECT ar_transfer_id FROM "
						+"transfer_smrt_cd_ar_transfers WHERE smrt_cd_state_id IN (SELECT "
						+"smrt_cd_state_id FROM smrt_cd_list_ar_transfers"
						+" WHERE smrt_cd_id="+sqlValue(uri.getPathSegments().get(3))+")))");
						break;

			case 95:
				MandantDbHelper.getSmrt_cd_ar_transfers_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM smrt_cd_ar_transfers"
						+" WHERE _id IN (SELECT smrt_cd_id FROM "
						+"smrt_cd_list_ar_transfers WHERE smrt_cd_state_id IN (SELECT "
						+"smrt_cd_state_id FROM transfer_smrt_cd_ar_transfers"
						+" WHERE ar_transfer_id IN (SELECT _id"
						+" FROM ar_transfers2 WHERE transfer_created_ts"
						+"<"+sqlValue(uri.getPathSegments().get(5))+" AND lock_random_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
						+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" ORDER BY transfer_created_ts DESC Limit 1))))");
				break;
				 
		    case 100:
		    	MandantDbHelper.getCode_ar_transfers_table().checkColumns(projection);
		        // Codes 100 to 105 repeat the same chain for the code transfer tables.
		        queryBuilder.setTables("(SELECT * FROM code_ar_transfers"
		        		+" WHERE _id IN (SELECT code_id FROM "
		        		+"code_list_ar_transfers WHERE code_state_id IN (SELECT "
		        		+"code_state_id FROM transfer_code_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;

		    case 101:
		    	MandantDbHelper.getCode_state_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM code_state_ar_transfers"
		        		+" WHERE _id IN (SELECT code_state_id FROM transfer_code_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;

		    case 102:
		    	MandantDbHelper.getTransfer_code_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_code_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
						break;

		    case 103:
		    	MandantDbHelper.getUsr_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM user_ar_transfers"
		        		+" WHERE _id IN (SELECT user_ar_transfers_id FROM "
		        		+"code_ar_transfers WHERE _id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;

				 
		    case 104:
		    	MandantDbHelper.getAr_transfers_table2().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM ar_transfers2"
		        		+" WHERE _id IN (SELECT ar_transfer_id FROM "
		        		+"transfer_code_ar_transfers WHERE code_state_id IN (SELECT "
		        		+"code_state_id FROM code_list_ar_transfers"
		        		+" WHERE code_id="+sqlValue(uri.getPathSegments().get(3))+")))");
						break;
				 
		    case 105:
		    	MandantDbHelper.getCode_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM code_ar_transfers"
		        		+" WHERE _id IN (SELECT code_id FROM "
		        		+"code_list_ar_transfers WHERE code_state_id IN (SELECT "
		        		+"code_state_id FROM transfer_code_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE transfer_created_ts"
		        		+"<"+sqlValue(uri.getPathSegments().get(5))+" AND lock_random_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" ORDER BY transfer_created_ts DESC Limit 1))))");
				break;
		        
		    case 110:
		    	MandantDbHelper.getWp_ar_transfers_table().checkColumns(projection);
		        // Codes 110 to 112 cover week profile transfers; here the list table's ar_wp_id
		        // column leads to wp_ar_transfers.
		        queryBuilder.setTables("(SELECT * FROM wp_ar_transfers"
		        		+" WHERE _id IN (SELECT ar_wp_id FROM "
		        		+"wp_list_ar_transfers WHERE wp_state_id IN (SELECT "
		        		+"wp_state_id FROM transfer_wp_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;
		        
		    case 111:
		    	MandantDbHelper.getWp_state_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM wp_state_ar_transfers"
		        		+" WHERE _id IN (SELECT wp_state_id FROM transfer_wp_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
				
		    case 112:
		    	MandantDbHelper.getTransfer_wp_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_wp_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;
				
		    case 120:
		    	MandantDbHelper.getWp_tas_ar_transfers_table().checkColumns(projection);
		        // Code 120 returns the time areas of the week profiles in one transfer. There is
		        // no 0 shortcut, so segment 3 is always compared with the transfer _id.
		        queryBuilder.setTables("(SELECT * FROM wp_tas_ar_transfers"
		        		+" WHERE wp_id IN (SELECT _id FROM "
		        		+"wp_ar_transfers WHERE _id IN (SELECT ar_wp_id FROM "
		        		+"wp_list_ar_transfers WHERE wp_state_id IN (SELECT "
		        		+"wp_state_id FROM transfer_wp_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+"_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+")))))");
				break;
				
		    case 130:
		    	MandantDbHelper.getDp_ar_transfers_table().checkColumns(projection);
		        // Codes 130 to 132 cover day profile transfers in the shape of codes 110 to 112.
		        queryBuilder.setTables("(SELECT * FROM dp_ar_transfers"
		        		+" WHERE _id IN (SELECT ar_dp_id FROM "
		        		+"dp_list_ar_transfers WHERE dp_state_id IN (SELECT "
		        		+"dp_state_id FROM transfer_dp_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;
		        
		    case 131:
		    	MandantDbHelper.getDp_state_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM dp_state_ar_transfers"
		        		+" WHERE _id IN (SELECT dp_state_id FROM transfer_dp_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
				
		    case 132:
		    	MandantDbHelper.getTransfer_dp_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_dp_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;
				
		    case 140:
		    	MandantDbHelper.getDp_days_ar_transfers_table().checkColumns(projection);
		        // Code 140 returns the day entries of day profiles in one transfer from
		        // dp_tas_ar_transfers, again always comparing segment 3 with the transfer _id.
		        queryBuilder.setTables("(SELECT * FROM dp_tas_ar_transfers"
		        		+" WHERE dp_id IN (SELECT _id FROM "
		        		+"dp_ar_transfers WHERE _id IN (SELECT ar_dp_id FROM "
		        		+"dp_list_ar_transfers WHERE dp_state_id IN (SELECT "
		        		+"dp_state_id FROM transfer_dp_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+"_id="+sqlValue(uri.getPathSegments().get(3))+" AND "
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+")))))");
				break;
				
		    case 150:
		    	MandantDbHelper.getLevel_1_cnf_ar_transfers_table().checkColumns(projection);
		        // Codes 150 to 152 cover the level 1 config transfers in the same three shapes:
		        // rows reached through the chain, state rows, and link rows.
		        queryBuilder.setTables("(SELECT * FROM level_1_cnf_ar_transfers"
		        		+" WHERE _id IN (SELECT l1_cnf_id FROM "
		        		+"l1_cnf_list_ar_transfers WHERE l1_cnf_state_id IN (SELECT "
		        		+"l1_cnf_state_id FROM transfer_l1_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
				break;
		        
		    case 151:
		    	MandantDbHelper.getL1_cnf_state_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM l1_cnf_state_ar_transfers"
		        		+" WHERE _id IN (SELECT l1_cnf_state_id FROM transfer_l1_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;
				 
		    case 152:
		    	MandantDbHelper.getTransfer_l1_cnf_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_l1_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
						break;
				 
		    case 160:
		    	MandantDbHelper.getLevel_2_cnf_ar_transfers_table().checkColumns(projection);
		        // Codes 160 to 162 are the level 2 config counterpart of codes 150 to 152.
		        queryBuilder.setTables("(SELECT * FROM level_2_cnf_ar_transfers"
		        		+" WHERE _id IN (SELECT l2_cnf_id FROM "
		        		+"l2_cnf_list_ar_transfers WHERE l2_cnf_state_id IN (SELECT "
		        		+"l2_cnf_state_id FROM transfer_l2_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id IN (SELECT _id"
		        		+" FROM ar_transfers2 WHERE "
		        		+(uri.getPathSegments().get(3).equals("0")?"":"_id="+sqlValue(uri.getPathSegments().get(3))+" AND ")
		        		+"mandanten_id="+sqlValue(uri.getPathSegments().get(1))+"))))");
						break;
		        
		    case 161:
		    	MandantDbHelper.getL2_cnf_state_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM l2_cnf_state_ar_transfers"
		        		+" WHERE _id IN (SELECT l2_cnf_state_id FROM transfer_l2_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
						break;
				 
		    case 162:
		    	MandantDbHelper.getTransfer_l2_cnf_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_l2_cnf_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
						break;
				
				//========== MIF CONFIGS
				
		    case 170:
		    	// Code 170 lists the mif_configs rows of the mandant in segment 1; this table
		    	// names its owner column mandanten_id.
		    	init_query(MandantDbHelper.getMfr_configs_table(), projection, queryBuilder, "mif_configs", "mandanten_id", uri, 1);
		        break;
		        
		    case 171:
		    	MandantDbHelper.getMfr_configs_table().checkColumns(projection);
		        queryBuilder.setTables("mif_configs");
		        // Code 171 selects one config key of the mandant, with the key escaped in the same
		        // way as code 4.
		        queryBuilder.appendWhere("mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" AND key=");
		        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;

				//========== LICENSING

			case 180:
				// Code 180 filters lock_licenses by lock_id and code 182 filters lock_license by
				// licenses_id, both taken from segment 3.
				init_query(MandantDbHelper.getLock_licenses_readed_on_table(), projection, queryBuilder, "lock_licenses", "lock_id", uri, 3);
				break;
		 
			case 182:
				init_query(MandantDbHelper.getLock_licenses_table(), projection, queryBuilder, "lock_license", "licenses_id", uri,3);
		        break;   

				//========== LOCK HW INFO
			case 190:
				// Codes 190 to 192 follow the hardware info chain: requests by lock id, infos by
				// request id, cpu infos by hw info id, each taken from segment 3.
				init_query(MandantDbHelper.getLock_hw_info_request_table(), projection, queryBuilder, "lock_hw_info_request", "lock_id", uri,3);
				break;
				
			case 191:
				init_query(MandantDbHelper.getLock_hw_info_table(), projection, queryBuilder, "lock_hw_info", "request_id", uri,3);
				break;
				
			case 192:
				init_query(MandantDbHelper.getLock_cpu_info_table(), projection, queryBuilder, "lock_cpu_info", "hw_info_id", uri,3);
				break;
		        
			case 1000:
		    	// Code 1000 returns every db_data row; code 1001 returns the row whose key is the
		    	// last path segment.
		    	MandantDbHelper.getDb_data_table().checkColumns(projection);
		    	queryBuilder.setTables("db_data");
		        break;
		        
			case 1001:
		    	MandantDbHelper.getDb_data_table().checkColumns(projection);
		    	queryBuilder.setTables("db_data");
		    	queryBuilder.appendWhere("_key=");
		    	queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;
		           
			case 1010:
		    	// The backup codes return their own status cursor and so skip the shared query and
		    	// the notification URI below.
		    	return create_backup(uri, projection, selection, selectionArgs, sortOrder);
		    	
			case 1011:
		    	return load_backup(uri, projection, selection, selectionArgs, sortOrder);
		        
		    //-------
			
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}


		// Group-by and having are always null; the table or derived table chosen above is read
		// with the caller's projection, selection, arguments and order.
		Cursor cursor = queryBuilder.query(
				database.getReadableDatabase(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);

		// Make sure that potential listeners are getting notified
		Context context = getContext();
		// Registering the URI lets observers requery when insert, update or delete later calls
		// notifyChange on it.
		if (context != null)
			cursor.setNotificationUri(context.getContentResolver(), uri);

		return cursor;
	}


    /**
     * Shared body of most simple query cases: the table object checks the projection, the builder
     * targets one table, and one column=value test is added from the chosen path segment. For
     * column mandant_id, index 1 and segments [x, 4, y] the clause is mandant_id=4. The same
     * builder is returned so the caller could chain on it.
     */
    private SQLiteQueryBuilder  init_query(I_DbTable tableType, String[] projection, SQLiteQueryBuilder  queryBuilder,
                            	  		   String table, String column, Uri uri, int argIndex)
	{
	    tableType.checkColumns(projection);
        queryBuilder.setTables(table);
        queryBuilder.appendWhere(column+"="+sqlValue(uri.getPathSegments().get(argIndex)));

		return queryBuilder;
	}


    /**
     * Turns a path segment into SQL text. A value that Long.parseLong accepts, such as 42 or -3,
     * goes in bare; anything else, such as 4a, is quoted by DatabaseUtils.sqlEscapeString and
     * gives '4a'. A number beyond the long range fails the parse and is therefore compared as a
     * quoted string.
     */
    private static String sqlValue(String value)
    {
        try
        {
            Long.parseLong(value);
            return value;
        }
        catch (NumberFormatException e)
        {
            return DatabaseUtils.sqlEscapeString(value);
        }
    }
	

    /**
     * Writes a backup of the shared preferences and the database file to the URI the caller names
     * and reports the outcome as one row: code 0 with a success text, or one of codes 1 to 38 with
     * an error text and up to three stack traces. projection must hold the file and password keys
     * and selectionArgs the matching URI and password at the same positions. The file is a 57 byte
     * header, a 20 byte SHA-1 of everything else, a 32 byte salt, a 16 byte IV, then AES
     * ciphertext of the zip digest and zip.
     */
    private Cursor create_backup(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "query BACKUP_CREATE; uri=\"" + uri + "\" projection=\"" + Arrays.toString(projection) + "\" selection=\"" + selection
                + "\" sortOrder=\"" + sortOrder + "\"");
        // These five column names are shared with load_backup; each return below follows exactly
        // one addRow.
        MatrixCursor return_value_cursor = new MatrixCursor(new String[] {"return_code", "return_message", "exception_trace1", "exception_trace2", "exception_trace3"});
        StringWriter exception1 = null;
        StringWriter exception2 = null;
        StringWriter exception3 = null;

        // requireNonNull throws here when the provider has no context, whereas load_backup returns
        // a null cursor in that case.
        Context context = Objects.requireNonNull(getContext());

        // Exactly two keys and two values are needed. The order of the pair is free because both
        // keys are looked up by name below.
        if (projection == null || projection.length != 2) {
            return_value_cursor.addRow(new Object[]{1, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }
        if (selectionArgs == null || selectionArgs.length != 2) {
            return_value_cursor.addRow(new Object[]{2, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        int uri_idx = -1;
        int pswd_idx = -1;

        // uri_idx is the position of the file key in projection, and selectionArgs at that
        // position holds the target URI; for projection [password key, file key] it is 1.
        if (context.getString(R.string.backup_file_key).equals(projection[0]))
            uri_idx = 0;
        else if (context.getString(R.string.backup_file_key).equals(projection[1]))
            uri_idx = 1;

        if (uri_idx < 0) {
            return_value_cursor.addRow(new Object[]{3, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        // Uri.parse builds a Uri without validating the text, so a bad value shows up later when
        // the descriptor is opened, as code 18.
        Uri backup_uri = Uri.parse(selectionArgs[uri_idx]);
        if (backup_uri == null) {
            return_value_cursor.addRow(new Object[]{4, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        if (context.getString(R.string.backup_pass_key).equals(projection[0]))
            pswd_idx = 0;
        else if (context.getString(R.string.backup_pass_key).equals(projection[1]))
            pswd_idx = 1;

        if (pswd_idx < 0) {
            return_value_cursor.addRow(new Object[]{5, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        // A null or empty password sets the header flag to 0, and the key is then derived from a
        // fixed default phrase instead.
        String password = selectionArgs[pswd_idx];

        // The serialized preferences go to a fixed name in the no-backup files directory. A
        // leftover copy is deleted first because createNewFile returns false for an existing file.
        File temp_preferences_file = new File(context.getNoBackupFilesDir() + File.separator + context.getString(R.string.preferences_backup_file_name));

        if (temp_preferences_file.exists()) {
            if (!temp_preferences_file.delete()) {
                return_value_cursor.addRow(new Object[]{6, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }
        }

        try {
            if (!temp_preferences_file.createNewFile()) {
                return_value_cursor.addRow(new Object[]{7, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }
        } catch (IOException e1) {
            exception1 = new StringWriter();
            e1.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{8, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        // One editor carries both the removals before the write and the restores after it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefs_editor = prefs.edit();

        // Holders for the preferences kept out of the backup; a null means the key was absent and
        // must not be put back.
        Long app_password_value = null;
        Boolean hide_pswd_proposition_value = null;
        String app_password_timeout_value = null;
        Long last_seen_on_value = null;
        String auto_backup_password_value = null;
        Boolean autransfer_data_enable = null;
        Boolean smartgo_enable = null;
        Long lastProccesdIntentId = null;
        String  max_amount_entrys_in_log = null;
        String  dev_type_sub = null;

        ObjectOutputStream output = null;

        try {
            // these preferences are taken out while the preferences are written and put back afterwards
            if (prefs.contains(context.getString(R.string.sp_app_pswd))) {
                // contains() is checked first so that a missing key leaves its holder null rather
                // than taking the getter's default.
                app_password_value = prefs.getLong(context.getString(R.string.sp_app_pswd), 0);
                prefs_editor.remove(context.getString(R.string.sp_app_pswd));
            }
            if (prefs.contains(context.getString(R.string.sp_hide_pswd_proposition))) {
                hide_pswd_proposition_value = prefs.getBoolean(context.getString(R.string.sp_hide_pswd_proposition), false);
                prefs_editor.remove(context.getString(R.string.sp_hide_pswd_proposition));
            }
            if (prefs.contains(context.getString(R.string.pref_app_password_timeout_key))) {
                app_password_timeout_value = prefs.getString(context.getString(R.string.pref_app_password_timeout_key), context.getString(R.string.pref_app_password_timeout_default));
                prefs_editor.remove(context.getString(R.string.pref_app_password_timeout_key));
            }
            if (prefs.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key))) {
                max_amount_entrys_in_log = prefs.getString(context.getString(R.string.pref_max_amount_entrys_in_log_key), context.getString(R.string.pref_max_amount_entrys_in_log_default));
                prefs_editor.remove(context.getString(R.string.pref_max_amount_entrys_in_log_key));
            }
            if (prefs.contains(context.getString(R.string.pref_dev_type_sub_key))) {
                dev_type_sub = prefs.getString(context.getString(R.string.pref_dev_type_sub_key), context.getString(R.string.pref_dev_type_sub_default));
                prefs_editor.remove(context.getString(R.string.pref_dev_type_sub_key));
            }
            if (prefs.contains(context.getString(R.string.sp_app_last_seen_on))) {
                last_seen_on_value = prefs.getLong(context.getString(R.string.sp_app_last_seen_on), 0L);
                prefs_editor.remove(context.getString(R.string.sp_app_last_seen_on));
            }

            if (prefs.contains(context.getString(R.string.sp_auto_backup_password))) {
                auto_backup_password_value = prefs.getString(context.getString(R.string.sp_auto_backup_password), null);
                prefs_editor.remove(context.getString(R.string.sp_auto_backup_password));
            }

            if (prefs.contains(context.getString(R.string.pref_autransfer_data_enable_key))) {
                autransfer_data_enable = prefs.getBoolean(context.getString(R.string.pref_autransfer_data_enable_key), false);
                prefs_editor.remove(context.getString(R.string.pref_autransfer_data_enable_key));
            }

            if (prefs.contains(context.getString(R.string.pref_smartgo_enable_key))) {
                smartgo_enable = prefs.getBoolean(context.getString(R.string.pref_smartgo_enable_key), false);
                prefs_editor.remove(context.getString(R.string.pref_smartgo_enable_key));
            }

            if (prefs.contains(context.getString(R.string.last_processed_slxx_file_intent_id_key))) {
                lastProccesdIntentId = prefs.getLong(context.getString(R.string.last_processed_slxx_file_intent_id_key), 0L);
                prefs_editor.remove(context.getString(R.string.last_processed_slxx_file_intent_id_key));
            }

            // apply() updates the in-memory preferences at once, so the removals are visible to
            // getAll() below. It runs when any of the eight values named in this test was found.
            if ((app_password_value != null) ||
                    (hide_pswd_proposition_value != null) ||
                    (app_password_timeout_value != null) ||
                    (last_seen_on_value != null) ||
                    (auto_backup_password_value != null)||
                    (autransfer_data_enable != null) ||
                    (smartgo_enable != null) ||
                    (lastProccesdIntentId != null)) {
                prefs_editor.apply();
            }

            // ObjectOutputStream writes the whole map from getAll() as one Java-serialized object;
            // unzip_files reads it back with a single readObject call.
            output = new ObjectOutputStream(new FileOutputStream(temp_preferences_file));
            Map<String, ?> entrys = prefs.getAll();
            Log.d(TAG, "****************** Shared Preferences: ******************************");
            for (Map.Entry<String, ?> entry : entrys.entrySet()) {
                // Each entry is logged with its value and runtime class before the map is written.
                Log.d(TAG, "key=" + entry.getKey() + " value=" + entry.getValue().toString() + " valuetype=" + entry.getValue().getClass());
            }
            Log.d(TAG, "****************** END Shared Preferences: ******************************");
            output.writeObject(prefs.getAll());
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
        } finally {
            // Flush and close are tried separately so a failure in one still lets the other run;
            // their traces go to exception2 and exception3.
            try {
                if (output != null) {
                    output.flush();
                }
            } catch (IOException e) {
                exception2 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception2));
                Log.e(TAG, exception2.toString());
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                exception3 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception3));
                Log.e(TAG, exception3.toString());
            }

        }

        // The removed values are put back before any error row is built, so an early error return
        // still leaves the local preferences as they were.
        if (app_password_value != null)
            prefs_editor.putLong(context.getString(R.string.sp_app_pswd), app_password_value);
        if (hide_pswd_proposition_value != null)
            prefs_editor.putBoolean(context.getString(R.string.sp_hide_pswd_proposition), hide_pswd_proposition_value);
        if (app_password_timeout_value != null)
            prefs_editor.putString(context.getString(R.string.pref_app_password_timeout_key), app_password_timeout_value);
        if (max_amount_entrys_in_log != null)
            prefs_editor.putString(context.getString(R.string.pref_max_amount_entrys_in_log_key), max_amount_entrys_in_log);
        if (dev_type_sub != null)
            prefs_editor.putString(context.getString(R.string.pref_dev_type_sub_key), dev_type_sub);
        if (last_seen_on_value !=  null)
            prefs_editor.putLong(context.getString(R.string.sp_app_last_seen_on), last_seen_on_value);
        if (auto_backup_password_value != null)
            prefs_editor.putString(context.getString(R.string.sp_auto_backup_password), auto_backup_password_value);
        if (autransfer_data_enable != null)
            prefs_editor.putBoolean(context.getString(R.string.pref_autransfer_data_enable_key), autransfer_data_enable);
        if (smartgo_enable != null)
            prefs_editor.putBoolean(context.getString(R.string.pref_smartgo_enable_key), smartgo_enable);
        if (lastProccesdIntentId != null)
            prefs_editor.putLong(context.getString(R.string.last_processed_slxx_file_intent_id_key), lastProccesdIntentId);

        if ((app_password_value != null) ||
                (hide_pswd_proposition_value != null) ||
                (app_password_timeout_value != null) ||
                (last_seen_on_value != null) ||
                (auto_backup_password_value != null) ||
                (autransfer_data_enable != null) ||
                (smartgo_enable != null) ||
                (lastProccesdIntentId != null))
            prefs_editor.apply();

        // Code 9 reports a write failure, code 10 a flush failure and code 11 a close failure. In
        // code 9 the second column holds the flush trace, or the close trace when flushing did not
        // fail.
        if (exception1 != null) {
            return_value_cursor.addRow(new Object[]{9, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2 != null ? exception2.toString() : (exception3 != null ? exception3.toString() : null), (exception3 != null && exception2 == null) ? exception3.toString() : null});
            return return_value_cursor;
        }
        if (exception2 != null) {
            return_value_cursor.addRow(new Object[]{10, context.getString(R.string.error_on_create_backup_text), exception2.toString(), exception3 != null ? exception3.toString() : null, null});
            return return_value_cursor;
        }
        if (exception3 != null) {
            return_value_cursor.addRow(new Object[]{11, context.getString(R.string.error_on_create_backup_text), exception3.toString(), null, null});
            return return_value_cursor;
        }

        File temp_zipped_file;
        try {
            // The zip is built in a temporary file in the no-backup directory, and that file is
            // read again when the encrypted copy is written.
            temp_zipped_file = File.createTempFile("dat",null, context.getNoBackupFilesDir());
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{12, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }
        FileOutputStream temp_zipped_file_fos;
        try {
            temp_zipped_file_fos = new FileOutputStream(temp_zipped_file);
        } catch (FileNotFoundException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{13, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        DigestOutputStream temp_zipped_file_dos;
        try {
            // The digest stream sits beneath the zip stream, so the SHA-1 covers the zip bytes
            // exactly as they land in the temporary file.
            temp_zipped_file_dos = new DigestOutputStream(temp_zipped_file_fos, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{14, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        ZipOutputStream prefs_zip = new ZipOutputStream(temp_zipped_file_dos);
        // One 4096 byte buffer serves every copy loop in this method.
        byte[] buffer = new byte[4096];
        try {
            FileInputStream fis = new FileInputStream(temp_preferences_file);
            // The zip entry is named after the temporary preferences file, whose name unzip_files
            // compares with R.string.preferences_backup_file_name.
            ZipEntry preferences_entry = new ZipEntry(temp_preferences_file.getName());
            prefs_zip.putNextEntry(preferences_entry);
            int length;
            while ((length = fis.read(buffer)) > 0) {
                prefs_zip.write(buffer, 0, length);
            }
            prefs_zip.closeEntry();
            fis.close();
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{15, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }

        // The serialized preferences are only needed inside the zip; a failed delete is logged and
        // the backup goes on.
        if (!temp_preferences_file.delete())
            Log.w(TAG, "delete of temporer preferences file is NOT successfull.");

        // The helper is closed before the database file is read, so none of this provider's
        // connections holds it open during the copy.
        database.close();
        // getDatabasePath gives the file of the database named mandant_data. The zip entry takes
        // that file name, which is the name unzip_files looks for.
        File database_file = context.getDatabasePath("mandant_data");
        byte[] zipped_data_digest;
        try {
            FileInputStream fis_mandant = new FileInputStream(database_file);
            ZipEntry mandant_data_entry = new ZipEntry(database_file.getName());
            prefs_zip.putNextEntry(mandant_data_entry);
            int length;
            while ((length = fis_mandant.read(buffer)) > 0) {
                prefs_zip.write(buffer, 0, length);
            }
            prefs_zip.closeEntry();
            prefs_zip.flush();
            prefs_zip.close();
            fis_mandant.close();
            // The zip stream was closed just above, which writes its central directory, so this
            // digest covers the complete zip; SHA-1 yields 20 bytes.
            MessageDigest md = temp_zipped_file_dos.getMessageDigest();
            zipped_data_digest = md.digest();
        } catch (IOException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{16, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
            return return_value_cursor;
        }
        ParcelFileDescriptor pfd_backup;
        try {
            // Mode rwt opens the target for reading and writing and truncates it, so an older file
            // at the same URI is rewritten from byte 0.
            pfd_backup = context.getContentResolver().openFileDescriptor(backup_uri, "rwt");
        } catch (FileNotFoundException e) {
            exception1 = new StringWriter();
            e.printStackTrace(new PrintWriter(exception1));
            Log.e(TAG, exception1.toString());
            return_value_cursor.addRow(new Object[]{18, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
            return return_value_cursor;
        }
        // openFileDescriptor can return null; that case becomes code 20 in the else branch at the
        // end.
        if (pfd_backup != null) {
            FileOutputStream fos_backup;
            try {
                fos_backup = new FileOutputStream(pfd_backup.getFileDescriptor());
            } catch (Exception e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                // Code 19 is reported without trace columns, unlike the neighbouring error rows.
                return_value_cursor.addRow(new Object[]{19, context.getString(R.string.error_on_create_backup_text), null, null, null});
                return return_value_cursor;
            }

            DigestOutputStream dos_backup;
            try {
                dos_backup = new DigestOutputStream(fos_backup, MessageDigest.getInstance("SHA-1"));
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    fos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{21, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{22, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            try {
                // The header starts with a fixed ASCII label padded with spaces. load_backup reads
                // its first 32 bytes as the application name and compares the first 13 with the
                // expected label.
                dos_backup.write("Doorlock Tool                   ".getBytes(StandardCharsets.US_ASCII));
                byte[] four_bytes = new byte[4];
                // Then comes the file format version, 1, as four bytes at offset 32; load_backup
                // refuses any value above 1.
                dos_backup.write(ByteUtils.intToBytes(1, four_bytes, 0));
                // The app's own package info supplies versionName and versionCode; a missing
                // package is reported as code 24.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String name = pInfo.versionName;
                int code = pInfo.versionCode;
                Log.d(TAG, "\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4 versionName = \"" + name + "\" versionCode = \"" + code + "\"");
                // A debug suffix is dropped, so a name such as 1.4.2-debug becomes 1.4.2 before it
                // is split.
                name = name.replace("-debug","");
                Log.d(TAG, "\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4 versionName = \"" + name + "\" versionCode = \"" + code + "\"");
                // The first three dot-separated tokens are written as four-byte ints at offsets
                // 36, 40 and 44. A name with fewer than three parts, or with a non-numeric part,
                // throws from nextToken or parseInt, and neither exception is caught here.
                StringTokenizer st = new StringTokenizer(name,".",false);
                int count = 0;
                while(count < 3) {
                    ByteUtils.intToBytes(Integer.parseInt(st.nextToken()), four_bytes, 0);
                    dos_backup.write(four_bytes);
                    count++;
                }
                // versionCode goes to offset 48 and the database version, 71, to offset 52;
                // load_backup refuses a backup whose value there is above 71.
                four_bytes = ByteUtils.intToBytes(code, four_bytes, 0);
                dos_backup.write(four_bytes);
                four_bytes = ByteUtils.intToBytes(71, four_bytes, 0);
                dos_backup.write(four_bytes);
                // Byte 56 records whether the caller gave a password: 1 for a non-empty one, 0
                // otherwise. That byte completes the 57 byte header.
                dos_backup.write((password != null && password.length() != 0) ? 1 : 0);
                dos_backup.flush();
                // Twenty zero bytes are written straight to fos_backup, past the digest stream, as
                // a placeholder for the file digest written at the end. Because they are not
                // hashed, load_backup can switch its digest off while reading them.
                count = 0;
                while(count < 20) {
                    fos_backup.write(0);
                    count++;
                }
                fos_backup.flush();
            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{23, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (PackageManager.NameNotFoundException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{24, String.format(context.getString(R.string.file_not_found_text), backup_uri.getLastPathSegment()), exception1.toString(), null, null});
                return return_value_cursor;
            }
            // In the same case decrypt_files substitutes R.string.default_backup_password, so both
            // sides need the same phrase for such a backup to open.
            if (password == null || password.length() == 0) {
                password = "default backup password";
            }

            // One SecureRandom supplies both the salt and the IV.
            SecureRandom random = new SecureRandom();
            // Each backup gets a fresh 32 byte salt. It is stored unencrypted right after the
            // placeholder, at offset 77.
            byte[] salt = new byte[32];
            random.nextBytes(salt);
            // PBKDF2 with HMAC-SHA1, 9892 iterations and a 256 bit output yields a 32 byte key;
            // decrypt_files must use the same three values or the key differs.
            PBEKeySpec pbekeyspec = new PBEKeySpec(password.toCharArray(), salt, 9892, 256);
            Log.d(TAG, "########################## salt : " + ByteUtils.byteArrayToHexString(salt, " ", false));
            SecretKeyFactory secretkeyfactory;
            try {
                // The factory and cipher lookups fail only when the platform lacks the algorithm.
                // Each such failure closes the streams and reports its own code between 25 and 36,
                // with a second trace when closing also failed.
                secretkeyfactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception1.toString());
                    return_value_cursor.addRow(new Object[]{25, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{26, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            byte[] key_data;
            try {
                // getEncoded returns the 32 derived key bytes.
                key_data = secretkeyfactory.generateSecret(pbekeyspec).getEncoded();
            } catch (InvalidKeySpecException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{27, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{28, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            SecretKeySpec secret_key_spec;
            // The derived bytes are used directly as the AES key, so the payload is encrypted with
            // AES-256 in CBC mode with PKCS5 padding.
            secret_key_spec = new SecretKeySpec(key_data, "AES");

            Cipher cip;
            try {
                cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{29, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{30, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (NoSuchPaddingException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{31, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{32, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }

            // The IV length is the cipher's block size, 16 bytes for AES, which matches the 16
            // bytes decrypt_files copies from offset 109.
            byte[] iv = new byte[cip.getBlockSize()];
            random.nextBytes(iv);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            Log.d(TAG, "########################## iv : " + ByteUtils.byteArrayToHexString(iv, " ", false));
            try {
                // The key and IV are bound here; decrypt_files rebuilds the same pair from the
                // stored salt and IV for DECRYPT_MODE.
                cip.init(Cipher.ENCRYPT_MODE, secret_key_spec, ivParams);
            } catch (InvalidAlgorithmParameterException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{33, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{34, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            } catch (InvalidKeyException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                try {
                    dos_backup.close();
                    pfd_backup.close();
                } catch (IOException e1) {
                    exception2 = new StringWriter();
                    e1.printStackTrace(new PrintWriter(exception2));
                    Log.e(TAG, exception2.toString());
                    return_value_cursor.addRow(new Object[]{35, context.getString(R.string.error_on_create_backup_text), exception1.toString(), exception2.toString(), null});
                    return return_value_cursor;
                }
                return_value_cursor.addRow(new Object[]{36, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
            try {
                // Salt and IV pass through the digest stream and end the unencrypted part at 57 +
                // 20 + 32 + 16 = 125 bytes.
                dos_backup.write(salt);
                dos_backup.write(iv);
                dos_backup.flush();

            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{37, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
            try {
                // The cipher stream writes into the digest stream, so the file digest covers the
                // ciphertext rather than the plain zip.
                CipherOutputStream cos_backup = new CipherOutputStream(dos_backup, cip);
                Log.d(TAG, "########################## zipped_data_digest : " + ByteUtils.byteArrayToHexString(zipped_data_digest, " ", false));
                // The first 20 plaintext bytes are the zip digest; decrypt_files reads them before
                // the zip data and compares them with its own digest afterwards.
                cos_backup.write(zipped_data_digest);
                FileInputStream temp_zipped_file_fis = new FileInputStream(temp_zipped_file);
                int length;
                while ((length = temp_zipped_file_fis.read(buffer)) > 0) {
                    cos_backup.write(buffer, 0, length);
                }
                temp_zipped_file_fis.close();
                // The temporary zip is deleted once it has been copied; a failed delete only logs
                // a warning.
                if (!temp_zipped_file.delete())
                    Log.w(TAG, "temp_zipped_file could NOT be deleted.");

                cos_backup.flush();
                // close() runs the cipher's final step, which writes the last padded block, and
                // closes the streams beneath it; the digest taken next therefore includes that
                // block.
                cos_backup.close();
                MessageDigest backup_md = dos_backup.getMessageDigest();
                // The file digest covers the header, salt, IV and the whole ciphertext, but not
                // the 20 placeholder bytes.
                byte[] file_data_digest = backup_md.digest();
                // the digest goes into the 20 reserved bytes behind the 57 byte header
                FileOutputStream prefix_fos = new FileOutputStream(pfd_backup.getFileDescriptor());
                // A second stream on the same descriptor is positioned instead of reopening the
                // URI, so the write lands in the same file without truncating it.
                prefix_fos.getChannel().position(57L);
                prefix_fos.write(file_data_digest);
                prefix_fos.flush();
                prefix_fos.close();
                // The descriptor is closed only after the digest has been written into the
                // placeholder.
                pfd_backup.close();
                Log.d(TAG, "########################## file_data_digest : " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false));
            } catch (IOException e) {
                exception1 = new StringWriter();
                e.printStackTrace(new PrintWriter(exception1));
                Log.e(TAG, exception1.toString());
                return_value_cursor.addRow(new Object[]{38, context.getString(R.string.error_on_create_backup_text), exception1.toString(), null, null});
                return return_value_cursor;
            }
        } else {
            // Code 20: the resolver returned no descriptor for the backup URI.
            return_value_cursor.addRow(new Object[]{20, context.getString(R.string.error_on_create_backup_text), null, null, null});
            return return_value_cursor;
        }

        // Code 0: every step succeeded.
        return_value_cursor.addRow(new Object[]{0, context.getString(R.string.backup_sucessfull_created_text), null, null, null});
        return return_value_cursor;
    }

    // Used when a backup file is loaded in MandantDb.
    // projection holds the keys R.string.backup_file_key and R.string.backup_pass_key in any order,
    // selectionArgs holds the matching values (backup uri and password).
    private Cursor load_backup(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        // Reads a backup written by create_backup in two passes. The first pass checks the header
        // and the SHA-1 of everything after it; the second rereads the 125 unencrypted bytes and
        // hands the rest of the stream to decrypt_files and the resulting zip to unzip_files.
        // Codes 1 to 21 come from this method, 22 to 37 from decrypt_files, 38 from closing the
        // stream, and 39 to 46 from unzip_files; 0 means the database and preferences were
        // replaced.
        Log.d(TAG, "query BACKUP_LOAD; uri=\"" + uri +"\" projection=\"" + Arrays.toString(projection) +
                "\" selection=\"" + selection + "\" selectionArgs=\"" + Arrays.toString(selectionArgs) +
                "\" sortOrder=\"" + sortOrder + "\"");
        MatrixCursor cursor = new MatrixCursor(new String[]{"return_code", "return_message",
                "exception_trace1", "exception_trace2", "exception_trace3"});
        final Context context = getContext();
        // Unlike create_backup, a missing context yields a null cursor rather than a status row.
        if (context == null) {
            Log.e(TAG, "context is NULL.");
            return null;
        }

        if (projection == null || projection.length != 2) {
            cursor.addRow(new Object[]{1, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        if (selectionArgs == null || selectionArgs.length != 2) {
            cursor.addRow(new Object[]{2, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        // This is the same lookup as in create_backup: the index of the file key names the
        // selectionArgs entry that holds the URI, and the variable is then reused for the password
        // key.
        int index_array_pos = -1;
        if (context.getString(R.string.backup_file_key).equals(projection[0])) {
            index_array_pos = 0;
        } else if (context.getString(R.string.backup_file_key).equals(projection[1])) {
            index_array_pos = 1;
        }

        if (index_array_pos < 0) {
            cursor.addRow(new Object[]{3, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }
        // The text is parsed as given. If it names nothing that can be opened, openInputStream
        // throws FileNotFoundException, which is reported as code 5 with a file-not-found message.
        final Uri backup_uri = Uri.parse(selectionArgs[index_array_pos]);

        if (backup_uri == null) {
            cursor.addRow(new Object[]{4, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }

        index_array_pos = -1;
        if (context.getString(R.string.backup_pass_key).equals(projection[0])) {
            index_array_pos = 0;
        } else if (context.getString(R.string.backup_pass_key).equals(projection[1])) {
            index_array_pos = 1;
        }

        if (index_array_pos < 0) {
            cursor.addRow(new Object[]{5, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return cursor;
        }
        // password may be null or empty; that only matters later, when the header flag shows the
        // backup was made with one.
        final String password = selectionArgs[index_array_pos];

        InputStream backup_input_stream;

        try {
            backup_input_stream = context.getContentResolver().openInputStream(backup_uri);
        } catch (FileNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{5, String.format(context.getString(R.string.file_not_found_text),
                    backup_uri.getLastPathSegment()), sw.toString(), null, null});
            return cursor;
        }

        byte[] buffer = new byte[4096];
        DigestInputStream digest_backup_input_stream;
        try {
            // The first pass reads through a SHA-1 digest stream so that the file digest can be
            // recomputed while the file is scanned.
            digest_backup_input_stream = new DigestInputStream(backup_input_stream, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{7, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return cursor;
        }

        int len;
        try {
            // One read asks for up to 57 bytes, the length of the header.
            len = digest_backup_input_stream.read(buffer,0,57);
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{8, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return cursor;
        }

        // A minimum length is needed to check "Doorlock Tool".
        long bytes_read = len;
        // A read of two bytes or less, including -1 for an empty file, skips every check and falls
        // through to code 12 at the end.
        if (len > 2) {
            try {
                String header_string = new String(buffer, 0, 13, StandardCharsets.US_ASCII);
                // The first 13 bytes of a backup must spell "Doorlock Tool", as create_backup writes
                // them. Shorter reads still compare 13 buffer bytes, and the length is only checked afterwards.
                if (header_string.compareTo("Doorlock Tool") != 0) {
                    cursor.addRow(new Object[]{9, String.format(context.getString(R.string.error_file_is_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                    return cursor;
                }

                if (bytes_read < 57) {
                    cursor.addRow(new Object[]{10, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                    return cursor;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{11, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // start digest stream
            int file_data_digest_size = 20;
            // Holds the 20 stored digest bytes read from offsets 57 to 76.
            byte[] file_data_digest = new byte[file_data_digest_size];
            byte[] calculated_file_data_digest;

            try {
                // The digest is switched off while the stored digest is read, mirroring
                // create_backup, which wrote the placeholder outside its digest.
                digest_backup_input_stream.on(false);
                bytes_read += digest_backup_input_stream.read(file_data_digest);
                digest_backup_input_stream.on(true);
                // The loop reads until the end of the stream, so the digest covers the whole
                // rest of the file.
                int read_count;
                while ((read_count = digest_backup_input_stream.read(buffer)) != -1) {
                    bytes_read += read_count;
                }

                // This yields the SHA-1 of bytes 0 to 56 plus everything from byte 77 to the end,
                // the same ranges create_backup hashed.
                calculated_file_data_digest = digest_backup_input_stream.getMessageDigest().digest();

                String log_string = "file_data_digest:            " + ByteUtils.byteArrayToHexString(file_data_digest, " ", false);
                Log.d(TAG, log_string);

                log_string = "calculated_file_data_digest: " + ByteUtils.byteArrayToHexString(calculated_file_data_digest, " ", false);
                Log.d(TAG, log_string);

                // The first stream has been read to its end and is not used again.
                digest_backup_input_stream.close();
            } catch (Exception e) {

                // too short to be a backup file
                if (bytes_read < 125) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    cursor.addRow(new Object[]{13, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                            backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), sw.toString(), null, null});
                    return cursor;
                } else {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                    cursor.addRow(new Object[]{14, context.getString(R.string.error_on_load_backup_text),
                            sw.toString(), null, null});
                    return cursor;
                }
            }

            // a minimum size is needed so that the following logic can check the length in each step
            if (bytes_read < 125) {
                cursor.addRow(new Object[]{15, String.format(context.getString(R.string.error_file_is_corrupt_or_not_slx_backup_text),
                        backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});
                return cursor;
            }

            // The byte loop below reads 20 entries of the computed digest, so a shorter digest is
            // rejected first.
            if (calculated_file_data_digest.length < file_data_digest_size) {
                cursor.addRow(new Object[]{16, context.getString(R.string.error_on_load_backup_text),
                        null, null, null});
                return cursor;
            }

            // Any differing byte means the file no longer matches what was written; it is reported
            // as code 17 before any decryption is tried.
            for (int i = 0; i < file_data_digest_size; i++) {
                if (file_data_digest[i] != calculated_file_data_digest[i]) {
                    cursor.addRow(new Object[]{17, String.format(context.getString(R.string.error_backup_file_is_corrupt_text),
                            backup_uri.getLastPathSegment()), null, null, null});
                    return cursor;
                }
            }
            // end digest stream

            // Start to really read it now: the file is opened again and read from the start.
            InputStream is;
            // A new stream is needed because the first one was read to the end and closed; this
            // one starts again at byte 0.
            try {
                is = Objects.requireNonNull(context.getContentResolver().openInputStream(backup_uri));

                // read header (57), file digest (20), salt (32), iv (16)
                is.read(buffer, 0, 125);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{19, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // Unpacking the app_version.
            int file_version = 0;
            String app_name = "";

            try {
                String log_string = "buffer = " + ByteUtils.byteArrayToHexString(buffer, " ", false);
                Log.d(TAG, log_string);
                // app_name is the first 32 bytes, the padded label, and is used only in the
                // message for code 18.
                app_name = new String(buffer,0, 32, StandardCharsets.US_ASCII);

                // Offsets follow create_backup's layout: file version at 32, the three version
                // parts at 36 to 47, versionCode at 48 and database version at 52.
                file_version = ByteUtils.toInt(buffer, 32);
                log_string = "file_version = " + file_version;
                Log.d(TAG, log_string);

                int app_version_major;
                int app_version_minor;
                int app_version_release;
                byte[] buffer_embedded = new byte[4];
                // The three version ints are read four bytes at a time from a stream over bytes 36
                // to 47.
                ByteArrayInputStream extracted_buffer_stream = new ByteArrayInputStream(buffer, 36, 3 * 4);

                int i = 0;
                int[] version = new int[3];
                while (i < 3) {
                    extracted_buffer_stream.read(buffer_embedded);
                    version[i] = ByteUtils.toInt(buffer_embedded, 0);
                    i++;
                }

                app_version_major = version[0];
                app_version_minor = version[1];
                app_version_release = version[2];

                extracted_buffer_stream.close();
                log_string = String.format(Locale.ENGLISH, "app version = %d.%d.%d", app_version_major, app_version_minor, app_version_release);
                Log.d(TAG, log_string);

                int app_version_code = ByteUtils.toInt(buffer, 48);
                log_string = "app version code = " + app_version_code;
                Log.d(TAG, log_string);

                int db_version = ByteUtils.toInt(buffer, 52);
                log_string = "db_version = " + db_version;
                Log.d(TAG, log_string);

                // A backup made by a newer app version or with a newer database cannot be loaded.
                if (file_version > 1 || db_version > 71) {
                    is.close();
                    // The label is rebuilt word by word with single spaces, so the padding
                    // collapses to one trailing space; a label that reduces to App followed by a
                    // space is blanked, so the message then shows no name.
                    StringTokenizer tokens = new StringTokenizer(app_name, " ", false);
                    StringBuilder result = new StringBuilder();
                    while (tokens.hasMoreTokens()) {
                        result.append(tokens.nextToken());
                        result.append(" ");
                    }
                    if (result.toString().equals("App ")) {
                        result = new StringBuilder();
                    }
                    // The running app's versionName is placed in the message next to the backup's
                    // three version parts.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    cursor.addRow(new Object[]{18, String.format(context.getString(R.string.error_backup_is_newer_as_current_engine_text),
                            context.getString(R.string.app_name), result.toString(),
                            app_version_major, app_version_minor, app_version_release, pInfo.versionName),
                            null, null, null});
                    return cursor;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{19, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // check if password is necessary
            if (((buffer[56] > 0) && (password == null || password.length() == 0))) {
                // Byte 56 is the flag create_backup set. A backup made with a password cannot be
                // opened without one, and code 20 is returned before any temporary file is
                // created.
                cursor.addRow(new Object[]{20, context.getString(R.string.error_backup_need_password_text),
                        null, null, null});
                return cursor;
            }

            // create temp files
            File temp_zip_file; // it will be deleted later
            try {
                // The decrypted zip is written to a temporary file in the no-backup directory.
                temp_zip_file = File.createTempFile("dat", null, context.getNoBackupFilesDir());
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{21, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }

            // Decrypt the rest of the reopened stream into the temporary zip file.
            int return_code = this.decrypt_files(context, buffer, is,
                    temp_zip_file, password, 22, cursor);
            // The stream is closed whatever decrypt_files returned; a close failure adds code 38
            // and returns.
            try {
                is.close();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                cursor.addRow(new Object[]{38, context.getString(R.string.error_on_load_backup_text),
                        sw.toString(), null, null});
                return cursor;
            }
            // A non-zero result means decrypt_files has already added its row, so the cursor is
            // returned as it is.
            if (return_code != 0) {
                return cursor;
            }

            // Unpacking codes start at 39, right after the 38 used for the close failure above.
            return_code = this.unzip_files(context, buffer, temp_zip_file, 39, cursor);

            // The temporary zip is deleted whether or not unpacking worked.
            if (!temp_zip_file.delete()) {
                Log.d(TAG, "temp_zipped_file could not be deleted.");
            }
            if (return_code != 0) {
                return cursor;
            }
            // do some post processing
            SQLiteDatabase db = this.database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("need_extra_request", true);
            int updated_rows = db.update("lock_hw_info_request", values, null, null);
            String log_string = "LockHwInfoRequestTable: updated info_need_update = true " + updated_rows + " rows.";
            Log.d(TAG, log_string);

            cursor.addRow(new Object[]{0, context.getString(R.string.load_backup_successful_text),
                    null, null, null});

            return cursor;
        }

        // file too short to hold the header
        cursor.addRow(new Object[]{12, String.format(context.getString(R.string.error_file_is_not_slx_backup_text),
                backup_uri.getLastPathSegment(), context.getString(R.string.app_name)), null, null, null});

        return cursor;
    }

    // Decrypts the rest of the backup stream into temp_zip_file and checks its SHA-1 digest.
    // Returns 0 on success; otherwise an error row (codes from start_err on) is added to the cursor and 1 is returned.
    // A wrong password is reported with its own message.
    private int decrypt_files(Context context, byte[] buffer, InputStream backup_input_stream,
                               File temp_zip_file, String password, int start_err, MatrixCursor cursor) {
        String pass_phrase;
        // A backup made without a password is opened with R.string.default_backup_password, the
        // counterpart of create_backup's fallback phrase.
        if (password == null || password.length() == 0) {
            pass_phrase = context.getString(R.string.default_backup_password);
        } else {
            pass_phrase = password;
        }

        byte[] salt = new byte[32];
        // The salt sits at offset 77, after the 57 byte header and the 20 byte file digest.
        System.arraycopy(buffer, 77, salt, 0, 32);

        String log_string = "salt = " + ByteUtils.byteArrayToHexString(salt, " ", false);
        Log.d(TAG, log_string);
        byte[] key;
        SecretKeyFactory secret_key_factory;
        int iteration_count = 9892;
        int key_length = 256;
        // The iteration count and key length must equal create_backup's 9892 and 256, or the
        // derived key differs and decryption fails.
        PBEKeySpec pbe_key_spec = new PBEKeySpec(pass_phrase.toCharArray(), salt, iteration_count, key_length);
        try {
            secret_key_factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        try {
            key = secret_key_factory.generateSecret(pbe_key_spec).getEncoded();
        } catch (InvalidKeySpecException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 1, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 2, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        } catch (NoSuchPaddingException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 3, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        final byte[] iv = new byte[16];
        // The IV is the 16 bytes starting at offset 109, which is 77 + 32.
        System.arraycopy(buffer, 109, iv, 0, 16);
        log_string = "iv = " + ByteUtils.byteArrayToHexString(iv, " ", false);
        Log.d(TAG, log_string);

        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key_spec, iv_spec);
        } catch (InvalidAlgorithmParameterException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 4, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        } catch (InvalidKeyException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 5, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        // The caller has already consumed the 125 unencrypted bytes, so this stream decrypts the
        // file from byte 125 on.
        CipherInputStream cipher_input_stream = new CipherInputStream(backup_input_stream, cipher);

        // start digest stream
        // the first 20 decrypted bytes hold the SHA-1 digest of the zip data
        int zip_digest_size = 20;
        byte[] zip_digest = new byte[zip_digest_size];

        try {
            // One read is expected to return the whole 20 byte zip digest; a shorter result is
            // code start_err + 7.
            int i = cipher_input_stream.read(zip_digest);
            if (i < zip_digest_size) {
                cursor.addRow(new Object[]{start_err + 7, context.getString(R.string.error_on_load_backup_text),
                        null, null, null});
                return 1;
            }
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 6, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        DigestInputStream digest_cipher_input_stream;
        try {
            // Only the bytes after the stored digest pass through this digest, which matches
            // create_backup hashing the zip alone.
            digest_cipher_input_stream = new DigestInputStream(cipher_input_stream, MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 8, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        FileOutputStream temp_zip_file_output_stream;
        try {
            temp_zip_file_output_stream = new FileOutputStream(temp_zip_file);
        } catch (FileNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 9, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        try {
            int len;
            // Decrypted zip bytes are copied to the temporary file while the digest is updated
            // with each block.
            while ((len = digest_cipher_input_stream.read(buffer)) > 0) {
                temp_zip_file_output_stream.write(buffer, 0, len);
            }
        } catch (IOException e) {

            // The cause's message is tested for either spelling of the bad decrypt text. A match
            // gives code start_err + 10 with the wrong-password text and no trace; any other cause
            // gives start_err + 11 with the trace.
            Throwable cause = e.getCause();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            String return_message = context.getString(R.string.error_on_load_backup_text);
            // a padding error on decrypt means a wrong password
            if (cause != null && cause.getMessage() != null && (cause.getMessage().endsWith("bad decrypt") || cause.getMessage().endsWith("BAD_DECRYPT"))) {
                return_message += "\n\n" + context.getString(R.string.wrong_password);
                cursor.addRow(new Object[]{start_err + 10, return_message,
                        null, null, null});
            } else {
                cursor.addRow(new Object[]{start_err + 11, return_message,
                        sw.toString(), null, null});
            }
            return 1;
        }
        try {
            digest_cipher_input_stream.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 12, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }
        try {
            temp_zip_file_output_stream.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            cursor.addRow(new Object[]{start_err + 13, context.getString(R.string.error_on_load_backup_text),
                    sw.toString(), null, null});
            return 1;
        }

        byte[] calculated_zip_digest;
        // Closing the digest stream does not reset the digest, so digest() here covers every zip
        // byte that was read.
        calculated_zip_digest = digest_cipher_input_stream.getMessageDigest().digest();
        if (calculated_zip_digest.length < zip_digest_size) {
            if (!temp_zip_file.delete()) {
                Log.w(TAG, "temp_zip_file could not be deleted.");
            }
            cursor.addRow(new Object[]{start_err + 14, context.getString(R.string.error_on_load_backup_text),
                    null, null, null});
            return 1;
        }

        log_string = "zipfile_data_digest:            " + ByteUtils.byteArrayToHexString(zip_digest, " ", false);
        Log.d(TAG, log_string);

        log_string = "calculated_zipfile_data_digest: " + ByteUtils.byteArrayToHexString(calculated_zip_digest, " ", false);
        Log.d(TAG, log_string);

        // A mismatch after a clean decrypt is also reported with the wrong-password text, as code
        // start_err + 15, and the temporary zip is deleted.
        for (int i = 0; i < zip_digest_size; i++) {
            if (zip_digest[i] != calculated_zip_digest[i]) {
                if (!temp_zip_file.delete()) {
                    Log.w(TAG, "temp_zip_file could not be deleted.");
                }
                cursor.addRow(new Object[]{start_err+15,
                                            context.getString(R.string.wrong_password),
                                            null, null, null});
                return 1;
            }
        }
        // end digest stream
        return 0;
    }

    // Classes that may appear in a serialized preferences map
    private static final Set<String> PREFERENCES_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.TreeMap",
            "java.util.HashSet", "java.util.LinkedHashSet", "java.util.TreeSet",
            "java.lang.Boolean", "java.lang.Float", "java.lang.Integer", "java.lang.Long",
            "java.lang.Number", "java.lang.String"));

    // Restores the database and the preferences from a backup zip. Each failure point adds a row
    // with its own code (column_id + 0..7) to the cursor and returns 1; success returns 0.
    private int unzip_files(final Context context, final byte[] buffer, final File backup_file, int column_id, MatrixCursor cursor) {
        // The caller owns the temporary zip file; load_backup deletes it after this method
        // returns.
        FileInputStream file_input_stream = null;

        try {
            file_input_stream = new FileInputStream(backup_file);
        } catch (FileNotFoundException e) {
            StringWriter error_write = new StringWriter();
            PrintWriter error_print_writer = new PrintWriter(error_write);
            e.printStackTrace(error_print_writer);

            Log.e(TAG, error_write.toString());
            cursor.addRow(new Object[]{column_id, context.getString(R.string.error_on_load_backup_text), error_write.toString(), null, null});
            return 1;
        }

        // Entries are handled in file order: mandant_data overwrites the database file, the
        // preferences entry replaces the shared preferences, and any other name is passed over by
        // closeEntry.
        ZipInputStream zip_input_stream = new ZipInputStream(file_input_stream);

        {
            StringWriter extract_error_write = null;
            PrintWriter extract_error_print_writer;
            StringWriter close_error_write = null;
            PrintWriter close_error_print_writer;
            ZipEntry entry = null;

            // The loop ends only through the break on a null entry or through a return after an
            // error row.
            do {

                StringWriter entry_close_error_write = null;

                try {
                    entry = zip_input_stream.getNextEntry();
                } catch (IOException e) {
                    extract_error_write = new StringWriter();
                    extract_error_print_writer = new PrintWriter(extract_error_write);
                    e.printStackTrace(extract_error_print_writer);
                    e.printStackTrace();

                    try {
                        zip_input_stream.close();
                    } catch (IOException e2) {
                        close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }
                }

                // Code column_id + 1: reading the next entry header failed.
                if (extract_error_write != null) {
                    cursor.addRow(new Object[]{column_id + 1, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : null, null});
                    return 1;
                }

                // getNextEntry returns null after the last entry, which ends the loop.
                if (entry == null)
                    break;

                Log.d(TAG, "entry = " + entry);

                if ("mandant_data".equals(entry.getName())) {
                    // The helper is closed so the provider holds no open connection while the
                    // database file is replaced.
                    database.close();

                    FileOutputStream file_output_stream = null;
                    File mandant_data_backup_file = context.getDatabasePath("mandant_data");
                    int bytes_read;

                    try {
                        file_output_stream = new FileOutputStream(mandant_data_backup_file);

                        if (mandant_data_backup_file.exists())
                            file_output_stream.getChannel().truncate(0);

                        // A ZipInputStream read stops at the end of the current entry, so only
                        // this entry's bytes land in the file.
                        while ((bytes_read = zip_input_stream.read(buffer)) > 0)
                            file_output_stream.write(buffer, 0, bytes_read);

                        file_output_stream.close();
                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (file_output_stream != null) {
                            try {
                                file_output_stream.close();
                            } catch (Exception e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        try {
                            zip_input_stream.close();
                        } catch (Exception e2) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e2.printStackTrace(close_error_print_writer);
                            e2.printStackTrace();
                        }
                    }

                    if (extract_error_write != null) {
                        // Code column_id + 2: copying the database entry failed. The second and
                        // third columns hold whichever close errors occurred.
                        cursor.addRow(new Object[]{column_id + 2, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }
                } else if (context.getString(R.string.preferences_backup_file_name).equals(entry.getName())) {
                    FileOutputStream file_output_stream = null;
                    // The preferences entry is first written to a file of the same name in the
                    // no-backup directory, read back from there, and deleted afterwards.
                    File prefs_file = new File(context.getNoBackupFilesDir() + File.separator + entry.getName());
                    int bytes_read;

                    try {
                        file_output_stream = new FileOutputStream(prefs_file);

                        if (prefs_file.exists())
                            file_output_stream.getChannel().truncate(0);

                        while ((bytes_read = zip_input_stream.read(buffer)) > 0)
                            file_output_stream.write(buffer, 0, bytes_read);

                        file_output_stream.close();
                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (file_output_stream != null) {
                            try {
                                file_output_stream.close();
                            } catch (Exception e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        try {
                            zip_input_stream.close();
                        } catch (Exception e2) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e2.printStackTrace(close_error_print_writer);
                            e2.printStackTrace();
                        }
                    }

                    if (extract_error_write != null) {
                        cursor.addRow(new Object[]{column_id + 3, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }

                    ObjectInputStream preferences_object_input_stream = null;

                    try {
                        // resolveClass runs for every class descriptor in the stream, so a stream
                        // naming any class outside PREFERENCES_CLASSES fails with
                        // InvalidClassException before that class is loaded.
                        preferences_object_input_stream = new ObjectInputStream(new FileInputStream(prefs_file)) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!PREFERENCES_CLASSES.contains(desc.getName()))
                                    throw new InvalidClassException(desc.getName(), "class is not supported in preferences file");
                                return super.resolveClass(desc);
                            }

                            // Dynamic proxy descriptors are refused in every case.
                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("proxy classes are not supported in preferences file");
                            }
                        };

                        // preferences supplies the current values; local_edit is a separate editor
                        // that clears everything and then writes the backup's values.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        final SharedPreferences.Editor local_edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

                        // Local values that must survive the restore of the backed up preferences
                        final Long local_app_password = preferences.contains(context.getString(R.string.sp_app_pswd)) ? preferences.getLong(context.getString(R.string.sp_app_pswd), 0) : null;
                        final boolean hide_pswd_proposition_def = false;
                        final Boolean local_hide_pswd_proposition = preferences.contains(context.getString(R.string.sp_hide_pswd_proposition)) ? preferences.getBoolean(context.getString(R.string.sp_hide_pswd_proposition), hide_pswd_proposition_def) : null;
                        final String app_password_timeout_def = context.getString(R.string.pref_app_password_timeout_default);
                        final String local_app_password_timeout = preferences.contains(context.getString(R.string.pref_app_password_timeout_key)) ? preferences.getString(context.getString(R.string.pref_app_password_timeout_key), app_password_timeout_def) : null;
                        final String max_amount_entrys_def = context.getString(R.string.pref_max_amount_entrys_in_log_default);
                        final String local_max_amount_entrys_in_log = preferences.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key)) ? preferences.getString(context.getString(R.string.pref_max_amount_entrys_in_log_key), max_amount_entrys_def) : null;
                        final String pref_dev_type_sub_def = context.getString(R.string.pref_dev_type_sub_default);
                        final String local_dev_type_sub = preferences.contains(context.getString(R.string.pref_dev_type_sub_key)) ? preferences.getString(context.getString(R.string.pref_dev_type_sub_key), pref_dev_type_sub_def) : null;
                        final Long local_app_last_seen_on = preferences.contains(context.getString(R.string.sp_app_last_seen_on)) ? preferences.getLong(context.getString(R.string.sp_app_last_seen_on), 0) : null;
                        final String local_auto_backup_password = preferences.contains(context.getString(R.string.sp_auto_backup_password)) ? preferences.getString(context.getString(R.string.sp_auto_backup_password), null) : null;

                        // An editor applies clear() before all of its other edits on commit,
                        // whatever the call order, so the puts below survive it.
                        local_edit.clear();

                        // The object must be a Map with String keys and values of the supported
                        // preference types. Anything else throws IllegalArgumentException, which
                        // the catch turns into code column_id + 4.
                        Object preferences_object = preferences_object_input_stream.readObject();

                        if (preferences_object instanceof Map<?, ?>) {
                            Map<?, ?> loaded_preferences = (Map<?, ?>) preferences_object;

                            for (Map.Entry<?, ?> entry2 : loaded_preferences.entrySet()) {
                                final Object v = entry2.getValue();
                                String key;

                                if (entry2.getKey() instanceof String)
                                    key = (String) entry2.getKey();
                                else
                                    throw new IllegalArgumentException("read preferences from file: entry key class " + entry2.getKey() + " is not a String");

                                if (v instanceof Boolean)
                                    local_edit.putBoolean(key, (Boolean) v);
                                else if (v instanceof Float)
                                    local_edit.putFloat(key, (Float) v);
                                else if (v instanceof Integer)
                                    local_edit.putInt(key, (Integer) v);
                                else if (v instanceof Long)
                                    local_edit.putLong(key, (Long) v);
                                else if (v instanceof String)
                                    local_edit.putString(key, ((String) v));
                                else if (v instanceof Set<?>) {
                                    // A Set value is copied element by element and must hold only
                                    // Strings; a set holding an Integer throws.
                                    Set<String> string_set_value = new HashSet<>();

                                    for (Object o : (Set<?>) v) {
                                        if (o instanceof String)
                                            string_set_value.add((String) o);
                                        else
                                            throw new IllegalArgumentException("read preferences from file: value class Set<" + v.getClass() + "> is not supported.");
                                    }

                                    local_edit.putStringSet(key, string_set_value);
                                } else throw new IllegalArgumentException("read preferences from file: class " + v.getClass() + " is not supported.");
                            }

                            // For each kept key the later edit wins. When the device had the key,
                            // remove() then put() leave the local value in place of the backup's;
                            // when it had none, the backup's value stays. A backup holding timeout
                            // 5 on a device holding 10 therefore ends with 10.
                            if (preferences.contains(context.getString(R.string.sp_app_pswd)))
                                local_edit.remove(context.getString(R.string.sp_app_pswd));
                            if (local_app_password != null)
                                local_edit.putLong(context.getString(R.string.sp_app_pswd), local_app_password);
                            if (preferences.contains(context.getString(R.string.sp_hide_pswd_proposition)))
                                local_edit.remove(context.getString(R.string.sp_hide_pswd_proposition));
                            if (local_hide_pswd_proposition != null)
                                local_edit.putBoolean(context.getString(R.string.sp_hide_pswd_proposition), local_hide_pswd_proposition);
                            if (preferences.contains(context.getString(R.string.pref_app_password_timeout_key)))
                                local_edit.remove(context.getString(R.string.pref_app_password_timeout_key));
                            if (local_app_password_timeout != null)
                                local_edit.putString(context.getString(R.string.pref_app_password_timeout_key), local_app_password_timeout);
                            if (preferences.contains(context.getString(R.string.pref_max_amount_entrys_in_log_key)))
                                local_edit.remove(context.getString(R.string.pref_max_amount_entrys_in_log_key));
                            if (local_max_amount_entrys_in_log != null)
                                local_edit.putString(context.getString(R.string.pref_max_amount_entrys_in_log_key), local_max_amount_entrys_in_log);
                            if (preferences.contains(context.getString(R.string.pref_dev_type_sub_key)))
                                local_edit.remove(context.getString(R.string.pref_dev_type_sub_key));
                            if (local_dev_type_sub != null)
                                local_edit.putString(context.getString(R.string.pref_dev_type_sub_key), local_dev_type_sub);
                            if (preferences.contains(context.getString(R.string.sp_app_last_seen_on)))
                                local_edit.remove(context.getString(R.string.sp_app_last_seen_on));
                            if (local_app_last_seen_on != null)
                                local_edit.putLong(context.getString(R.string.sp_app_last_seen_on), local_app_last_seen_on);
                            if (preferences.contains(context.getString(R.string.sp_auto_backup_password)))
                                local_edit.remove(context.getString(R.string.sp_auto_backup_password));
                            if (local_auto_backup_password != null)
                                local_edit.putString(context.getString(R.string.sp_auto_backup_password), local_auto_backup_password);
                            // commit() writes synchronously, so the restored preferences are
                            // stored before the loop moves on.
                            local_edit.commit();
                        } else
                            throw new IllegalArgumentException("read preferences from file: class " + preferences_object.getClass() + " is not a Map<?,?>");

                    } catch (Exception e) {
                        extract_error_write = new StringWriter();
                        extract_error_print_writer = new PrintWriter(extract_error_write);
                        e.printStackTrace(extract_error_print_writer);
                        e.printStackTrace();

                        if (preferences_object_input_stream != null) {
                            try {
                                preferences_object_input_stream.close();
                            } catch (IOException e2) {
                                close_error_write = new StringWriter();
                                close_error_print_writer = new PrintWriter(close_error_write);
                                e2.printStackTrace(close_error_print_writer);
                                e2.printStackTrace();
                            }
                        }

                        // closeEntry and close are both attempted; only the first close error and
                        // the entry close error reach the row.
                        try {
                            zip_input_stream.closeEntry();
                        } catch (IOException e21) {
                            entry_close_error_write = new StringWriter();
                            close_error_print_writer = new PrintWriter(entry_close_error_write);
                            e21.printStackTrace(close_error_print_writer);
                            e21.printStackTrace();
                        }

                        try {
                            zip_input_stream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            file_input_stream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    // The extracted preferences file is deleted on success and on failure.
                    boolean file_deleted = prefs_file.delete();

                    if (!file_deleted) Log.w(TAG, "prefs_file can NOT be deleted.");

                    if (extract_error_write != null) {
                        // Code column_id + 4: writing or applying the preferences failed.
                        cursor.addRow(new Object[]{column_id + 4, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                        return 1;
                    }
                }

                try {
                    // closeEntry skips any unread bytes of the current entry, which is how entries
                    // with other names are passed over.
                    zip_input_stream.closeEntry();
                } catch (Exception e) {
                    extract_error_write = new StringWriter();
                    extract_error_print_writer = new PrintWriter(extract_error_write);
                    e.printStackTrace(extract_error_print_writer);
                    e.printStackTrace();

                    try {
                        zip_input_stream.close();
                    } catch (IOException e2) {
                        close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }

                    try {
                        file_input_stream.close();
                    } catch (IOException e2) {
                        entry_close_error_write = new StringWriter();
                        close_error_print_writer = new PrintWriter(entry_close_error_write);
                        e2.printStackTrace(close_error_print_writer);
                        e2.printStackTrace();
                    }
                }

                if (extract_error_write != null) {
                    // Code column_id + 5: closing an entry failed.
                    cursor.addRow(new Object[]{column_id + 5, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : (entry_close_error_write != null ? entry_close_error_write.toString() : null), entry_close_error_write != null && close_error_write == null ? entry_close_error_write.toString() : null});
                    return 1;
                }
            } while (true);

            try {
                // After the last entry both streams are closed; failures here are codes column_id
                // + 6 and column_id + 7.
                zip_input_stream.close();
            } catch (Exception e) {
                extract_error_write = new StringWriter();
                extract_error_print_writer = new PrintWriter(extract_error_write);
                e.printStackTrace(extract_error_print_writer);
                e.printStackTrace();

                try {
                    file_input_stream.close();
                } catch (IOException e2) {
                    close_error_write = new StringWriter();
                    close_error_print_writer = new PrintWriter(close_error_write);
                    e2.printStackTrace(close_error_print_writer);
                    e2.printStackTrace();
                }
            }

            if (extract_error_write != null) {
                cursor.addRow(new Object[]{column_id + 6, context.getString(R.string.error_on_load_backup_text), extract_error_write.toString(), close_error_write != null ? close_error_write.toString() : null, null});
                return 1;
            }

            try {
                file_input_stream.close();
            } catch (IOException e) {
                StringWriter error_write = new StringWriter();
                PrintWriter error_print_writer = new PrintWriter(error_write);
                e.printStackTrace(error_print_writer);

                Log.e(TAG, error_write.toString());
                cursor.addRow(new Object[]{column_id + 7, context.getString(R.string.error_on_load_backup_text), error_write.toString(), null, null});
                return 1;
            }
        }

        // 0 tells load_backup that the restore worked.
        return 0;
    }

    /**
     * Marks a mandant as changed: data_last_modified becomes the current time in UTC milliseconds
     * and data_state_id grows by one, so 7 becomes 8. The row is then read back only to log
     * created_on, the new state id and the local time; nothing is returned. Callers run it inside
     * their write transaction, so the bump commits or rolls back together with the change.
     */
    private void update_mandant_state(SQLiteDatabase db, long mandant_id) {
        // mandant_id is a long, so concatenating it gives a plain number in the SQL text.
        db.execSQL("UPDATE mandant SET data_last_modified=" + ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()) + ", data_state_id=data_state_id+1 WHERE _id=" + mandant_id);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("mandant");
        // A missing row leaves created_on null and data_state_id -1, which shows only in the log.
        Cursor c = qb.query(db, new String[]{"created_on", "data_state_id"}, "_id=" + "?", new String[]{String.valueOf(mandant_id)}, null, null, null);
        String created_on = null, last_modified;
        long data_state_id = -1;

        // The date pattern comes from R.string.pattern_data_time_ms and is formatted in the
        // device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Objects.requireNonNull(getContext()).getString(R.string.pattern_data_time_ms), Locale.getDefault());

        if (c != null && !c.isClosed()) {
            if (c.moveToFirst()) {
                created_on = simpleDateFormat.format(ByteUtils.utc_ms_to_local_date(c.getLong(c.getColumnIndexOrThrow("created_on"))));
                data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
            }
            c.close();
        }

        if (created_on == null)
            Log.e(TAG, "created on is NULL.");

        last_modified = simpleDateFormat.format(Calendar.getInstance().getTime());

        Log.d(TAG, "update_mandant_state()" + " mandant_id=" + mandant_id + " created_on=" + created_on + " last_modified=" + last_modified + " data_state_id=" + data_state_id);
    }

    /**
     * Adds a row for the matched URI and returns the URI with the new row id appended, or null
     * when the insert or a follow-up step fails. Simple codes go straight to _insert;
     * mandant-scoped codes wrap it in a transaction with update_mandant_state, and key, profile
     * and permission codes also set need_update=1 on dependent locks or phablet keys. Code 1
     * builds a new mandant with generated keys and default configs, and code 72 hands the work to
     * ArTransfer.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Log.d(TAG,"insert Uri="+uri+" values=\""+values+"\"");

        Uri ret_uri=null;

        int uriType = UriCon.sURIMatcher.match(uri);
		
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		
		switch (uriType) {
		// Code 1000 inserts into db_data without a transaction and without any state bump.
		case 1000: // db data
			ret_uri = _insert(uri, values, sqlDB, "db_data");
			break;
		case 1: // mandant

			// Code 1 writes every row and key of a new mandant in one transaction, so a failure at
			// any step leaves no partial mandant behind.
			sqlDB.beginTransaction();

			long mandant_row_id;
			
			try{

                SecureRandom rnd_gen = new SecureRandom();

                long mandant_id;

                Cursor c=null;

                do {

                    if (c != null && !c.isClosed()) {
                        c.close();
                        c = null;
                    }

                    // nextLong is redrawn for 0 and Long.MAX_VALUE, and the outer loop redraws
                    // while an existing row already uses the value as mandant_uid.
                    do {
                        mandant_id = rnd_gen.nextLong();
                    } while (mandant_id == 0 || mandant_id == Long.MAX_VALUE);

                    c = sqlDB.query(
                            "mandant",
                            new String[]{"_id"},
                            "mandant_uid=?",
                            new String[]{String.valueOf(mandant_id)},
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                // A null cursor ends the transaction without success, which rolls it back, and the
                // insert returns null.
                if(c==null){
                    Log.e(TAG,"c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if(!c.isClosed()) {
                    c.close();
                    c = null;
                }


                long date=ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime());

                ContentValues values_mandant=new ContentValues();

                // Only the name comes from the caller's values; the uid and both timestamps are
                // generated here, and data_state_id starts at 1.
                values_mandant.put("name", values.getAsString("name"));
                values_mandant.put("mandant_uid", mandant_id);
                values_mandant.put("created_on", date);
                values_mandant.put("data_last_modified", date);
                values_mandant.put("data_state_id", 1);

                try{
                    // mandant_row_id is the SQLite row id of the new row. It, not mandant_uid,
                    // keys the mandant_data and mif_configs rows written below.
                    mandant_row_id=sqlDB.insert("mandant", null, values_mandant);
                }catch (Exception e){
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Log.d(TAG, "insert failed:\n" + sw);
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                //
                //  insert data update key
                //

                byte[] arr=new byte[8];

                // The inner loop rejects an all-0x00 or all-0xFF draw using flags that only ever
                // change from true to false; the outer loop redraws while the hex text is already
                // stored under data_update_key.
                do {

                    if (c != null && !c.isClosed()) {
                        c.close();
                        c = null;
                    }

                    boolean is_min = true, is_max = true;

                    do {

                        rnd_gen.nextBytes(arr);

                        for (int i = 0; i < 8; i++) {
                            if (arr[i] != 0) is_min = false;
                            if (arr[i] != (byte)0xFF) is_max = false;
                        }

                    } while (is_min || is_max);

                    //
                    //  check if key existis, if so generate key again
                    //

                    c = sqlDB.query(
                            "mandant_data",
                            new String[]{"_id"},
                            "_key=? AND _value=?",
                            new String[]{
                                    "data_update_key",
                                    ByteUtils.byteArrayToHexString(arr, " ", false),
                            },
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                if (c == null) {
                    Log.e(TAG, "c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if(!c.isClosed()) {
                    c.close();
                    c = null;
                }

                // The same ContentValues object is cleared and reused for each mandant_data row:
                // _id holds the mandant's row id and _key/_value the pair, the value being
                // byteArrayToHexString's text with a space separator.
                values_mandant.clear();

                values_mandant.put("_id",mandant_row_id);
                values_mandant.put("_key","data_update_key");
                values_mandant.put("_value",ByteUtils.byteArrayToHexString(arr, " ", false));

                sqlDB.insert("mandant_data",null,values_mandant);

                //
                //  insert mifare application key
                //

                byte[] mifare_application_key_bytes=new byte[16];

                // A 16 byte mifare application key is drawn in the same way and checked against
                // the stored mifare_application_key values.
                do {

                    if (c != null && !c.isClosed()) {
                        c.close();
                        c = null;
                    }

                    boolean is_min = true, is_max = true;

                    do {

                        rnd_gen.nextBytes(mifare_application_key_bytes);

                        for (int i = 0; i < 16; i++) {
                            if (mifare_application_key_bytes[i] != 0) is_min = false;
                            if (mifare_application_key_bytes[i] != (byte) 0xff) is_max = false;
                        }

                    } while (is_min || is_max);

                    //
                    //  check if key existis, if so generate key again
                    //

                    c = sqlDB.query(
                            "mandant_data",
                            new String[]{"_id"},
                            "_key=? AND _value=?",
                            new String[]{
                                    "mifare_application_key",
                                    ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false),
                            },
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                if (c == null) {
                    Log.e(TAG, "c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if (!c.isClosed()) {
                    c.close();
                    c = null;
                }

                values_mandant.clear();

                values_mandant.put("_id", mandant_row_id);
                values_mandant.put("_key", "mifare_application_key");
                values_mandant.put("_value", ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false));

                sqlDB.insert("mandant_data", null, values_mandant);

                //
                //  insert master key
                //

                do {

                    if (c != null && !c.isClosed()) {
                        c.close();
                        c = null;
                    }

                    boolean is_min = true, is_max = true;

                    do {

                        rnd_gen.nextBytes(mifare_application_key_bytes);

                        for (int i = 0; i < 16; i++) {
                            if (mifare_application_key_bytes[i] != 0) is_min = false;
                            if (mifare_application_key_bytes[i] != (byte) 0xff) is_max = false;
                        }

                    } while (is_min || is_max);

                    // The master key reuses the 16 byte array, overwriting the application key in
                    // memory after its hex text was saved. Uniqueness is checked in mif_configs
                    // under the key name from I_MfrConfigKeysTable.STANDART_MASTER_KEY.
                    String mkey = ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false);

                    //
                    //  check if key existis, if so generate key again
                    //

                    c = sqlDB.query(
                            "mif_configs",
                            new String[]{"mandanten_id"},
                            "key=? AND value=?",
                            new String[]{
                                    Objects.requireNonNull(getContext()).getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY),
                                    mkey,
                            },
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                if (c == null) {
                    Log.e(TAG, "c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if (!c.isClosed()) {
                    c.close();
                    c = null;
                }

                String hex_key=ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false);

                ContentValues values_mfr_conf=new ContentValues();

                values_mfr_conf.put("mandanten_id",mandant_row_id);
                values_mfr_conf.put("key", getContext().getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY));
                values_mfr_conf.put("value", hex_key);

                // The master key row in mif_configs names its mandant through mandanten_id.
                sqlDB.insert("mif_configs",null,values_mfr_conf);

                //
                //  set default master key config
                //

                final MfrConfigDataStore mcds=new MfrConfigDataStore(getContext(),mandant_row_id);

                // The default master config starts at revision 1; its stored hash is the adler32
                // checksum of a body holding one AES-128 entry with the master key, written as hex
                // by Long.toHexString.
                mcds.putString("master_cnf_rev_id","1");

                ArrayList<MifMasterCnf> cnfs=new ArrayList<>(1);

                SapMifCryptoType ct=new SapMifCryptoType(SapMifCryptoType.Type.AES_128);

                cnfs.add(new MifMasterCnf(ct,mifare_application_key_bytes));

                SapMfrApplicationMasterCnfBody amcnf=new SapMfrApplicationMasterCnfBody(1L,cnfs);

                // The checksum is taken here, before the array is refilled for the next key, so it
                // reflects the master key bytes.
                mcds.putString("master_cnf_last_hash",Long.toHexString(amcnf.get_adler32_checksum()));

                //
                //  insert mifare sloxx cnf key
                //

                do {

                    if (c != null && !c.isClosed()) {
                        c.close();
                        c = null;
                    }

                    boolean is_min = true, is_max = true;

                    do {

                        // The array is reused once more for the salt stored under
                        // sloxx_cnf_crypto_key_salt, which must not match any stored salt.
                        rnd_gen.nextBytes(mifare_application_key_bytes);

                        for (int i = 0; i < 16; i++) {
                            if (mifare_application_key_bytes[i] != 0) is_min = false;
                            if (mifare_application_key_bytes[i] != (byte) 0xff) is_max = false;
                        }

                    } while (is_min || is_max);

                    //
                    //  check if key existis, if so generate key again
                    //

                    c = sqlDB.query(
                            "mif_configs",
                            new String[]{"mandanten_id"},
                            "key=? AND value=?",
                            new String[]{
                                    "sloxx_cnf_crypto_key_salt",
                                    ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false),
                            },
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                if (c == null) {
                    Log.e(TAG, "c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if (!c.isClosed()) {
                    c.close();
                    c = null;
                }

                values_mfr_conf.clear();

                values_mfr_conf.put("mandanten_id", mandant_row_id);
                values_mfr_conf.put("key", "sloxx_cnf_crypto_key_salt");
                values_mfr_conf.put("value", ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false));

                sqlDB.insert("mif_configs", null, values_mfr_conf);

                //
                //	insert default smat cnf config
                //

                mcds.putString("sloxx_cnf_rev_id","1");

                // The default application numbers come from a resource string of space-separated
                // hex tokens. Each token is parsed in base 16 and narrowed to a byte, so a token
                // A1 gives 161 and then the byte -95.
                String mifare_custom_applications_number_value = getContext().getString(
                        R.string.pref_mifare_zenlelio_standart_applications_number_default_value);

                final StringTokenizer application_number_tokens = new StringTokenizer(mifare_custom_applications_number_value,
                        " ");

                // Fewer than three tokens only log a warning, but the loop below still calls
                // nextToken three times and then throws; the outer catch turns that into a null
                // return after rollback.
                if (application_number_tokens.countTokens() != 3)
                    Log.e("MandantProvider",
                            "WARNING: mifare_custom_applications_number_default_value have bad length = "
                                    + application_number_tokens.countTokens()
                                    + " but must be 3 !!!");

                byte[] mifare_applications=new byte[3];

                for (int i=0;i<mifare_applications.length;i++) {
                    mifare_applications[i]=(byte)Short.parseShort(application_number_tokens.nextToken(),16);
                }

                ArrayList<MifZenlelioCnf> sloxx_cnfs=new ArrayList<>(1);
                sloxx_cnfs.add(new MifZenlelioCnf(new SapMifCryptoType(SapMifCryptoType.Type.AES_128),mifare_application_key_bytes,mifare_applications));
                SapMfrZenlelioMasterCnfBody slcnf=new SapMfrZenlelioMasterCnfBody(1L,sloxx_cnfs);

                mcds.putString("sloxx_cnf_last_hash",Long.toHexString(slcnf.get_adler32_checksum()));

                // The MAD config gets revision 1 and the literal hash value 1 rather than a
                // computed checksum.
                mcds.putString("mad_cnf_rev_id","1");
                mcds.putString("mad_cnf_last_hash","1");

                //
                //  insert default transponder cnf
                //

                ArrayList<MifTransponderCnf> tcnfs=new ArrayList<>(1);

                // The default transponder config has all four option flags true and the six byte
                // fields 1, 1, 1, 1, 1 and 0; its checksum is stored like the others.
                MifTransponderCnf mtc=new MifTransponderCnf(
                        new MifTransponderCnfOption(true,true,true,true),
                        (byte)1,
                        (byte)1,
                        (byte)1,
                        (byte)1,
                        (byte)1,
                        (byte)0
                );

                tcnfs.add(mtc);

                SapMfrTransponderCnfBody mftc=new SapMfrTransponderCnfBody(1L,tcnfs);

                mcds.putString("trnsp_cng_rev_id","1");

                mcds.putString("trnsp_cnf_last_hash", Long.toHexString(mftc.get_adler32_checksum()));

                //
                //  insert admin phablets random id
                //

                int rnd_id;

                do{

                    if(c!=null&&!c.isClosed()){
                        c.close();
                        c=null;
                    }

                    // The admin phablet id is the low 16 bits of a random int, redrawn for 0 and
                    // 0xFFFF, so it lies in 1 to 65534, and it must not already be stored for
                    // another mandant.
                    do{
                        rnd_id=rnd_gen.nextInt()&0xFFFF;
                    }while(rnd_id==0||rnd_id==0xFFFF);

                    c = sqlDB.query(
                            "mandant_data",
                            new String[]{"_id"},
                            "_key=? AND _value=?",
                            new String[]{
                                    "admin_phablet_random_id",
                                    String.valueOf(rnd_id),
                            },
                            null, null, null);

                }while(c!=null&&c.getCount()>0);

                if(c==null){
                    Log.e(TAG,"c == null.");
                    if(sqlDB.inTransaction()){
                        sqlDB.endTransaction();
                    }
                    return null;
                }

                if(!c.isClosed()) {
                    c.close();
                }

                values_mandant.clear();

                values_mandant.put("_id",mandant_row_id);
                values_mandant.put("_key","admin_phablet_random_id");
                values_mandant.put("_value",rnd_id);

                sqlDB.insert("mandant_data",null,values_mandant);

				// Only this line marks the transaction successful; every earlier return leaves it
				// to roll back.
				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				Log.e(TAG,"insert mandant failed:\n" + sw);

				// Any exception from the steps above, including a failed token parse, returns null
				// after finally has rolled back.
				return null;
				
			}finally{
				
				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}

			Context context=getContext();

			if(context!=null){
				// The change is announced on the list URI, and the returned URI has the new row id
				// appended as its last segment.
				context.getContentResolver().notifyChange(uri,null);
			}

			ret_uri=Uri.withAppendedPath(uri, String.valueOf(mandant_row_id));
			
			break;
		case 3: // mandant data

			// Code 3 inserts a mandant_data row and, when the row was written, bumps the state of
			// the mandant in segment 1, both in one transaction.
			sqlDB.beginTransaction();

			try{

				ret_uri = _insert(uri, values, sqlDB, "mandant_data");

				if(ret_uri!=null){
					//update db state
					update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert mandant_data failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}

			break;
		case 5: // xtrn mandant
			// xtrn_mandant rows are inserted directly, without a transaction or a state bump.
			ret_uri = _insert(uri, values, sqlDB, "xtrn_mandant");
			break;
		case 50: // users

			// Code 50 inserts a user and bumps the mandant state in one transaction.
			sqlDB.beginTransaction();

			try{

				ret_uri = _insert(uri, values, sqlDB, "users");

                if(ret_uri!=null){
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
                }

				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;
		case 52: // users mifare

			// Code 52 adds a mifare key, makes it the user's current medium, writes user history
			// and bumps the mandant state, all in one transaction.
			sqlDB.beginTransaction();

			try{

				// Segment 1 is the mandant id and segment 3 the user id; a non-numeric segment
				// throws before anything is written.
				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));				
				long userID=Long.parseLong(uri.getPathSegments().get(3));
				
				ret_uri = _insert(uri, values, sqlDB, "key_mifare");

				// A failed insert ends the transaction here, which rolls it back; the finally
				// block then finds no open transaction.
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					
					return null;
				}
				
				ContentValues cv1=new ContentValues();
				// medium_type 2 marks a mifare key; the phablet, code and smart code branches
				// below use 3, 4 and 5, and removing a key in delete() resets the user to type 1
				// with id 0.
				cv1.put("medium_type", 2);
				cv1.put("medium_id", ret_uri.getLastPathSegment());
				
				// Going through update() with code 51 reuses its follow-up work: a change of
				// medium_type and medium_id sets need_update on the user's locks and records user
				// history. update() begins its own transaction and notifies observers of the users
				// URI; on the same database object that transaction nests inside this one.
				this.update(
						UriCon.getUsersUri(mandanteUserID, userID),
						cv1, 
						null, 
						null);

                update_users_history(sqlDB, String.valueOf(userID));

                //update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_mifare failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;
		case 53: // users phablet

			// Code 53 follows the same flow for a phablet key, with medium_type 3.
			sqlDB.beginTransaction();

			try{

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));				
				long userID=Long.parseLong(uri.getPathSegments().get(3));
				
				ret_uri = _insert(uri, values, sqlDB, "key_phablet");

				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					
					return null;
				}

				ContentValues cv1=new ContentValues();
				cv1.put("medium_type", 3);
				cv1.put("medium_id", ret_uri.getLastPathSegment());
				
				this.update(
						UriCon.getUsersUri(mandanteUserID, userID),
						cv1, 
						null, 
						null);
				
				update_users_history(sqlDB, String.valueOf(userID));

                //update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_phablet failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;
		case 54: // users code

			// Code 54 follows the same flow for a code key, with medium_type 4.
			sqlDB.beginTransaction();

			try{

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));				
				long userID=Long.parseLong(uri.getPathSegments().get(3));
				
				ret_uri = _insert(uri, values, sqlDB, "key_code");

				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					
					return null;
				}

				ContentValues cv1=new ContentValues();
				cv1.put("medium_type", 4);
				cv1.put("medium_id", ret_uri.getLastPathSegment());
				
				this.update(
						UriCon.getUsersUri(mandanteUserID, userID),
						cv1, 
						null, 
						null);
				
				update_users_history(sqlDB, String.valueOf(userID));

                //update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_code failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;
		case 55: // users smartcode

			// Code 55 follows the same flow for a smart code key, with medium_type 5.
			sqlDB.beginTransaction();

			try{

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));				
				long userID=Long.parseLong(uri.getPathSegments().get(3));
				
				ret_uri = _insert(uri, values, sqlDB, "key_smartcode");

				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					
					return null;
				}

				ContentValues cv1=new ContentValues();
				cv1.put("medium_type", 5);
				cv1.put("medium_id", ret_uri.getLastPathSegment());
				
				this.update(
						UriCon.getUsersUri(mandanteUserID, userID),
						cv1, 
						null, 
						null);
				
				update_users_history(sqlDB, String.valueOf(userID));

                //update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_smartcode failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;
		case 43: // qr code phablet

			// Code 43 adds a QR code row only when some user has the phablet in segment 3 as
			// current medium with medium_type 3; otherwise it returns null without writing.
			sqlDB.beginTransaction();

			try{
				
				String phablete_id=uri.getPathSegments().get(3);
				
				//
				// check if a user with this phablet exists
				//

				Cursor c = sqlDB.query(
						"users",
						new String[] { "_id" },
						"medium_id=? AND medium_type=?",
						new String[] { phablete_id, String.valueOf(3), }, 
						null, null, null);

				if(c!=null){
					
					// When several users share the phablet id, only the first row of the cursor is
					// used.
					if(c.moveToFirst()){

						ret_uri = _insert(uri, values, sqlDB, "key_qr_code_phablet");
						 
						if(ret_uri==null){
							
							if(sqlDB.inTransaction()){
								sqlDB.endTransaction();
							}
							
							Log.d(TAG,"insert() qr_cd_phablets ret_uri is NULL.");
							
							return null;
						}
						
						long user_id = c.getLong(c.getColumnIndexOrThrow("_id"));

						if(!c.isClosed()) c.close();

						long mandanteUserID = Long.parseLong(uri.getPathSegments().get(1));

                        update_users_history(sqlDB, String.valueOf(user_id));

                        //update db state
                        update_mandant_state(sqlDB,mandanteUserID);
					
						// The success path returns from inside the try; finally then ends the
						// transaction, which commits because it was marked successful.
						sqlDB.setTransactionSuccessful();
						
						return ret_uri;
						
					}else{

                        if(!c.isClosed()) c.close();
						
						if(sqlDB.inTransaction()){
							sqlDB.endTransaction();
						}
						
						Log.d(TAG,"insert() qr_cd_phablets: phablet with id="+phablete_id+" not found.");
						
						return null;
					}
					
				}else{
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					Log.d(TAG,"insert() qr_cd_phablets: cursor is null.");
				}

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert qr_cd_phablet failed:\n" + sw);
			
			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			// Every path that reaches this line, a missing user, a null cursor or an exception,
			// returns null.
			return null;
			
		case 57: // user notification wp
			
			// Code 57 links a notification week profile to a user and sets need_update=1 on that
			// user's phablet keys.
			sqlDB.beginTransaction();

			try{
			
				String user_id=uri.getPathSegments().get(3);
				
				ret_uri = _insert(uri, values, sqlDB, "user_notification_wp");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
						
				// user_id is parsed to a long and bound as a parameter, so a non-numeric segment
				// throws and the transaction rolls back.
				sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id=?", new Object[]{Long.parseLong(user_id)});

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_notific_wp failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;			
		case 56: // user wp
			
			// Code 56 links a week profile to a user and sets need_update on every lock the user
			// holds a permission for.
			sqlDB.beginTransaction();

			try{

				String user_id=uri.getPathSegments().get(3);
				
				ret_uri = _insert(uri, values, sqlDB, "user_wp");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
						
				sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{Long.parseLong(user_id)});

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_wp failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;			
		case 58: // user dp
			
			// Code 58 does the same for a day profile link.
			sqlDB.beginTransaction();

			try{

				String user_id=uri.getPathSegments().get(3);

				ret_uri = _insert(uri, values, sqlDB, "user_dp");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
						
				sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{Long.parseLong(user_id)});

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert users_dp failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;			
		case 30: // locks

			// Code 30 inserts a lock and bumps the mandant state; no other rows are flagged.
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "locks");
				
				if(ret_uri!=null){
					//update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert locks failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}
			
			break;
		case 35: // xtrn locks
			// External locks are inserted directly, without a state bump.
			ret_uri = _insert(uri, values, sqlDB, "xtrn_locks");
			break;

		case 60: // permissions

			// Code 60 inserts a permission and sets need_update on the lock named by lock_id in
			// the inserted values.
			sqlDB.beginTransaction();

			try{

				ret_uri = _insert(uri, values, sqlDB, "permissions");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
				
				// The lock_id value is bound as it is stored in the ContentValues; when it is
				// missing, null is bound and _id=NULL matches no lock.
				sqlDB.execSQL("update locks SET need_update=1 WHERE _id=?", new Object[]{values.get("lock_id")});

				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert user_lock_permissions failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;
			
		case 65: // xtrn permissions
			ret_uri = _insert(uri, values, sqlDB, "xtrn_permissions");
			break;
			
		case 61: // lock users permissions
		
			// Code 61 inserts a permission seen from the lock side and flags the lock whose id is
			// segment 3.
			sqlDB.beginTransaction();

			try{

				String locid=uri.getPathSegments().get(3);						
				
				ret_uri = _insert(uri, values, sqlDB, "permissions");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
		
				sqlDB.execSQL("update locks SET need_update=1 WHERE _id=?", new Object[]{Long.parseLong(locid)});
						
				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert lock_users_permissions failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;
			
		case 38: // device info
			
			// Code 38 stores a device_info row and keeps that device's history near 300 rows.
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "device_info");
				
				if(ret_uri!=null){
					
					// The count is taken after the insert, so the new row is included.
					long number_of_entrys=DatabaseUtils.queryNumEntries(sqlDB,"device_info","device_id=?",new String[]{values.getAsString("device_id")});
					
					Log.d(TAG,number_of_entrys+" device_info entrys for lock with id="+values.getAsString("device_id")+" found in db.");

                    final int MAX_ENTRYS=300;

					// Each insert removes at most one row, the one with the smallest _id, so 301
					// rows drop to 300; a count already above 301 shrinks by one per insert.
					if(number_of_entrys>MAX_ENTRYS){

						int e=sqlDB.delete(
								"device_info",
								"_id IN (SELECT min(_id) FROM device_info WHERE device_id=?)",
								new String[]{values.getAsString("device_id")});
						
						Log.d(TAG, e+" old device_info entrys for lock with id="+values.getAsString("device_id")+" deleted.");
					}

					//update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert device_info failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}
			
			break;
		case 190: // lock hw info request

			// Codes 190, 191 and 192 insert hardware info rows and bump the mandant state; nothing
			// else is flagged.
			sqlDB.beginTransaction();

			try{

				ret_uri = _insert(uri, values, sqlDB, "lock_hw_info_request");

				if(ret_uri!=null) {
                    //update db state
                    update_mandant_state(sqlDB, Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert in lock_hw_info_request failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}

			break;
        case 191: // lock hw infos

            sqlDB.beginTransaction();

            try{

                ret_uri=_insert(uri, values, sqlDB, "lock_hw_info");

                if(ret_uri!=null) {
                    //update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
                }

                sqlDB.setTransactionSuccessful();

            }catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

                Log.e(TAG,"insert in lock_hw_info failed:\n" + sw);

            }finally{

                if(sqlDB.inTransaction()){
                    sqlDB.endTransaction();
                }
            }

            break;
        case 192: // lock cpu infos

            sqlDB.beginTransaction();

            try{

                ret_uri = _insert(uri, values, sqlDB, "lock_cpu_info");

                if(ret_uri!=null) {
                    //update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
                }

                sqlDB.setTransactionSuccessful();

            }catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

                Log.e(TAG,"insert in lock_cpu_info failed:\n" + sw);

            }finally{

                if(sqlDB.inTransaction()){
                    sqlDB.endTransaction();
                }
            }

            break;
        case 180: // lock licenses

            // Codes 180 and 181 insert license rows in the same way.
            sqlDB.beginTransaction();

            try{

                ret_uri = _insert(uri, values, sqlDB, "lock_licenses");

                if(ret_uri!=null) {
                    update_mandant_state(sqlDB, Long.parseLong(uri.getPathSegments().get(1)));
                }

                sqlDB.setTransactionSuccessful();

            }catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

                Log.e(TAG,"insert in locks_licenses_readed_on failed:\n" + sw);

            }finally{

                if(sqlDB.inTransaction()){
                    sqlDB.endTransaction();
                }
            }

            break;
        case 181: // lock license

            sqlDB.beginTransaction();

            try{

                ret_uri = _insert(uri, values, sqlDB, "lock_license");

                if(ret_uri!=null){
                    update_mandant_state(sqlDB, Long.parseLong(uri.getPathSegments().get(1)));
                }

                sqlDB.setTransactionSuccessful();

            }catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

                Log.e(TAG,"insert in locks_licenses failed:\n" + sw);

            }finally{

                if(sqlDB.inTransaction()){
                    sqlDB.endTransaction();
                }
            }

            break;

        case 20: // day profiles
			
			// Code 20 inserts a day profile with a state bump and no flagging.
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "day_profile");
				
				if(ret_uri!=null){
					//update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert dayprofiles failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}
			
			break;

		case 25: // dp days
			
			// Code 25 adds a day to the day profile in segment 3 and flags every lock permitted to
			// a user who has that day profile.
			sqlDB.beginTransaction();

			try{

				String dpid=uri.getPathSegments().get(3);
				
				ret_uri = _insert(uri, values, sqlDB, "dp_days");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
				
				sqlDB.execSQL(
						"update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id=?))",
						new Object[]{Long.parseLong(dpid)});
							
				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert dp_days failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}
			
			break;
		case 10: // week profiles
			
			// Code 10 inserts a week profile with a state bump only.
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "week_profile");
				
				if(ret_uri!=null){
					//update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert weekprofiles failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}
			
			break;

		case 12: // wp timeareas
			
			// Code 12 adds a time area to the week profile in segment 3. It flags the locks of
			// users holding that profile and the phablet keys of users who have it as notification
			// profile.
			sqlDB.beginTransaction();

			try{

				String wpid=uri.getPathSegments().get(3);

				
				ret_uri = _insert(uri, values, sqlDB, "wp_timeareas");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}

				sqlDB.execSQL(
						"update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id=?))",
						new Object[]{Long.parseLong(wpid)});
				
				sqlDB.execSQL(
						"update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id=?)",
						new Object[]{Long.parseLong(wpid)});
								
				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));

				//update db state
                update_mandant_state(sqlDB,mandanteUserID);
			
				sqlDB.setTransactionSuccessful();

			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert wp_timeareas failed:\n" + sw);
				
				return null;

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}

			}

			break;

		case 27: // xtrn dp days
			// The external tables of codes 27, 14 and 16 take direct inserts without state
			// changes.
			ret_uri = _insert(uri, values, sqlDB, "xtrn_dp_days");
			break;
		case 14: // xtrn wp timeareas
			ret_uri = _insert(uri, values, sqlDB, "xtrn_wp_timeareas");
			break;
		case 16: // xtrn notification wp timeareas
			ret_uri = _insert(uri, values, sqlDB, "xtrn_notifik_wp_timeareas");
			break;
		case 170: // mifare config
			
			// Code 170 inserts a mif_configs row and bumps the state of the mandant in segment 1.
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "mif_configs");
				
				if(ret_uri!=null){
					//update db state
                    update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Log.e(TAG,"insert mifare_config failed:\n" + sw);

			}finally{

				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}

			break;
		case 72: // access rights transfer
			// Code 72 hands the insert to ArTransfer; the caller's values are not passed on.
			ret_uri = create_transfer(sqlDB, uri);
			break;
		case 46: // xtrn key smartcodes
			// The external key tables of codes 46, 47 and 45 take direct inserts.
			ret_uri = _insert(uri, values, sqlDB, "xtrn_key_smartcodes");
			break;
		case 47: // xtrn key mifares
			ret_uri = _insert(uri, values, sqlDB, "xtrn_key_mifares");
			break;
		case 45: // xtrn key phablets
			ret_uri = _insert(uri, values, sqlDB, "xtrn_key_phablets");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	
		return ret_uri;
	}

	/**
	 * Inserts with insertOrThrow, so a constraint failure arrives as an exception and becomes a
	 * null return logged at debug level. On success it notifies observers of the given URI and
	 * returns it with the row id appended; row 8 adds a last segment 8. It runs inside whatever
	 * transaction the caller opened, so the notification is sent before that transaction ends.
	 */
	private Uri _insert(Uri uri, ContentValues cv, SQLiteDatabase db, String table_name){
		
		long id=-1L;
		
		try{
			id=db.insertOrThrow(table_name, null, cv);
		}catch (Exception e) {
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			
			Log.d(TAG,"insert failed:\n" + sw);
			
			return null;
		}
		
		Context c=getContext();
		
		if(c!=null){
			c.getContentResolver().notifyChange(uri,null);
		}	
		
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

    /**
     * Builds an access-rights transfer through ArTransfer.create_transfer with the database, URI
     * and context, and returns the URI with the new transfer id appended. Any exception is logged
     * and gives null; no transaction is opened here.
     */
    private Uri create_transfer(SQLiteDatabase db, Uri uri) {

        if(getContext()==null) {
            Log.d(TAG, "create_transfer() WARNING: getContext() == null");
            return null;
        }

        ArTransfer at;

        try{
            at=ArTransfer.create_transfer(db,uri,getContext());
        }catch (Exception e) {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            Log.d(TAG, "create transfer failed:\n" + sw);

            return null;
        }

        Context c=getContext();

        if(c!=null){
            c.getContentResolver().notifyChange(uri,null);
        }

        return Uri.withAppendedPath(uri, String.valueOf(at.getId()));
    }

    /**
     * Removes rows for the matched URI and returns the count from the main table after notifying
     * observers of the URI. Ids from the path are combined with the caller's selection, the id
     * coming first among the arguments. Profile, user, key and permission codes first set
     * need_update on affected locks or phablet keys, then delete and bump the mandant state in one
     * transaction; an exception there is logged and rolls the transaction back.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        long id = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (UriCon.sURIMatcher.match(uri)) {
            // The external tables are cleared with the caller's selection only; no id is taken
            // from the URI (but xtrn_locks, case 35, by its mandant id) and no state is updated.
            case 5:
                rowsDeleted = sqlDB.delete("xtrn_mandant", selection, selectionArgs);
                break;
            case 6:
                // With no selection only the id is bound. With one, the id test is placed first
                // and the id becomes the first argument: selection name=? with [x] gives _id=? and
                // name=? with [id, x].
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("xtrn_mandant", "_id=?", new String[]{uri.getLastPathSegment()});
                else
                    rowsDeleted = sqlDB.delete("xtrn_mandant", "_id=? and " + selection, withArg(uri.getLastPathSegment(), selectionArgs));
                break;

            // Code 1 deletes mandant rows by the caller's selection alone; no child table is
            // touched here.
            case 1:
                rowsDeleted = sqlDB.delete("mandant", selection, selectionArgs);
                break;
            case 2:
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("mandant", "_id=?", new String[]{uri.getLastPathSegment()});
                else
                    rowsDeleted = sqlDB.delete("mandant", "_id=? and " + selection, withArg(uri.getLastPathSegment(), selectionArgs));
                break;
            case 3:
                sqlDB.beginTransaction();
                try {
                    // mandant_data rows are keyed by the mandant id in segment 1, so this removes
                    // every key of that mandant that matches the selection.
                    rowsDeleted = _delete(uri, selection, selectionArgs, "mandant_data", "_id", 1);
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        id = Long.parseLong(uri.getPathSegments().get(1));
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mandant_data failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 4:
                id = Long.parseLong(uri.getPathSegments().get(1));
                String skey = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    // The mandant id was parsed to a long and goes into the text; the key is bound
                    // as an argument.
                    if (TextUtils.isEmpty(selection))
                        rowsDeleted = sqlDB.delete("mandant_data", "_id=" + id + " AND _key=?", new String[]{skey});
                    else
                        rowsDeleted = sqlDB.delete("mandant_data", "_id=" + id + " AND _key=? AND " + selection, withArg(skey, selectionArgs));
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mandant_data_key failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 10:
                sqlDB.beginTransaction();
                try {
                    // Code 10 flags every lock reached through any user_wp row and every phablet
                    // key of any user with a notification profile, with no filter by mandant or
                    // profile, before deleting the week profiles of the mandant in segment 1.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp)");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "week_profile", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete weekprofiles failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 11:
                sqlDB.beginTransaction();
                try {
                    // idSegment turns segment 3 into a canonical long string, so only a number is
                    // placed into the SQL below; a non-numeric segment throws and the transaction
                    // rolls back.
                    String res = idSegment(uri, 3); // weekprofile id
                    // The flags are set first, while the links from the profile to its users can
                    // still be followed.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id=" + res + "))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "week_profile", "_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete weekprofiles_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 12:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // weekprofile id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id=" + res + "))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id=" + res + ")");
                    // Code 12 removes every time area of the week profile in segment 3 after
                    // flagging the same locks and phablet keys as code 11.
                    rowsDeleted = _delete(uri, selection, selectionArgs, "wp_timeareas", "wp_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete wp_timeareas failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 13:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 5); // wp time areas id
                    // Code 13 reaches the week profile through the time area id in segment 5
                    // before that row is deleted.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=" + res + ")))");
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "wp_timeareas", "_id", 5);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete wp_timeareas_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 14:
                // The external time area tables are cleared by the caller's selection only.
                rowsDeleted = sqlDB.delete("xtrn_wp_timeareas", selection, selectionArgs);
                break;

            case 16:
                rowsDeleted = sqlDB.delete("xtrn_notifik_wp_timeareas", selection, selectionArgs);
                break;

            case 21:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // dayprofile id
                    // Code 21 flags the locks of users holding the day profile in segment 3, then
                    // deletes the profile.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "day_profile", "_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dayprofiles_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 20:
                sqlDB.beginTransaction();
                try {
                    // Code 20 flags every lock reachable through any user_dp row, regardless of
                    // mandant, then deletes the mandant's day profiles.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "day_profile", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dayprofiles failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 26:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 5); // day profile days id
                    // Code 26 finds the day profile through the day id in segment 5 before the day
                    // is deleted.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id IN (SELECT dp_id FROM dp_days WHERE _id=" + res + ")))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "dp_days", "_id", 5);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dp_days_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 25: {
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // dayprofile id
                    // Code 25 flags the locks of users of the day profile in segment 3, then
                    // deletes all its days.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id=" + res + "))");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "dp_days", "dp_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete dp_days failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            }

            case 50:
                sqlDB.beginTransaction();
                try {
                    // Code 50 flags every lock that has any permission, then deletes the users of
                    // the mandant in segment 1 that match the selection.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions)");
                    // now delete
                    rowsDeleted = _delete(uri, selection, selectionArgs, "users", "mandant_id", 1);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 51:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    // Code 51 flags the user's permitted locks before the user row is removed.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "users", "_id", 3);
                    if (rowsDeleted > 0) {
                        // Only when a user row was deleted, the user's newest open history row,
                        // the one with the highest _id and no deleted_on, receives the deletion
                        // time in UTC milliseconds.
                        sqlDB.execSQL("update users_history SET deleted_on=" + ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime()) + " WHERE _id IN (SELECT _id FROM users_history WHERE user_id=" + res + " AND deleted_on IS NULL ORDER BY _id DESC Limit 1)"); // user cange verified flag
                        id = Long.parseLong(uri.getPathSegments().get(1));
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_id failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 52:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    // Removing a key also resets the user's medium to type 1 with id 0.
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_mifare", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_mifare failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 53:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_phablet", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_phablet failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 54:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_code", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_code failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 55:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    sqlDB.execSQL("update users SET medium_id=0, medium_type=1 WHERE _id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "key_smartcode", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_users_history(sqlDB, res); // user cange verified flag
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_smartcode failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 56:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    // Codes 56 to 58 flag what depends on the user's profile links, then remove
                    // those links.
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_wp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_wp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 57:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id=" + res);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_notification_wp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_notific_wp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 58:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + ")");
                    rowsDeleted = _delete(uri, selection, selectionArgs, "user_dp", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete users_dp failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 45:
                // The external key tables are cleared by the caller's selection only.
                rowsDeleted = sqlDB.delete("xtrn_key_phablets", selection, selectionArgs);
                break;
            case 46:
                rowsDeleted = sqlDB.delete("xtrn_key_smartcodes", selection, selectionArgs);
                break;
            case 47:
                rowsDeleted = sqlDB.delete("xtrn_key_mifares", selection, selectionArgs);
                break;
            case 30:
                // Code 30 deletes outside any transaction and bumps the state only when rows were
                // removed.
                rowsDeleted = _delete(uri, selection, selectionArgs, "locks", "mandant_id", 1);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;

            case 60:
                sqlDB.beginTransaction();
                try {
                    String res = idSegment(uri, 3); // user_id
                    ContentValues values = new ContentValues();
                    values.put("need_update", Integer.valueOf(1));
                    // The caller's selection is also placed inside the subquery, so only the locks
                    // of the permissions being deleted are flagged, with selectionArgs bound there
                    // as well.
                    sqlDB.update("locks", values, "_id IN (SELECT lock_id FROM permissions WHERE user_id=" + res + (!TextUtils.isEmpty(selection) ? " AND " + selection : "") + ")", selectionArgs);
                    rowsDeleted = _delete(uri, selection, selectionArgs, "permissions", "user_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete user_locks_permissions failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            case 61:
                sqlDB.beginTransaction();
                try {
                    // Code 61 flags the lock in segment 3 and deletes its permissions.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id=" + idSegment(uri, 3));
                    rowsDeleted = _delete(uri, selection, selectionArgs, "permissions", "lock_id", 3);
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete lock_users_permissions failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;

            case 31:
                // Codes 31 and 190 to 192 delete by the id in segment 3 and bump the state only
                // when rows were removed.
                rowsDeleted = _delete(uri, selection, selectionArgs, "locks", "_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 190:
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_hw_info_request", "lock_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 191:
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_hw_info", "request_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            case 192:
                rowsDeleted = _delete(uri, selection, selectionArgs, "lock_cpu_info", "hw_info_id", 3);
                if (rowsDeleted > 0) {
                    id = Long.parseLong(uri.getPathSegments().get(1));
                    update_mandant_state(sqlDB, id);
                }
                break;
            // public tables
            case 1001:
                // Code 1001 deletes one db_data key; code 1000 deletes by the caller's selection.
                String tname = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete("db_data", "_key=?", new String[]{tname});
                else
                    rowsDeleted = sqlDB.delete("db_data", "_key=? and " + selection, withArg(tname, selectionArgs));
                break;
            case 1000:
                rowsDeleted = sqlDB.delete("db_data", selection, selectionArgs);
                break;
            // mifare config
            case 171:
                id = Long.parseLong(uri.getPathSegments().get(1));
                // skey was declared in case 4; the cases of a Java switch share one scope, so it
                // is only assigned here.
                skey = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    if (TextUtils.isEmpty(selection))
                        rowsDeleted = sqlDB.delete("mif_configs", "mandanten_id=" + id + " AND key=?", new String[]{skey});
                    else
                        rowsDeleted = sqlDB.delete("mif_configs", "mandanten_id=" + id + " AND key=? AND " + selection, withArg(skey, selectionArgs));
                    // mandant cange verified flag
                    if (rowsDeleted > 0) {
                        update_mandant_state(sqlDB, id);
                    }
                    sqlDB.setTransactionSuccessful();
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, "delete mifare_config_key failed:\n" + sw);
                } finally {
                    if (sqlDB.inTransaction()) {
                        sqlDB.endTransaction();
                    }
                }
                break;
            // Alle external service
            case 35:
                // Code 35 deletes the external locks of the mandant in segment 1.
                rowsDeleted = _delete(uri, selection, selectionArgs, "xtrn_locks", "mandant_id", 1);
                break;
            case 65:
                rowsDeleted = sqlDB.delete("xtrn_permissions", selection, selectionArgs);
                break;
            case 27:
                rowsDeleted = sqlDB.delete("xtrn_dp_days", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified for every matched code, even when nothing was deleted.
        Context ctx = getContext();
        if (null != ctx)
            ctx.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Deletes rows of tablename whose mandcolumn equals path segment nposition, joined by AND with
     * the caller's selection when there is one; the id is bound as the first argument. Errors are
     * logged at debug level and give 0.
     */
    private int _delete(Uri uri, String selection, String[] selectionArgs, String tablename, String mandcolumn, int nposition) {
        String id = uri.getPathSegments().get(nposition);
        int rowsDeleted = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        if (TextUtils.isEmpty(selection)) {
            try {
                rowsDeleted = sqlDB.delete(tablename, mandcolumn + "=?", new String[]{id});
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.d(TAG, "delete failed:\n" + sw);
            }
        } else {
            try {
                rowsDeleted = sqlDB.delete(tablename, mandcolumn + "=? and " + selection, withArg(id, selectionArgs));
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.d(TAG, "delete failed:\n" + sw);
            }
        }
        return rowsDeleted;
    }

    /**
     * Reads a path segment as a long and writes it back, so 007 becomes 7 and a non-number throws
     * NumberFormatException. The result holds only an optional minus sign and digits, which is
     * what the SQL text built from it receives.
     */
    private static String idSegment(Uri uri, int position) {
        return String.valueOf(Long.parseLong(uri.getPathSegments().get(position)));
    }

    /**
     * Puts the URI id in front of the caller's arguments to match an id=? placed before the
     * selection. Null or empty arguments give [id]; [a, b] gives [id, a, b].
     */
    private static String[] withArg(String arg, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0)
            return new String[]{arg};
        String[] args = new String[selectionArgs.length + 1];
        args[0] = arg;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /**
     * Changes rows for the matched URI and returns the count from the main table, then notifies
     * observers of the URI. Most codes call _update on an id from the path and, in one
     * transaction, flag dependent locks or phablet keys and bump the mandant state. The external
     * codes 6 and 36, db_data 1001 and request code 190 update directly with no follow-up.
     * insert() calls this with code 51 to record a new key as the user's medium.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int result = 0;
        int uriType = UriCon.sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriType) {
            case 51: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "users", "_id",3);
                    // Only these keys flag the user's locks; segment 3 is bound as the user id.
                    if (values.containsKey("notification_flags") || values.containsKey("permanent_flags")
                            || values.containsKey("alarm_flags") || values.containsKey("medium_type")
                            || values.containsKey("medium_id"))
                        sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    // A change of forename, name or medium adds user history through
                    // MandantDbHelper.
                    if (values.containsKey("forename") || values.containsKey("name")
                            || values.containsKey("medium_id") || values.containsKey("medium_type"))
                        update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                    // The state is bumped even when no user row matched.
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 52: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "key_mifare", "user_id",3);
                    // Codes 52 and 53 write history and bump the state only when a key row
                    // changed.
                    if (result > 0)
                    {
                        update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_mifare failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 53: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "key_phablet", "user_id",3);
                    if (result > 0)
                    {
                    update_users_history(sqlDB,(uri.getPathSegments()).get(3));
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_phablet failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 56: {
                sqlDB.beginTransaction();
                try {
                    // Code 56 flags the user's locks when a week profile link changed.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_wp", "user_id",3);
                    if (result > 0)
                    {
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_wp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 57: {
                sqlDB.beginTransaction();
                try {
                    // Code 57 flags the user's phablet keys when a notification link changed.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_notification_wp", "user_id",3);
                    if (result > 0)
                    {
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id=?", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    }
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update user_notific_wp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 58: {
                sqlDB.beginTransaction();
                try {
                    // Code 58 flags locks and bumps the state whether or not a link changed.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "user_dp", "user_id",3);
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id=?)", new Object[]{uri.getPathSegments().get(3)});
                    update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update users_dp failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 2: {
                sqlDB.beginTransaction();
                try {
                    // Code 2 updates one mandant; segment 1 is the mandant id, which is the last
                    // segment of such a URI, as read by query code 2.
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "mandant", "_id",1);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.e(TAG,"update mandants_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 4: {
                long mandant_id = Long.parseLong((uri.getPathSegments()).get(1));
                String key = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    if (TextUtils.isEmpty(selection)) {
                        // The key is escaped into the text rather than bound, so the caller's
                        // selectionArgs keep their own positions.
                        result = sqlDB.update("mandant_data",
                                values,
                                "_id=" + mandant_id +" AND _key=" + DatabaseUtils.sqlEscapeString(key),
                                null);
                    } else {
                        result =sqlDB.update("mandant_data",
                                values,
                                "_id=" + mandant_id +" AND _key=" + DatabaseUtils.sqlEscapeString(key) + " AND " + selection,
                                selectionArgs);
                    }
                    if (result > 0)
                        update_mandant_state(sqlDB,mandant_id);
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update mandant_data_key failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 6: {
                // External mandants and, under code 36, external locks are updated directly
                // without a state bump.
                result =_update(uri, values, selection, selectionArgs, sqlDB, "xtrn_mandant", "_id",1);
                break;
            }
            case 36: {
                result =_update(uri, values, selection, selectionArgs, sqlDB, "xtrn_locks", "_id", 3);
                break;
            }
            case 31: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "locks","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update locks_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 11: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "week_profile","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update weekprofiles_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 21: {
                sqlDB.beginTransaction();
                try {
                    result =_update(uri, values, selection, selectionArgs, sqlDB, "day_profile","_id",3);

                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update dayprofiles_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 171: {
                long mandant_id = Long.parseLong((uri.getPathSegments()).get(1));
                String key = uri.getLastPathSegment();
                sqlDB.beginTransaction();
                try {
                    if (TextUtils.isEmpty(selection)) {
                        result = sqlDB.update("mif_configs",
                                values,
                                "mandanten_id=" + mandant_id +" AND key=" + DatabaseUtils.sqlEscapeString(key),
                                null);
                    } else {
                        result =sqlDB.update("mif_configs",
                                values,
                                "mandanten_id=" + mandant_id +" AND key=" + DatabaseUtils.sqlEscapeString(key) + " AND " + selection,
                                selectionArgs);
                    }
                    if (result > 0)
                        update_mandant_state(sqlDB,mandant_id);
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update mifare_config_key failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 26: {
                sqlDB.beginTransaction();
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "dp_days", "_id",5);

                    // Only a change of the date range flags locks; other day fields just bump the
                    // state.
                    if (values.containsKey("dp_date_from") || values.containsKey("dp_date_to") )
                        sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_dp WHERE dp_id IN (SELECT dp_id FROM dp_days WHERE _id=?)))", new Object[]{uri.getPathSegments().get(5)});
                    update_mandant_state(sqlDB, Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update dp_days_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 13: {
                sqlDB.beginTransaction();
                        // The time area id from segment 5 is bound as text in both flag statements
                        // below.
                        String selected_wp_id = uri.getPathSegments().get(5);
                try {
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "wp_timeareas", "_id",5);
                    // Code 13 flags after the update, reaching the profile through the time area,
                    // which still exists.
                    sqlDB.execSQL("update locks SET need_update=1 WHERE _id IN (SELECT lock_id FROM permissions WHERE user_id IN (SELECT user_id FROM user_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=?)))", new Object[]{selected_wp_id});
                    sqlDB.execSQL("update key_phablet SET need_update=1 WHERE user_id IN (SELECT user_id FROM user_notification_wp WHERE wp_id IN (SELECT wp_id FROM wp_timeareas WHERE _id=?))", new Object[]{selected_wp_id});

                    update_mandant_state(sqlDB, Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update wp_timeareas_id failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 1001: {
                // db_data is keyed by _key, taken from segment 1.
                result = _update(uri, values, selection, selectionArgs, sqlDB, "db_data", "_key",1);
                break;
            }
            case 75:
            case 82:
            case 92:
            case 102:
            case 112:
            case 132:
            case 152:
            case 162: {
                String table;
                String info;
                // transfer flag table and log name for each transfer uri
                switch (uriType) {
                    case 75: {
                        table = "transfer_mfr_ar_transfers";
                        info = "ar_transfer_mifare_recived_info";
                        break;
                    }
                    case 82: {
                        table = "transfer_phbl_ar_transfers";
                        info = "ar_transfer_phablet_recived_info";
                        break;
                    }
                    case 92: {
                        table = "transfer_smrt_cd_ar_transfers";
                        info = "ar_transfer_smartcode_recived_info";
                        break;
                    }
                    case 102: {
                        table = "transfer_code_ar_transfers";
                        info = "ar_transfer_code_recived_info";
                        break;
                    }
                    case 112: {
                        table = "transfer_wp_ar_transfers";
                        info = "ar_transfer_wp_recived_info";
                        break;
                    }
                    case 132: {
                        table = "transfer_dp_ar_transfers";
                        info = "ar_transfer_dp_recived_info";
                        break;
                    }
                    case 152: {
                        table = "transfer_l1_cnf_ar_transfers";
                        info = "l1_config_recived_info";
                        break;
                    }
                    case 162: {
                        table = "transfer_l2_cnf_ar_transfers";
                        info = "l2_config_recived_info";
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                    }
                }
                sqlDB.beginTransaction();
                try {
                    // Each transfer link table is updated by ar_transfer_id from segment 3; info
                    // only labels the log line.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, table, "ar_transfer_id",3);
                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));

                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update "+ info+" failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
            break;
            }
            case 72: {
                sqlDB.beginTransaction();
                try {
                    // Code 72 updates every transfer header of the lock in segment 3 that matches
                    // the selection.
                    result = _update(uri, values, selection, selectionArgs, sqlDB, "ar_transfers2", "lock_id",3);
                    if (result > 0)
                        update_mandant_state(sqlDB,Long.parseLong((uri.getPathSegments()).get(1)));
                    sqlDB.setTransactionSuccessful();
                }
                catch(Exception e){
                    StringWriter out = new StringWriter();
                    e.printStackTrace(new PrintWriter(out));
                    Log.d(TAG,"update ar_transfers2 failed:\n"+out);
                }
                finally{
                    if(sqlDB.inTransaction())
                        sqlDB.endTransaction();
                }
                break;
            }
            case 190: {
                // Code 190 updates one request by its _id in segment 3, without a state bump.
                result = _update(uri, values, selection, selectionArgs, sqlDB, "lock_hw_info_request", "_id",3);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }

        Context context = getContext();
        Log.d(TAG,"Context c="+context);
        if(context != null){
            context.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Updates rows of table whose id_column equals path segment uri_id_pos, joined by AND with the
     * caller's selection when present; prependArg puts the id first among the arguments.
     * Exceptions are logged at debug level and give 0.
     */
    private int _update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase sqlDB, String table, String id_column, int uri_id_pos ) {
        int rowsaffected = 0;
        String id = (uri.getPathSegments()).get(uri_id_pos);
        if (TextUtils.isEmpty(selection)) {
            try {
                rowsaffected = sqlDB.update(table,
                        values,
                        id_column + "=?",
                        new String[]{id});
            }catch(Exception e){
                StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out));
                Log.d(TAG,"update failed:\n"+out);
            }
        } else {
            try {
                rowsaffected = sqlDB.update(table,
                    values,
                    id_column + "=? and " + selection,
                    prependArg(id, selectionArgs));
           }catch(Exception e){
                StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out));
                Log.d(TAG,"update failed:\n"+out);
           }
        }
        return rowsaffected;
    }

    /**
     * Gives the same result as withArg: [first] for null or empty rest, otherwise first followed
     * by rest, so 5 and [a] give [5, a].
     */
    private static String[] prependArg(String first, String[] rest) {
        int restLength = (rest == null) ? 0 : rest.length;
        String[] args = new String[restLength + 1];
        args[0] = first;
        if (restLength > 0)
            System.arraycopy(rest, 0, args, 1, restLength);
        return args;
    }

    /**
     * Passes the user id as text to the users_history table object from MandantDbHelper.
     */
    private void update_users_history(SQLiteDatabase sqlDB,String user_id) {
        MandantDbHelper.getUsers_history_table().update_users_history(sqlDB,user_id);
    }

    /**
     * No MIME type is reported for any URI; callers always get null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
