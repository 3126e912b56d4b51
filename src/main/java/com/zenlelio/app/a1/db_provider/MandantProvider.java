package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DbTable;
import com.zenlelio.slprovider.Contract.UriCon;

public class MandantProvider extends ContentProvider 
{
	private static final String TAG = "MandantProvider";
	
	private MandantDbHelper database;
	

    @Override
    public boolean onCreate()
    {
    	Log.d(TAG,"onCreate()");
    	
       	// Only creates the helper here. The database itself is opened lazily by
       	// getReadableDatabase on the first query.
       	database = new MandantDbHelper(getContext());
        return true;
    }


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// The codes come from the shared UriCon.sURIMatcher. Every case number below must match
		// the code that matcher assigns to that path, or a URI will reach the wrong table.
		int uriType = UriCon.sURIMatcher.match(uri);
		
		switch (uriType) 
		{
		    //------- mandant -------//
			
			case 1:
		    	// checkColumns is called before the table is set in every branch, so an invalid
		    	// projection throws before the database is opened.
		    	MandantDbHelper.getMandant_table().checkColumns(projection);
		        queryBuilder.setTables("mandant");
		        break;
		    case 2:
		    	MandantDbHelper.getMandant_table().checkColumns(projection);
		        queryBuilder.setTables("mandant");
		        queryBuilder.appendWhere("_id="+sqlValue(uri.getLastPathSegment()));
		        break;
		        
		        
			case 3:
				// Segment 1 is matched against _id. For this table the data rows share the
				// mandant's id instead of using a separate mandant_id column.
				init_query(MandantDbHelper.getMandant_data_table(), projection, queryBuilder, "mandant_data", "_id", uri, 1);
				break;
				
				
			case 4:
		    	MandantDbHelper.getMandant_data_table().checkColumns(projection);
		        queryBuilder.setTables("mandant_data");
		        // Segment 1 is the mandant id and the last segment is the key. The key is always
		        // escaped as a string, even when it looks numeric, so key "5" is compared as '5'
		        // and not 5.
		        queryBuilder.appendWhere("_id="+sqlValue(uri.getPathSegments().get(1))+" AND _key=");
		        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;

		        
			case 5:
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
				// Same pattern as the other list URIs: segment 1 is the owning mandant, and the
				// matching single-row URI below reads the row id from segment 3.
				init_query(MandantDbHelper.getWp_table(), projection, queryBuilder, "week_profile", "mandant_id", uri, 1);
				break;
				
			case 11:
				init_query(MandantDbHelper.getWp_table(), projection, queryBuilder, "week_profile", "_id", uri, 3);
				break;
				
			case 12:
				init_query(MandantDbHelper.getWp_ta_table(), projection, queryBuilder, "wp_timeareas", "wp_id", uri, 3);
				break;
				
			case 13:
				// Two levels deep, so the time area id sits at segment 5, after the mandant at 1
				// and the week profile at 3.
				init_query(MandantDbHelper.getWp_ta_table(), projection, queryBuilder, "wp_timeareas", "_id", uri, 5);
				break;

			case 14:
				init_query(MandantDbHelper.getXtrn_wp_ta_table(), projection, queryBuilder, "xtrn_wp_timeareas", "mandant_id", uri, 1);
				break;
				
				
			case 16:
				init_query(MandantDbHelper.getXtrn_notifik_wp_ta_table(), projection, queryBuilder, "xtrn_notifik_wp_timeareas", "mandant_id", uri, 1);
				break;
				
				//------- day profile -------//
				
			case 20:
				init_query(MandantDbHelper.getDp_table(), projection, queryBuilder, "day_profile", "mandant_id", uri, 1);
				break;
				
			case 21:
				init_query(MandantDbHelper.getDp_table(), projection, queryBuilder, "day_profile", "_id", uri, 3);
				break;
				
			case 25:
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
				// Both ids come from fixed positions, mandant at segment 1 and lock at segment 3,
				// and they must appear together for a row to match.
				queryBuilder.appendWhere("mandant_id="+sqlValue(uri.getPathSegments().get(1))+" AND _id="+sqlValue(uri.getPathSegments().get(3)));
				break;
				
			//------- locks_device_info -------//
		        
			case 38:
		    	// For the URIs that filter through a parent table, the filter is put in a subquery
		    	// that is used as the table. The outer builder then sees one derived table named
		    	// by that subquery, so the caller's projection, selection and sortOrder apply to
		    	// its columns exactly as they would to the base table.
		    	MandantDbHelper.getDevice_info_table().checkColumns(projection);
		        // Device rows are limited to those whose device_id belongs to a lock of mandant
		        // segment 1. A device with no matching lock is never returned.
		        queryBuilder.setTables("(SELECT * FROM device_info"
		        		+" WHERE device_id IN (SELECT _id FROM "
		        		+"locks WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
				break;
				
		    //------- keys of a mandant -------//

			case 40:
		    	MandantDbHelper.getKey_code_table().checkColumns(projection);
		        // Keys are tied to a mandant only through their user. A key whose user_id matches
		        // no user of mandant segment 1 is left out.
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
				init_query(MandantDbHelper.getKey_qr_cd_phablet_table(), projection, queryBuilder, "key_qr_code_phablet", "_id", uri, 3);
				break;
	
			case 44:
				MandantDbHelper.getKey_smartcode_table().checkColumns(projection);
				queryBuilder.setTables("(SELECT * FROM key_smartcode"
						+" WHERE user_id IN (SELECT _id FROM "
						+"users WHERE mandant_id="+sqlValue(uri.getPathSegments().get(1))+"))");
		        break;
				
			case 45:
				// Phablet, smart code and mifare lists for one lock use segment 3 as lock_id. The
				// mandant in segment 1 is not checked for these.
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
				init_query(MandantDbHelper.getUsers_table(), projection, queryBuilder, "users", "mandant_id", uri, 1);
				break;
				
			case 51:
				init_query(MandantDbHelper.getUsers_table(), projection, queryBuilder, "users", "_id", uri, 3);
				break;

		    //------- keys of a user -------//

			case 52:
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
				init_query(MandantDbHelper.getUsers_history_table(), projection, queryBuilder, "users_history", "mandant_id", uri, 1);
				break;
		        
	    //------- User_permissions -------//
		        
			case 60:
				init_query(MandantDbHelper.getPermissions_table(), projection, queryBuilder, "permissions", "user_id", uri, 3);
				break;
				
			case 61:
				init_query(MandantDbHelper.getPermissions_table(), projection, queryBuilder, "permissions", "lock_id", uri, 3);
				break;
				
			case 65:
				init_query(MandantDbHelper.getXtrn_permissions_table(), projection, queryBuilder, "xtrn_permissions", "mandant_id", uri, 1);
				break;
				
			//------- arcx_transfers -------//
			// in the *_LAST_ID queries a transfer id of "0" selects the transfers of the whole mandant
		        
			case 72:
				init_query(MandantDbHelper.getAr_transfers_table2(), projection, queryBuilder, "ar_transfers2", "lock_id", uri, 3);
				break;
				
		    case 73:
		    	MandantDbHelper.getMfr_ar_transfers_table().checkColumns(projection);
		        // Walks the transfer chain from the innermost query outward. ar_transfers2 leads
		        // to transfer_mfr_ar_transfers (by ar_transfer_id), which leads to
		        // mfr_list_ar_transfers (by mfr_state_id), which leads to the mfr_ar_transfers
		        // rows. The ar_transfers2 column is mandanten_id, not mandant_id.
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
		        queryBuilder.setTables("(SELECT * FROM mfr_state_ar_transfers"
		        		+" WHERE _id IN (SELECT mfr_state_id FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;

		    case 75:
		    	MandantDbHelper.getTransfer_mfr_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_mfr_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;

		    case 76:
		    	MandantDbHelper.getUsr_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM user_ar_transfers"
		        		+" WHERE _id IN (SELECT user_ar_transfers_id FROM "
		        		+"mfr_ar_transfers WHERE _id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
		        
		    case 77:
		    	MandantDbHelper.getAr_transfers_table2().checkColumns(projection);
		        // Runs the chain backwards. Starting from the mfr row id in segment 3, it returns
		        // every ar_transfers2 row that reached that row through any state.
		        queryBuilder.setTables("(SELECT * FROM ar_transfers2"
		        		+" WHERE _id IN (SELECT ar_transfer_id FROM "
		        		+"transfer_mfr_ar_transfers WHERE mfr_state_id IN (SELECT "
		        		+"mfr_state_id FROM mfr_list_ar_transfers"
		        		+" WHERE mfr_id="+sqlValue(uri.getPathSegments().get(3))+")))");
				break;
		        
		    case 78:
		    	MandantDbHelper.getMfr_ar_transfers_table().checkColumns(projection);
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
		        queryBuilder.setTables("(SELECT * FROM phbl_state_ar_transfers"
		        		+" WHERE _id IN (SELECT phbl_state_id FROM transfer_phbl_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+"))");
				break;
				
		    case 82:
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
		        // Unlike the mfr, phbl, code and smart code lists, this URI has no "0" shortcut.
		        // Segment 3 is always matched as a concrete transfer _id, so "0" matches only a
		        // transfer whose id is 0.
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
		    	MandantDbHelper.getTransfer_wp_ar_transfers_table().checkColumns(projection);
		        queryBuilder.setTables("(SELECT * FROM transfer_dp_ar_transfers"
		        		+" WHERE ar_transfer_id="+sqlValue(uri.getPathSegments().get(3))+")");
				break;
				
		    case 140:
		    	MandantDbHelper.getDp_days_ar_transfers_table().checkColumns(projection);
		        // Reads dp_tas_ar_transfers, and the parent link goes through
		        // dp_ar_transfers.dp_id. Only the transfer given by segment 3 of mandant segment 1
		        // is searched.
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
		    	init_query(MandantDbHelper.getMfr_configs_table(), projection, queryBuilder, "mif_configs", "mandanten_id", uri, 1);
		        break;
		        
		    case 171:
		    	MandantDbHelper.getMfr_configs_table().checkColumns(projection);
		        queryBuilder.setTables("mif_configs");
		        // The config key is taken from the last segment and always quoted as text. The
		        // mandant id from segment 1 goes through sqlValue.
		        queryBuilder.appendWhere("mandanten_id="+sqlValue(uri.getPathSegments().get(1))+" AND key=");
		        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;

				//========== LICENSING

			case 180:
				init_query(MandantDbHelper.getLock_licenses_readed_on_table(), projection, queryBuilder, "lock_licenses", "lock_id", uri, 3);
				break;
		 
			case 182:
				// The license rows are selected by licenses_id from segment 3.
				init_query(MandantDbHelper.getLock_licenses_table(), projection, queryBuilder, "lock_license", "licenses_id", uri,3);
		        break;   

				//========== LOCK HW INFO
			case 190:
				init_query(MandantDbHelper.getLock_hw_info_request_table(), projection, queryBuilder, "lock_hw_info_request", "lock_id", uri,3);
				break;
				
			case 191:
				init_query(MandantDbHelper.getLock_hw_info_table(), projection, queryBuilder, "lock_hw_info", "request_id", uri,3);
				break;
				
			case 192:
				init_query(MandantDbHelper.getLock_cpu_info_table(), projection, queryBuilder, "lock_cpu_info", "hw_info_id", uri,3);
				break;
		        
			case 1000:
		    	MandantDbHelper.getDb_data_table().checkColumns(projection);
		    	queryBuilder.setTables("db_data");
		        break;
		        
			case 1001:
		    	MandantDbHelper.getDb_data_table().checkColumns(projection);
		    	queryBuilder.setTables("db_data");
		    	// The key is always quoted. A URI whose last segment is missing leaves
		    	// getLastPathSegment returning null.
		    	queryBuilder.appendWhere("_key=");
		    	queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		        break;
		           
			// Backup and restore return their own cursor. They skip the query builder and the
			// notification URI set further down.
			case 1010:
		    	return create_backup(uri, projection, selection, selectionArgs, sortOrder);
		    	
			case 1011:
		    	return load_backup(uri, projection, selection, selectionArgs, sortOrder);
		        
		    //-------
			
			default:
				// A URI that the shared matcher knows but that this switch does not list also ends
				// up here. Cases 15, 22 and others between the listed codes are rejected.
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}


		// Grouping and having are never used. Only the caller's selection, arguments and sortOrder
		// are added to what the switch built.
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
		// getContext can be null outside a running provider. In that case the cursor is still
		// returned but does not observe changes to the URI.
		if (context != null)
			cursor.setNotificationUri(context.getContentResolver(), uri);

		return cursor;
	}


