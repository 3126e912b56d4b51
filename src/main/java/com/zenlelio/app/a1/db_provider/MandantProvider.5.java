package com.zenlelio.app.a1.db_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenlelio.app.a1.MfrConfigDataStore;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.MifMasterCnf;
import com.zenlelio.app.a1.service.sap.MifZenlelioCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnfOption;
import com.zenlelio.app.a1.service.sap.SapMifCryptoType;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.utils.AccessRightsTransfer.ArTransfer;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;
import com.zenlelio.slprovider.Contract.UriCon;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 *<br/><br/><u>Summary</u><br/>
 *<br/>
 * Mandant db provider.
 *<br/><br/><u>Description</u><br/>
 *<br/>
 * The MandantProvider is a child class of ContentProvider.<br/>
 */
public class MandantProvider extends ContentProvider {

    private static final String TAG;

	private MandantDbHelper database;


    /**
     * Dispatches on the URI code from UriCon.sURIMatcher and inserts into the matching table.
     * Returns the new row URI, or null when the insert or a follow-up step fails. An unmatched
     * code throws IllegalArgumentException. Most branches run in one transaction so the row, the
     * dependent need_update flags and the mandant state change together or not at all.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Log.d(TAG,"insert Uri="+uri+" values=\""+values+"\"");

        Uri ret_uri=null;

        int uriType = UriCon.sURIMatcher.match(uri);
		
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		
		switch (uriType) {
		case 1000: // db data
			ret_uri = _insert(uri, values, sqlDB, "db_data");
			break;
		case 1: // mandant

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

                    // A mandant uid of 0 or Long.MAX_VALUE is never handed out, so neither value
                    // can belong to a real mandant.
                    do {
                        mandant_id = rnd_gen.nextLong();
                    } while (mandant_id == 0 || mandant_id == Long.MAX_VALUE);

                    // The outer loop draws again while any mandant already has this uid, so
                    // mandant_uid stays unique across rows.
                    c = sqlDB.query(
                            "mandant",
                            new String[]{"_id"},
                            "mandant_uid=?",
                            new String[]{String.valueOf(mandant_id)},
                            null, null, null);

                } while (c != null && c.getCount() > 0);

                // A null cursor means uniqueness could not be checked. The transaction is ended
                // without being marked successful, so nothing from this branch is kept.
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


                // The same timestamp is used for created_on and data_last_modified, so a fresh
                // mandant starts with both equal.
                long date=ByteUtils.local_date_to_utc_ms(Calendar.getInstance().getTime());

                ContentValues values_mandant=new ContentValues();

                values_mandant.put("name", values.getAsString("name"));
                values_mandant.put("mandant_uid", mandant_id);
                values_mandant.put("created_on", date);
                values_mandant.put("data_last_modified", date);
                // Every new mandant starts with data_state_id 1.
                values_mandant.put("data_state_id", 1);

                try{
                    // The row id returned here is the key that ties all later mandant_data and
                    // mif_configs rows to this mandant.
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

                // Draws an 8-byte data update key until it is neither all 0x00 nor all 0xFF and no
                // other mandant_data row holds the same value.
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

                values_mandant.clear();

                values_mandant.put("_id",mandant_row_id);
                values_mandant.put("_key","data_update_key");
                values_mandant.put("_value",ByteUtils.byteArrayToHexString(arr, " ", false));

                sqlDB.insert("mandant_data",null,values_mandant);

                //
                //  insert mifare application key
                //

                byte[] mifare_application_key_bytes=new byte[16];

                // Draws a 16-byte mifare application key with the same rules: not all 0x00, not
                // all 0xFF, and unique among stored mifare_application_key values.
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

                // This is recomputed from the same buffer and equals mkey from the last loop pass.
                String hex_key=ByteUtils.byteArrayToHexString(mifare_application_key_bytes, " ", false);

                ContentValues values_mfr_conf=new ContentValues();

                values_mfr_conf.put("mandanten_id",mandant_row_id);
                values_mfr_conf.put("key", getContext().getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY));
                values_mfr_conf.put("value", hex_key);

                sqlDB.insert("mif_configs",null,values_mfr_conf);

                //
                //  set default master key config
                //

                final MfrConfigDataStore mcds=new MfrConfigDataStore(getContext(),mandant_row_id);

                mcds.putString("master_cnf_rev_id","1");

                ArrayList<MifMasterCnf> cnfs=new ArrayList<>(1);

                SapMifCryptoType ct=new SapMifCryptoType(SapMifCryptoType.Type.AES_128);

                // The master key bytes go into the master config.
                cnfs.add(new MifMasterCnf(ct,mifare_application_key_bytes));

                SapMfrApplicationMasterCnfBody amcnf=new SapMfrApplicationMasterCnfBody(1L,cnfs);

                // The checksum is taken here, before the shared buffer is refilled with the salt.
                // Moving this line after the next loop would hash the salt instead of the master
                // key.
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

                // The resource must hold three hex numbers separated by spaces.
                String mifare_custom_applications_number_value = getContext().getString(
                        R.string.pref_mifare_zenlelio_standart_applications_number_default_value);

                final StringTokenizer st04 = new StringTokenizer(mifare_custom_applications_number_value,
                        " ");

                // This only logs. With fewer than three tokens, nextToken throws
                // NoSuchElementException below. The outer catch then returns null and the whole
                // mandant insert is rolled back.
                if (st04.countTokens() != 3)
                    Log.e("MandantProvider",
                            "WARNING: mifare_custom_applications_number_default_value have bad length = "
                                    + st04.countTokens()
                                    + " but must be 3 !!!");

                byte[] mifare_applications=new byte[3];

                for (int i=0;i<mifare_applications.length;i++) {
                    // Each token is parsed as base-16 into a short and then cut to a byte, so "FF"
                    // gives 255 and is stored as (byte)-1. A token above FFFF throws
                    // NumberFormatException.
                    mifare_applications[i]=(byte)Short.parseShort(st04.nextToken(),16);
                }

                ArrayList<MifZenlelioCnf> sloxx_cnfs=new ArrayList<>(1);
                // The salt bytes now in the shared buffer are what this config receives.
                sloxx_cnfs.add(new MifZenlelioCnf(new SapMifCryptoType(SapMifCryptoType.Type.AES_128),mifare_application_key_bytes,mifare_applications));
                SapMfrZenlelioMasterCnfBody slcnf=new SapMfrZenlelioMasterCnfBody(1L,sloxx_cnfs);

                mcds.putString("sloxx_cnf_last_hash",Long.toHexString(slcnf.get_adler32_checksum()));

                // The mad config hash is set to the fixed text "1", not to a computed checksum.
                mcds.putString("mad_cnf_rev_id","1");
                mcds.putString("mad_cnf_last_hash","1");

                //
                //  insert default transponder cnf
                //

                ArrayList<MifTransponderCnf> tcnfs=new ArrayList<>(1);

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

                // The key is spelled "trnsp_cng_rev_id" while the hash key is
                // "trnsp_cnf_last_hash". Readers must use these exact strings.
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

                    do{
                        // Masking keeps the low 16 bits, giving 0..65535. The values 0 and 0xFFFF
                        // are rejected, so the id falls in 1..65534 and is unique among
                        // admin_phablet_random_id rows.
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
                // The id is stored as an integer here, while the duplicate check above compares
                // against its decimal string form.
                values_mandant.put("_value",rnd_id);

                sqlDB.insert("mandant_data",null,values_mandant);

				// Only this marks the transaction as successful. Every early return above leaves
				// it unmarked, so endTransaction in finally rolls back all rows of the new
				// mandant.
				sqlDB.setTransactionSuccessful();
				
			}catch (Exception e) {
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				Log.e(TAG,"insert mandant failed:\n" + sw);

				// finally still runs after this return and ends the transaction without commit.
				return null;
				
			}finally{
				
				if(sqlDB.inTransaction()){
					sqlDB.endTransaction();
				}
			}

			Context context=getContext();

			if(context!=null){
				context.getContentResolver().notifyChange(uri,null);
			}

			// The returned URI is the request URI with the mandant row id appended, not the random
			// mandant_uid.
			ret_uri=Uri.withAppendedPath(uri, String.valueOf(mandant_row_id));
			
			break;
		case 3: // mandant data

			sqlDB.beginTransaction();

			try{

				// Path segment 1 is parsed as the mandant id for the state update. A non-numeric
				// segment throws, and the catch leaves the transaction uncommitted.
				ret_uri = _insert(uri, values, sqlDB, "mandant_data");

				if(ret_uri!=null){
					//update db state
					update_mandant_state(sqlDB,Long.parseLong(uri.getPathSegments().get(1)));
				}

				// If _insert fails, ret_uri is null and the state update is skipped. The
				// transaction still commits, but with no changes.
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
			ret_uri = _insert(uri, values, sqlDB, "xtrn_mandant");
			break;
		case 50: // users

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

			sqlDB.beginTransaction();

			try{

				// Path segment 1 is the mandant id and segment 3 is the user id. Both are parsed
				// before the insert, so a malformed URI fails before any row is written.
				long mandanteUserID=Long.parseLong(uri.getPathSegments().get(1));				
				long userID=Long.parseLong(uri.getPathSegments().get(3));
				
				ret_uri = _insert(uri, values, sqlDB, "key_mifare");

				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
					
					return null;
				}
				
				ContentValues cv1=new ContentValues();
				// medium_type 2 marks the user's medium as a key_mifare row. The id comes from the
				// last segment of the URI returned by _insert.
				cv1.put("medium_type", 2);
				cv1.put("medium_id", ret_uri.getLastPathSegment());
				
				// The user update runs through this provider while the transaction is still open.
				// Its writes commit or roll back with this insert.
				this.update(
						UriCon.getUsersUri(mandanteUserID, userID),
						cv1, 
						null, 
						null);

                // The user history and the mandant state are updated only after the user row
                // points to its new medium.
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
				// medium_type 3 links the user to a key_phablet row. Case 43 looks up users by
				// this same type value.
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
				// medium_type 4 links the user to a key_code row.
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
				// medium_type 5 links the user to a key_smartcode row.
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

			sqlDB.beginTransaction();

			try{
				
				// Path segment 3 is the phablet id. A QR code row is inserted only if some user
				// has this id as medium_id with medium_type 3.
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
					
					if(c.moveToFirst()){

						ret_uri = _insert(uri, values, sqlDB, "key_qr_code_phablet");
						 
						if(ret_uri==null){
							
							if(sqlDB.inTransaction()){
								sqlDB.endTransaction();
							}
							
							Log.d(TAG,"insert() qr_cd_phablets ret_uri is NULL.");
							
							return null;
						}
						
						// The first matching user is taken. Only that user's history is updated.
						long user_id = c.getLong(c.getColumnIndexOrThrow("_id"));

						if(!c.isClosed()) c.close();

						long mandanteUserID = Long.parseLong(uri.getPathSegments().get(1));

                        update_users_history(sqlDB, String.valueOf(user_id));

                        //update db state
                        update_mandant_state(sqlDB,mandanteUserID);
					
						// Marked successful before the return, so the finally block commits. This
						// branch returns from inside try, not after the switch.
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

			// Reached on a null cursor or after an exception. Neither path commits.
			return null;
			
		case 57: // user notification wp
			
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
						
				// Phablet keys of this user are flagged need_update after a notification week
				// profile link is added.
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
						
				// Every lock on which this user has a permission is flagged need_update.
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
			ret_uri = _insert(uri, values, sqlDB, "xtrn_locks");
			break;

		case 60: // permissions

			sqlDB.beginTransaction();

			try{

				ret_uri = _insert(uri, values, sqlDB, "permissions");
				
				if(ret_uri==null){
					
					if(sqlDB.inTransaction()){
						sqlDB.endTransaction();
					}
										
					return null;
				}
				
				// The lock is taken from the inserted values. If lock_id is absent, the parameter
				// is null and no lock matches.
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
		
			sqlDB.beginTransaction();

			try{

				// Path segment 3 is the lock id. That lock is flagged after the permission row is
				// inserted.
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
			
			sqlDB.beginTransaction();

			try{
					
				ret_uri = _insert(uri, values, sqlDB, "device_info");
				
				if(ret_uri!=null){
					
					// Entries are counted per device_id, after the new row is already in.
					long number_of_entrys=DatabaseUtils.queryNumEntries(sqlDB,"device_info","device_id=?",new String[]{values.getAsString("device_id")});
					
					Log.d(TAG,number_of_entrys+" device_info entrys for lock with id="+values.getAsString("device_id")+" found in db.");

                    final int MAX_ENTRYS=300;

					// One insert deletes at most one row: the single oldest entry, by smallest
					// _id. With 301 entries, one is removed and 300 remain. A count already far
					// above 300 shrinks by only one per insert.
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
				
				// A change to a day profile flags every lock on which any user linked to that
				// profile through user_dp holds a permission.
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

				// A time area change flags locks of users linked to the week profile. The second
				// statement flags phablets of users who take notifications on it.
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
			ret_uri = _insert(uri, values, sqlDB, "xtrn_dp_days");
			break;
		case 14: // xtrn wp timeareas
			ret_uri = _insert(uri, values, sqlDB, "xtrn_wp_timeareas");
			break;
		case 16: // xtrn notification wp timeareas
			ret_uri = _insert(uri, values, sqlDB, "xtrn_notifik_wp_timeareas");
			break;
		case 170: // mifare config
			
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
			// create_transfer builds the row itself and does not use the passed ContentValues.
			ret_uri = create_transfer(sqlDB, uri);
			break;
		case 46: // xtrn key smartcodes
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
	 * Inserts with insertOrThrow so that constraint errors are caught here. Returns null on
	 * failure and sends no change notice. On success, observers of uri are notified and the new
	 * row id is appended.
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
     * Returns null when there is no context or when ArTransfer.create_transfer throws. No
     * transaction is opened here, so any rollback is up to ArTransfer.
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

        // The id comes from the created transfer, not from an insert in this class.
        return Uri.withAppendedPath(uri, String.valueOf(at.getId()));
    }

}