    /**
     * Shared setup for the plain "one table, one column equals one path segment" URIs. It checks
     * the projection first, so an unknown column fails before any SQL is built. argIndex counts
     * path segments from zero: 1 is the mandant id, and 3 or 5 are deeper ids. A URI with fewer
     * segments than argIndex + 1 throws IndexOutOfBoundsException.
     */
    private SQLiteQueryBuilder  init_query(I_DbTable tableType, String[] projection, SQLiteQueryBuilder  queryBuilder,
                            	  		   String table, String column, Uri uri, int argIndex)
	{
	    tableType.checkColumns(projection);
        queryBuilder.setTables(table);
        // appendWhere adds to the builder's own WHERE part, which SQLiteQueryBuilder combines with
        // the caller's selection using AND. A caller's selection can only narrow this filter and
        // never widen it.
        queryBuilder.appendWhere(column+"="+sqlValue(uri.getPathSegments().get(argIndex)));

		return queryBuilder;
	}


    /**
     * Turns one URI path segment into a SQL literal for the WHERE clauses built here. A string
     * that Long.parseLong accepts goes in unquoted, so "42" stays 42 and compares as an integer.
     * Any other text is quoted and escaped by DatabaseUtils.sqlEscapeString, so "ab'c" becomes
     * 'ab''c'. A numeric id and a text id therefore reach SQLite as different types.
     */
    private static String sqlValue(String value)
    {
        try
        {
            // Only used as a test. The parsed number is discarded and the original text is
            // returned, so "-7" and "+7" pass through exactly as the caller gave them. A value
            // outside the long range, such as "99999999999999999999", throws here and is quoted as
            // text instead.
            Long.parseLong(value);
            return value;
        }
        catch (NumberFormatException e)
        {
            return DatabaseUtils.sqlEscapeString(value);
        }
    }
	

}
