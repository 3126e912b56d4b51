/*
 * Imports two kinds of permission files that the user picks or that arrive as the starting
 * intent's data. A plain file is Base64 text holding an SMS-format message, read by Sms. Command 1
 * registers an external mandant, and command 2 binds a responding device's installation_id and key
 * to a phablet row; both write through the provider URIs from UriCon. An encrypted file is checked
 * against its leading SHA-1 digest and then reopened. It is decrypted with an AES key derived by
 * PBKDF2 from the password stored for its mandant, checked again, unzipped to text and handed to
 * Email_Data. Every failure ends in view_error, which shows a numbered dialog and keeps it in
 * alert_dialog.
 */
package com.zenlelio.app.a1.smartkey;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.PasswordProtectedActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Email_Data;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SmartkeyActionsActivity extends PasswordProtectedActivity
{
	private static final String TAG;
	static
	{
		// Simple class name, used as the log tag and also returned by getTag().
		TAG = SmartkeyActionsActivity.class.getSimpleName();
	}

	/**
	 * These codes only select a launcher in performFileSearch and are never handed to the system,
	 * so any two distinct values work.
	 */
	private static final int REQUEST_LOAD_MANDANT_RIGHTS = 20;
	private static final int REQUEST_LOAD_ACCESS_RIGHTS = 22;

	/**
	 * Holds the most recently shown dialog; every new dialog replaces the reference, so earlier
	 * dialogs stay on screen but are no longer referenced here.
	 */
	private AlertDialog alert_dialog;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartkey_actions);

        // Each button is null-checked, so a layout without it only logs an error instead of
        // failing on setOnClickListener.
        Button read_mandant_rights_button = (Button) findViewById(R.id.smartkey_actions_read_mandant_rights_button);
        Button read_access_rights_button = (Button) findViewById(R.id.smartkey_actions_read_mandant_access_rights_button);
        Button switch_to_admin_view_button = (Button) findViewById(R.id.smartkey_actions_switch_to_admin_view_button);

        if (read_mandant_rights_button != null)
        {
            read_mandant_rights_button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					Log.d(TAG, "read_mandant_rights_button.onClick()");
	            	// The chosen document comes back through load_mandant_rights_launcher.
	            	performFileSearch(REQUEST_LOAD_MANDANT_RIGHTS);
                }
            });
        }
        else Log.e(TAG, "smartkey_actions_read_mandant_rights_button not found");

        if (read_access_rights_button != null)
        {
        	read_access_rights_button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					Log.d(TAG, "read_mandant_access_rights_button.onClick()");
	            	performFileSearch(REQUEST_LOAD_ACCESS_RIGHTS);
                }
            });
        }
        else Log.e(TAG, "smartkey_actions_read_mandant_access_rights_button not found");

        if (switch_to_admin_view_button != null)
        {
        	switch_to_admin_view_button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					Log.d(TAG, "switch_to_admin_view_button.onClick()");

					// After finishAffinity() all activities of this task are finishing, this one
					// included, so AdminMainActivity is the screen that remains.
					Intent admin_main_intent = new Intent(getApplicationContext(), AdminMainActivity.class);
            		finishAffinity();	// finish all activities of this task affinity
					startActivity(admin_main_intent);	// call admin_main_activity
                }
            });
        }
        else Log.e(TAG, "smartkey_actions_switch_to_admin_view_button not found");

		// a .slxxa or .slxxd file handed on by SmartkeyMainActivity2 is imported as if picked
		Uri uri = getIntent().getData();
		// savedInstanceState is null only on the first creation, so a recreated activity, e.g.
		// after rotation, does not import the same file a second time.
		if (savedInstanceState == null && uri != null)
		{
			String name = getContentName(getContentResolver(), uri);
			// A matching data_file_mime type or a name ending in "." plus data_file_extension goes
			// to the encrypted reader; every other case, including a null name with another type,
			// is read as a plain mandant file.
			if (getString(R.string.data_file_mime).equals(getIntent().getType())
					|| (name != null && name.endsWith("." + getString(R.string.data_file_extension))))
				read_access_permissions_file(uri);
			else read_mandant_permission_file(uri);
		}
    }

    @SuppressWarnings("deprecation") @Override
    public void onBackPressed()
	{
        // Only logs and keeps the default back behaviour.
        Log.d(TAG, "SmartkeyActionsActivity.onBackPressed()");
        super.onBackPressed();
    }

	/**
	 * Returns the same TAG used throughout this class.
	 */
	@Override
	protected String getTag() { return TAG; }

	/**
     * Fires an implicit intent to Android's file management UI, from which the user can select a file.
     *
     * <p>The resultant URI is sent to the launcher matching the request_code.
     */
    public void performFileSearch(int request_code)
    {
        // ACTION_OPEN_DOCUMENT is the unified document picker, e.g. it can open any content provider.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // the backup MIME type is replaced by the wider application/* filter
        intent.setType(getString(R.string.backup_file_mime));
        intent.setType("application/*");

		// An unknown code only logs, and no picker is shown.
		switch (request_code)
		{
        	case REQUEST_LOAD_MANDANT_RIGHTS : load_mandant_rights_launcher.launch(intent); break;
			case REQUEST_LOAD_ACCESS_RIGHTS : load_access_rights_launcher.launch(intent); break;
			default: Log.e(TAG, "performFileSearch() unknown request_code = " + request_code); break;
		}
    }

	/**
	 * Registered as a field initializer, so registration happens while the activity is
	 * constructed, before it is started, as registerForActivityResult requires.
	 */
	ActivityResultLauncher<Intent> load_mandant_rights_launcher =
	registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult activity_result)
			{
				Log.d(TAG, "onActivityResult() requestCode=REQUEST_LOAD_MANDANT_RIGHTS, result=" + activity_result.toString());
        		// A cancelled pick (any result other than RESULT_OK), a missing intent or a
        		// missing URI ends here without any dialog.
        		if (activity_result.getResultCode() == Activity.RESULT_OK)
				{
					Intent data = activity_result.getData();
					Log.d(TAG, "onActivityResult() requestCode=REQUEST_LOAD_MANDANT_RIGHTS, data=" + data);
                	if (data != null)
                	{
                		// The document selected by the user won't be returned in the intent.
                		// Instead, a URI to that document will be contained in the return intent
                		// provided to this method as a parameter.
                		// Pull that URI using data.getData().

                		Uri uri = data.getData();
						Log.d(TAG, "Uri: " + (uri != null ? uri.toString() : "null"));
						Log.d(TAG, "Uri: " + (uri != null ? uri.getLastPathSegment() : "null"));
						if (uri != null)
                		{
							read_mandant_permission_file(uri);
                		}
                	}
                }
			}
		});


	/**
	 * Same flow as load_mandant_rights_launcher, but the URI goes to read_access_permissions_file;
	 * getTag() returns the same TAG used there.
	 */
	ActivityResultLauncher<Intent> load_access_rights_launcher =
	registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult activity_result)
			{
				Log.d(getTag(), "onActivityResult() requestCode=REQUEST_LOAD_ACCESS_RIGHTS, result=" + activity_result.toString());
                if (activity_result.getResultCode() == Activity.RESULT_OK)
				{
                	Intent data = activity_result.getData();
					Log.d(getTag(), "onActivityResult() requestCode=REQUEST_LOAD_ACCESS_RIGHTS, data=" + data);
                	if (data != null)
                	{
                		// The document selected by the user won't be returned in the intent.
                		// Instead, a URI to that document will be contained in the return intent
                		// provided to this method as a parameter.
                		// Pull that URI using data.getData().
                		Uri uri = data.getData();
						Log.d(getTag(), "Uri: " + (uri != null ? uri.toString() : "null"));
						Log.d(getTag(), "Uri: " + (uri != null ? uri.getLastPathSegment() : "null"));
						if (uri != null)
                		{
							read_access_permissions_file(uri);
                		}
                	}
                }
			}
		});

	/**
	 * Reads a plain mandant permission file. One read() of up to 4096 bytes gives the content,
	 * which is taken as UTF-8 text, Base64-decoded with the NO_PADDING flag and passed to
	 * handle_mandant_permission_message. Each failing step shows its own number from 1 to 7, so a
	 * reported number points to the step.
	 */
	private void read_mandant_permission_file(Uri uri)
	{
		ContentResolver content_resolver = this.getContentResolver();

		// Get the name of the selected file.
		String file_name = getContentName(content_resolver, uri);
		Log.d(TAG, "Name = " + file_name);
		// The names "<empty>" and "???" are refused like null and end in error 1.
		if (file_name != null && !"<empty>".equals(file_name) && !"???".equals(file_name))
		{
			InputStream file_input_stream;
			byte[] buffer = new byte[4096];
			int buffer_length;

			try
			{
				file_input_stream = content_resolver.openInputStream(uri);
			}
			catch (FileNotFoundException err)
			{
				view_error(2, getString(R.string.error_on_read_mandant_access_rights_file_not_found), file_name, err);
				return;
			}
			catch (Exception err)
			{
				view_error(2, getString(R.string.error_on_read_mandant_access_rights), file_name, err);
				return;
			}

			if (file_input_stream != null)
			{
				// buffer_length is the count from this single read; -1 at an immediate end of
				// stream falls into the empty-file branch below.
				try { buffer_length = file_input_stream.read(buffer); }
				catch (Exception err)
				{
					view_error(4, getString(R.string.error_on_read_mandant_access_rights), file_name, err);
					return;
				}

				// The stream is closed before decoding; a close failure is only logged because the
				// bytes are already in buffer.
				try { file_input_stream.close(); }
				catch (IOException err)
				{
					StringWriter sw = new StringWriter();
					err.printStackTrace(new PrintWriter(sw));
					Log.e(TAG, sw.toString());
				}

				if (buffer_length <= 0)
				{
					view_error(5, getString(R.string.error_on_read_mandant_access_rights_file_is_empty), file_name, null);
				}
				else
				{
					String file_content = "";
					try { file_content = new String(           buffer, 0, buffer_length, StandardCharsets.UTF_8); }
					catch (Exception err)
					{
						view_error(6, getString(R.string.error_on_read_mandant_access_rights), file_name, err);
						return;
					}

					String message;
					// Base64.decode throws IllegalArgumentException on malformed input, which is
					// reported here as error 7.
					try { message = new String(Base64.decode(file_content, Base64.NO_PADDING), StandardCharsets.UTF_8); }
					catch (Exception err)
					{
						view_error(7, getString(R.string.error_on_read_mandant_access_rights_file_may_be_corrupt), file_name, err);
						return;
					}

					handle_mandant_permission_message(message, file_name);
				}
			}
			else view_error(3, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
		}
		else
		{
			if (file_name == null) file_name = "null";

			view_error(1, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
		}
	}

	/**
	 * Validates the decoded text with Sms.isValid(); only the result 10 counts as valid, and any
	 * other result is appended to the error text so it shows in the dialog. For a valid message
	 * the command picks the handler: "1" a request, "2" a response, anything else error 8.
	 */
	private void handle_mandant_permission_message(String message, String file_name)
	{
		I_Sms sms_handler = new Sms();
		int sms_is_valid = sms_handler.isValid(message);
		Log.d(TAG, "sms_is_valid = " + sms_is_valid);
		if (sms_is_valid == 10)	// 10 = valid message
		{
			sms_handler.set(message);
			Log.d(TAG, "command = " + sms_handler.getCommand());
			if ("1".equals(sms_handler.getCommand()))
				handle_mandant_permission_request_message(sms_handler, file_name);
			else if ("2".equals(sms_handler.getCommand()))
				handle_mandant_permission_response_message(sms_handler, file_name);
			else view_error(8, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
		}
		else
		{
			view_error(9, getString(R.string.error_on_read_mandant_access_rights) + " " + sms_is_valid, file_name, null);
		}
	}

	/**
	 * Registers the sender of a request as an external mandant unless a row with the same UID
	 * already exists; in that case a notice is shown and nothing is written.
	 */
	private void handle_mandant_permission_request_message(I_Sms sms_handler, String file_name)
    {
        String  mandant_uid_str         = sms_handler.getMandant_uid();
        String  mandant_name            = sms_handler.getMandant_name();
        String  password                = sms_handler.getPasswd();
        int     phablet_random_id       = sms_handler.get_random_id();

        Log.d(TAG, "mandant_uid = \"" + mandant_uid_str + "\", mandant_name = \"" + mandant_name + "\"");

        // An empty UID stops here with error 10, before the hex parse below.
        if (mandant_uid_str.isEmpty())
        {
        	Log.d(TAG, "!!!!!!!!!!!!!! sms.getMandant_uid() returns empty string !!!!!!!!!!!!!!!!!!!!");
        	view_error(10, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
        	return;
        }

        Cursor cursor;
        // The UID is hex text. BigInteger(…, 16).longValue() keeps the low 64 bits, e.g. "1F"
        // gives 31, and a value longer than 16 hex digits keeps only its last 16. The provider
        // query matches the decimal form of this long.
        long mandant_uid = new BigInteger(mandant_uid_str, 16).longValue();

        // check if already exists a extern_mandant with the same mandant_uid
        boolean exists = false;
        String old_name = null;

		final String[] projection_es = {"mandant_name"};
		final String selection_es = "mandant_uid=?";
		final String[] selectionArgs_es = { String.valueOf(mandant_uid) };

        // Only the first matching row's name is read, and the cursor is closed whether or not a
        // row was found.
        cursor = getContentResolver().query(UriCon.getXtrnMandantsUri(0L), projection_es, selection_es, selectionArgs_es, "_id");

		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				exists = true;
				old_name = cursor.getString(cursor.getColumnIndexOrThrow("mandant_name"));
			}

			if(!cursor.isClosed())
			{
				cursor.close();
			}
		}

        if (exists)
        {
            // there exists a extern_mandant with the same mandant_uid, so show a pop up to the user and ignore this mar
        	Log.d(TAG, "!!!!!!!!!!!!!! xtrn_mandant with same UID already exists !!!!!!!!!!!!!!!!!!!!");
        	String message;
        	// Equal names get the short notice; a different stored name is quoted so the user sees
        	// which name the system is known under.
        	if (mandant_name.equals(old_name))
        	{
        		message = "Diese Schliessanlage ist bereits bekannt. Deshalb wird diese Berechtigung ignoriert.";
        	}
        	else
        	{
        		message = String.format("Diese Schliessanlage ist bereits unter dem Namen \"%s\" bekannt. Deshalb wird diese Berechtigung ignoriert.", old_name);
        	}

        	AlertDialog.Builder builder = new AlertDialog.Builder(this);

        	builder.setMessage(message)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setPositiveButton(R.string.ok_button_text, null);

        	alert_dialog = builder.create();
        	alert_dialog.show();
        }
        else
        {
            // create new extern_mandant
            Uri uri;
            Date date = Calendar.getInstance().getTime();

            // The UID is stored as the same 64-bit value used in the lookup above, and the receive
            // time is stored as UTC milliseconds via ByteUtils. own_random_id takes the random id
            // carried in the message, which a later response is matched against.
            ContentValues values = new ContentValues();
            values.put("mandant_name", mandant_name);
            values.put("mandant_uid", new BigInteger(mandant_uid_str, 16).longValue());
            values.put("passwd", password);
			values.put("mar_recived_on", ByteUtils.local_date_to_utc_ms(date));
			values.put("mar_viewed", false);
			values.put("admin_tel_nr", "0");
			values.put("own_random_id", phablet_random_id);

			// The returned URI is only logged; a null result shows no dialog.
			uri = getContentResolver().insert(UriCon.getXtrnMandantsUri(0L), values);
            Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));
        }
	}

	/**
	 * To bind the installation_id from the responding ZenleLio device with the user_phablet table row, the installation_id or stp_public_key has to set or if set, to be proven.
	 *
	 * If the installation_id or stp_public_key is already set and it differs to the value in the mar, the difference is logged
	 * and the stored value is replaced by the received one.
	 */
	private void handle_mandant_permission_response_message(I_Sms sms_handler, String file_name)
	{
		// Lookups run in a fixed order: mandant UID to the local mandant _id, then the phablet
		// under that mandant whose medium_id equals the message's random_id, then that user's
		// phablet row is updated. The UID, installation_id and key are all validated before any
		// query, giving errors 11 to 14.
		Cursor cursor;
		Uri uri;

		String mandant_uid_str = sms_handler.getMandant_uid();
		Log.d(TAG, "mandant_uid_str = " + mandant_uid_str);
		if (mandant_uid_str.isEmpty())
		{
			Log.e(TAG, "!!!!!!!!!!!!!! mandant_uid_str is null or empty !!!!!!!!!!!!!!!!!!!!");
			view_error(11, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
			return;
		}
		long mandant_uid = new BigInteger(mandant_uid_str, 16).longValue();
		Log.d(TAG, "mandant_uid = " + mandant_uid);

		// first check the received installation_id and stp_public_key
		String installation_id = sms_handler.getInstallation_id();
		Log.d(TAG, "installation_id = \"" + installation_id + "\"");
		if (installation_id.isEmpty())
		{
			Log.e(TAG, "!!!!!!!!!!!!!! installation_id is null or empty !!!!!!!!!!!!!!!!!!!!");
			view_error(12, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
			return;
		}

		String stp_public_key = sms_handler.get_stp_public_key();
		Log.d(TAG, "stp_public_key = \"" + stp_public_key + "\"");
		if (stp_public_key.isEmpty())
		{
			Log.e(TAG, "!!!!!!!!!!!!!! stp_public_key is null or empty !!!!!!!!!!!!!!!!!!!!");
			view_error(13, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
			return;
		}
		// Exactly 64 characters are required before the reformatting below, which steps through
		// them in pairs.
		if (stp_public_key.length() != 64)
		{
			Log.e(TAG, "!!!!!!!!!!!!!! stp_public_key has wrong length, must be 64 is " + stp_public_key.length() + " !!!!!!!!!!!!!!!!!!!!");
			view_error(14, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
			return;
		}

		StringBuilder fixed_public_key = new StringBuilder();
		// "0a1b2c…" becomes "0a 1b 2c … ": 32 pairs of three characters each. trim() then drops
		// the final space, leaving 95 characters, and this spaced form is what is compared and
		// stored.
		for (int i = 0; i < 64; i+=2) fixed_public_key.append(stp_public_key.substring(i, i+2)).append(" ");

		stp_public_key = fixed_public_key.toString().trim();	// trim to remove ending " "
        Log.d(TAG, "stp_public_key = \"" + stp_public_key + "\"");


		boolean installation_id_differs = false;
		boolean stp_public_key_differs = false;


		final String[] projection = { "user_id", "installation_id", "stp_public_key" };
		final String selection = "medium_id=?";

		// the phablet whose medium_id matches the random_id transmitted in the mar
		long user_id;
		String old_installation_id;
		String old_stp_public_key;

		uri = UriCon.getMandantsUri(0L);
		// Mandant lookup by the decimal UID; only the first row is used.
		cursor = getContentResolver().query(uri, new String[]{ "_id", "name" }, "mandant_uid=?", new String[]{ String.valueOf(mandant_uid) }, null);

		if(cursor != null)
		{
			if (cursor.moveToFirst())
			{
				long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				String mandant_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

				// Closed right after reading, because the variable is reused for the phablet
				// query.
				if(!cursor.isClosed())
				{
					cursor.close();
				}

				// A non-positive _id ends the method quietly, with no dialog.
				if (_id > 0)	// only a valid id will be used
				{
					int random_id = sms_handler.get_random_id();
					// A random_id of 0 is refused with error 17 before the phablet query.
					if (random_id == 0)
					{
						Log.e(TAG, "!!!!!!!!!!!!!! random_id == 0 !!!!!!!!!!!!!!!!!!!!");
						view_error(17, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
						return;
					}

					uri = UriCon.getPhabletsUri(_id);
					cursor = getContentResolver().query(uri, projection, selection, new String[]{ String.valueOf(random_id) }, null);	// only these rows where medium_id == random_id

					if (cursor != null)
					{
						if (cursor.moveToFirst())
						{
							user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
							// NULL columns become Java null, so the checks below treat NULL, ""
							// and "0" alike as unset.
							old_installation_id = (cursor.isNull(cursor.getColumnIndexOrThrow("installation_id")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("installation_id")));
							old_stp_public_key = (cursor.isNull(cursor.getColumnIndexOrThrow("stp_public_key")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("stp_public_key")));

							if(!cursor.isClosed())
							{
								cursor.close();
							}

							// Only a set old value can differ; an unset one is simply filled in
							// below.
							if (old_installation_id != null && !old_installation_id.equals("") && !old_installation_id.equals("0"))
							{
								if(!old_installation_id.equals(installation_id))
								{
									Log.d(TAG, "!!!!!!!!!!! different installation_id's: \"" + old_installation_id + "\" != \"" + installation_id + "\" !!!!!!!!!!!!!!!");
									installation_id_differs = true;
								}
							}

							if (old_stp_public_key != null && !old_stp_public_key.equals("") && !old_stp_public_key.equals("0"))
							{
								if(!old_stp_public_key.equals(stp_public_key))
								{
									Log.d(TAG, "!!!!!!!!!!! different stp_public_key's: \"" + old_stp_public_key + "\" != \"" + stp_public_key + "\" !!!!!!!!!!!!!!!");
									stp_public_key_differs = true;
								}
							}

							// wait_on_android_id and the receive time are always written. Each of
							// the two fields is written unless the old value equals the new one;
							// e.g. an old "0" or a different value is overwritten, and an
							// identical value is left out.
							ContentValues values = new ContentValues();
							values.put("wait_on_android_id", false);
							Date date = Calendar.getInstance().getTime();
							values.put("mandant_ar_response_recived_on", ByteUtils.local_date_to_utc_ms(date));

							// the next values only if the old value was empty or differs
							if (old_installation_id == null || old_installation_id.equals("") || old_installation_id.equals("0") || installation_id_differs)
								values.put("installation_id", installation_id);
							if (old_stp_public_key == null || old_stp_public_key.equals("") || old_stp_public_key.equals("0") || stp_public_key_differs)
							{
								values.put("stp_public_key", stp_public_key);
								values.put("cert_signatur", "");	// to reset signatur to cert from last engine
								values.put("cert_data", "");		// to reset cert data from last engine
							}

							uri = UriCon.getUsersPhabletUri(_id, user_id);
							// Updates the user's phablet row under this mandant; the count is only
							// logged, so zero updated rows shows nothing to the user.
							int rows_updated = getContentResolver().update(uri, values, null, null);
							Log.d(TAG, "sms_delivered() rows_updated=" + rows_updated);

							// remember the user_id of the received MAR response in the default preferences
							SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							// The set holds user ids as decimal strings; a null return means no
							// set has been stored yet.
							Set<String> set_of_recipients = shared_preferences.getStringSet(getString(R.string.sp_mar_sms_response_recived), null);	// try to get the sms_response_recipient_set
							if (set_of_recipients == null)
							{
								// if no recipient_set is existing, create one and add the actual recipient and write the set to the preferences
								set_of_recipients = new HashSet<>();
								set_of_recipients.add(String.valueOf(user_id));

								SharedPreferences.Editor editor = shared_preferences.edit();
								editor.putStringSet(getString(R.string.sp_mar_sms_response_recived), set_of_recipients);
								// apply() writes in the background, while later reads of these
								// preferences see the new set at once.
								editor.apply();
							}
							else
							{
								// if a recipient_set is existing, add the user_id of the recipient to the set, only if it is not in it
								set_of_recipients = new HashSet<>(set_of_recipients);	// copy the set, the returned one must not be modified
								// add() returns false when the id is already present, so the
								// preferences are not written again.
								boolean new_entry = set_of_recipients.add(String.valueOf(user_id));
								if (new_entry)
								{
									// write the set only if the recipient set has changed
									SharedPreferences.Editor editor = shared_preferences.edit();
                                    editor.putStringSet(getString(R.string.sp_mar_sms_response_recived), set_of_recipients);
									editor.apply();
								}
							}
							// The cursor was already closed above, so the isClosed() check makes
							// this a no-op.
							if(!cursor.isClosed())
							{
								cursor.close();
							}
						}
						else
						{
							if(!cursor.isClosed())
							{
								cursor.close();
							}

							// this phablet was not found, so inform the user and ignore the response

							Log.d(TAG, "!!!!!!!!!!!!!! phablet with random_id " + random_id + " not found !!!!!!!!!!!!!!!!!!!!");

							// The mandant's name is formatted into the text so the user sees which
							// system sent the unknown random_id.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(String.format(getString(R.string.unknown_random_id_in_mar_response), mandant_name))
									.setIconAttribute(android.R.attr.alertDialogIcon)
									.setPositiveButton(R.string.ok_button_text, null);

							this.alert_dialog = builder.create();
							this.alert_dialog.show();
						}
					}
					else
					{
						Log.d(TAG, "!!!!!!!!!!!!!! cursor == null (2) !!!!!!!!!!!!!!!!!!!!");
						view_error(18, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
					}
				}
			}
			else
			{
				// An unknown mandant UID gives error 15; the log shows both the decimal and the
				// hex form.
				if(!cursor.isClosed())
				{
					cursor.close();
				}

				Log.e(TAG, "!!!!!!!!!!!!!! mandant with uid = " + mandant_uid + " (=" + mandant_uid_str + ") not found !!!!!!!!!!!!!!!!!!!!");
				view_error(15, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
			}
		}
		else
		{
			Log.e(TAG, "!!!!!!!!!!!!!! cursor == null !!!!!!!!!!!!!!!!!!!!");
			view_error(16, getString(R.string.error_on_read_mandant_access_rights), file_name, null);
		}
	}

	/**
	 * Imports an encrypted access rights file. Bytes 0–19 are a SHA-1 digest of everything after
	 * them, 20–23 a version int, 24–31 the mandant UID as a long, 32–63 the salt and 64–79 the IV,
	 * followed by the ciphertext. The file is read twice: once to check the outer digest and once
	 * to decrypt. Errors 1 to 24 come from here, 25 to 41 from decrypt_file and 42 to 48 from
	 * unzip_file.
	 */
	private void read_access_permissions_file(Uri uri)
	{
		ContentResolver content_resolver = this.getContentResolver();

		// Get the name of the selected file.
		String file_name = getContentName(content_resolver, uri);
		Log.d(TAG, "Name = " + file_name);
		if (file_name != null && !"<empty>".equals(file_name) && !"???".equals(file_name))
		{
			InputStream file_input_stream;
			byte[] buffer = new byte[4096];
			int buffer_length;

			try
			{
				file_input_stream = content_resolver.openInputStream(uri);
			}
			catch (FileNotFoundException err)
			{
				view_error(2, getString(R.string.error_on_read_crypted_access_rights_file_not_found), file_name, err);
				return;
			}
			catch (Exception err)
			{
				view_error(2, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
				return;
			}

			if (file_input_stream != null)
			{
				byte[] digest = new byte[20];
				// A single read into 20 bytes; a shorter result, or -1 on an empty file, gives
				// error 5.
				try { buffer_length = file_input_stream.read(digest); }
				catch (Exception err)
				{
					view_error(4, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					return;
				}
				// Starts at the 20 digest bytes and grows with each later read, so it ends as the
				// total file size.
				long file_length = buffer_length;
				if (file_length < 20)
				{
					view_error(5, getString(R.string.is_not_crypted_zenlelio_access_rights_file_text), file_name, null);
					return;
				}

				DigestInputStream dis;
				// The wrapper hashes every byte read after the first 20, so the computed SHA-1
				// covers exactly the part the stored digest protects.
				try { dis = new DigestInputStream(file_input_stream, MessageDigest.getInstance("SHA-1")); }
				catch (Exception err)
				{
					view_error(6, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					return;
				}

				byte[] calculated_file_data_digest;
				try
				{
					while ((buffer_length = dis.read(buffer)) != -1) file_length += buffer_length;

					calculated_file_data_digest = dis.getMessageDigest().digest();
					Log.d(TAG, "file_data_digest:            " + ByteUtils.byteArrayToHexString(digest, " ", false));
					Log.d(TAG, "calculated_file_data_digest: " + ByteUtils.byteArrayToHexString(calculated_file_data_digest, " ", false));

					// Closing the wrapper also closes file_input_stream; a second close is
					// avoided.
					dis.close();	// to close file_input_stream
					// do not close file_input_stream again
				}
				catch (Exception err)
				{
					// When reading fails, a file under 100 bytes is reported as corrupt or not
					// encrypted (7) instead of as a general read error (8).
					if (file_length < 100) view_error(7, getString(R.string.is_corrupt_or_not_crypted_zenlelio_access_rights_file_text), file_name, err);
					else view_error(8, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					return;
				}

				// Files under 100 bytes in total are refused; e.g. the 20 digest bytes plus 79
				// more gives 99 and error 9.
				if (file_length < 100)
				{
					view_error(9, getString(R.string.is_corrupt_or_not_crypted_zenlelio_access_rights_file_text), file_name, null);
					return;
				}

				// SHA-1 always yields 20 bytes, so this branch only guards the index loop below.
				if (calculated_file_data_digest.length < 20)
				{
					view_error(10, getString(R.string.is_not_crypted_zenlelio_access_rights_file_text), file_name, null);
					return;
				}

				// Any differing byte means the content does not match its stored digest, which
				// gives error 11.
				for (int i = 0; i < 20; i++)
				{
					if (digest[i] != calculated_file_data_digest[i])
					{
						view_error(11, getString(R.string.error_on_read_crypted_access_rights_file_is_corrupt), file_name, null);
						return;
					}
				}


				// The first pass read this stream to its end and closed it, so it is reopened to
				// read the header from the start.
				try { file_input_stream = content_resolver.openInputStream(uri); }
				catch (Exception err)
				{
					view_error(12, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					return;
				}

				if (file_input_stream == null)
				{
					view_error(13, getString(R.string.error_on_read_crypted_access_rights), file_name, null);
					return;
				}

				// buffer now holds the 80 header bytes that decrypt_file takes the salt and IV
				// from, and the stream stands at the first ciphertext byte.
				try { file_input_stream.read(buffer, 0, 80); }	// read digest and version and mandant_uid and salt and iv
				catch (IOException err)
				{
					try { file_input_stream.close(); }
					catch (Exception inner_err)
					{
						view_error(14, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
						view_error(15, getString(R.string.error_on_read_crypted_access_rights), file_name, inner_err);
						return;
					}
					view_error(16, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					return;
				}
				int file_version = ByteUtils.toInt(buffer, 20);	// offset after digest
				Log.d(TAG, "file_version = " + file_version);
				// Only versions up to 1 are read; a higher one gives error 17, and the stream is
				// closed.
				if (file_version > 1)
				{
					try
					{
						view_error(17, getString(R.string.crypted_zenlelio_access_rights_file_is_newer_as_current_engine_text), file_name, null);
						file_input_stream.close();
					}
					catch (IOException err)
					{
						view_error(18, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
					}
					return;
				}

				// Matched in decimal against xtrn_mandants.mandant_uid, the form stored when a
				// request message was imported.
				long mandant_uid = ByteUtils.toLong(buffer, 24);	// offset after digest and version
				// now read password from xtrn_mandants db table with this mandant_uid
				{
					final String[] projection = { "passwd" };
					final String selection = "mandant_uid=?";
					final String[] selectionArgs = { String.valueOf(mandant_uid) };

					Uri xtrn_mandants_uri = UriCon.getXtrnMandantsUri(0L);
					Cursor cursor = getContentResolver().query(xtrn_mandants_uri, projection, selection, selectionArgs, null);
					String password;
					if(cursor != null)
					{
						if(cursor.moveToFirst())
						{
							// The password saved with the mandant when its request message was
							// imported.
							password = cursor.getString(cursor.getColumnIndexOrThrow("passwd"));
						}
						else password = null;

						if(!cursor.isClosed())
						{
							cursor.close();
						}
					}
					else
					{
						Log.e(TAG, "read password: cursor is null.");
						view_error(19, getString(R.string.read_crypted_access_rights_password_for_mandant_not_found), file_name, null);
						try { file_input_stream.close(); }
						catch (Exception err)
						{
							view_error(20, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
						}
						return;
					}

					Log.d(TAG, "password found = " + (password != null));
					if (password == null)
					{
						view_error(21, getString(R.string.read_crypted_access_rights_password_for_mandant_not_found), file_name, null);
						try { file_input_stream.close(); }
						catch (Exception err)
						{
							view_error(22, getString(R.string.error_on_read_crypted_access_rights), file_name, err);
						}
						return;
					}

					File temp_file;
					try
					{
						// The temp file sits in the app's no-backup directory and holds the
						// decrypted zip between decrypt_file and unzip_file.
						temp_file = File.createTempFile("dat", null, this.getNoBackupFilesDir());	// create internal file
					}
					catch (Exception err)
					{
						view_error(23, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
						try { file_input_stream.close(); }
						catch (IOException _err)
						{
							view_error(24, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
						}
						return;
					}

					// A non-zero result means decrypt_file has already shown its own dialog; on
					// success it has closed the stream chain that ends in file_input_stream.
					int rc = decrypt_file(buffer, file_name, file_input_stream, temp_file, password, 25);
					if (rc != 0) return;	// decrypt_file() sets all error message

					// A null result means unzip_file has already shown an error; the temp file is
					// deleted before that check.
					String message = unzip_file(buffer, file_name, temp_file, 42);

					boolean rd = temp_file.delete();
					if (!rd) Log.d(TAG, "temp_zipped_file could not be deleted.");

					if (message == null) return;

					// An empty result means the zip entry held no bytes; the success dialog is
					// shown and Email_Data is not called.
					if (message.isEmpty())
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(R.string.read_accessrigts_file_successful);
						builder.setPositiveButton(R.string.ok_button_text, null);
						builder.setTitle(R.string.info_title);
						builder.setIconAttribute(android.R.attr.dialogIcon);

						this.alert_dialog = builder.create();
						this.alert_dialog.show();
					}
					else
					{
						ArrayList<String> error_messages = new ArrayList<>();
						// Returns a code and fills error_messages. Only the first message is
						// shown, as info when the code is 0 and as an error otherwise; with no
						// messages, nothing is shown.
						rc = Email_Data.store_email_data_to_db(this.getApplicationContext(), message, error_messages);
						Log.d(TAG, "process_intent() ret = " + rc + " message = \"" + (error_messages.size() > 0 ? error_messages.get(0) : "null") + "\"");
						if (error_messages.size() > 0)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(error_messages.get(0));
							builder.setPositiveButton(R.string.ok_button_text, null);

							if (rc == 0)
							{
								builder.setTitle(R.string.info_title);
								builder.setIconAttribute(android.R.attr.dialogIcon);
							}
							else
							{
								builder.setTitle(R.string.error_title);
								builder.setIconAttribute(android.R.attr.alertDialogIcon);
							}

							this.alert_dialog = builder.create();
							this.alert_dialog.show();
						}
					}

					return;
				}
			}
			else view_error(3, getString(R.string.error_on_read_crypted_access_rights), file_name, null);
		}
		else
		{
			if (file_name == null) file_name = "null";

			view_error(1, getString(R.string.error_on_read_crypted_access_rights), file_name, null);
		}
	}

	/**
	 * Decrypts the ciphertext that follows the 80-byte header into temp_file. The key is
	 * PBKDF2-HMAC-SHA1 over the password and salt, with the iteration count shown and a 256-bit
	 * length, used for AES in CBC mode with PKCS5 padding. The plaintext starts with a 20-byte
	 * SHA-1 of the rest, checked after writing. Returns 0 on success, or 1 after showing error
	 * base_error_num plus 0 to 16.
	 */
	private int decrypt_file(byte[] buffer, String file_name, InputStream file_input_stream, File temp_file, String password, int base_error_num)
	{
		// create secret key from password with pbkdf2 and the random salt
		byte[] salt = new byte[32];
		// Salt and IV must be copied out now, because the copy loop below reuses buffer and
		// overwrites the header.
		System.arraycopy(buffer, 32, salt, 0, 32);	// offset after digest, version and mandant_uid
		Log.d(TAG, "salt = " + ByteUtils.byteArrayToHexString(salt, " ", false));
		PBEKeySpec key_spec = new PBEKeySpec(password.toCharArray(), salt, 9892, 32*8);

		SecretKeyFactory factory_pbkdf2;
		try { factory_pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1"); }
		catch (NoSuchAlgorithmException err)
		{
			view_error(base_error_num, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}

		// SecretKeyFactory.getInstance throws instead of returning null, so this branch only
		// guards.
		if (factory_pbkdf2 == null)
		{
			view_error(base_error_num+1, getString(R.string.error_on_process_crypted_access_rights), file_name, null);
			return 1;
		}

		byte[] key;
		try
		{
			key = factory_pbkdf2.generateSecret(key_spec).getEncoded();
		}
		catch (InvalidKeySpecException err)
		{
			view_error(base_error_num+2, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		SecretKeySpec secret = new SecretKeySpec(key, "AES");

		Cipher aes_cipher;
		try
		{
			aes_cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch (NoSuchAlgorithmException err)
		{
			view_error(base_error_num+3, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		catch (NoSuchPaddingException err)
		{
			view_error(base_error_num+4, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}

		// AES has a 16-byte block, so the IV is buffer[64..79].
		byte[] iv = new byte[aes_cipher.getBlockSize()];
		System.arraycopy(buffer, 64, iv, 0, aes_cipher.getBlockSize());	// offset after digest, version, mandant_uid and salt
		Log.d(TAG, "iv = " + ByteUtils.byteArrayToHexString(iv, " ", false));
		IvParameterSpec iv_spec = new IvParameterSpec(iv);

		try
		{
			aes_cipher.init(Cipher.DECRYPT_MODE, secret, iv_spec);
		}
		catch (InvalidAlgorithmParameterException err)
		{
			view_error(base_error_num+5, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		catch (InvalidKeyException err)
		{
			view_error(base_error_num+6, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		// Bytes are decrypted as they are read through this stream, and the padding is checked
		// only when the last block is reached.
		CipherInputStream cis = new CipherInputStream(file_input_stream, aes_cipher);

		int buffer_length;
		byte[] zipfile_data_digest = new byte[20];
		// The first 20 plaintext bytes are the stored zip digest. They are read before the digest
		// wrapper is added, so they are not part of the computed hash.
		try { buffer_length = cis.read(zipfile_data_digest); }
		catch (IOException err)
		{
			view_error(base_error_num+7, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		if (buffer_length < 20)
		{
			view_error(base_error_num+8, getString(R.string.error_on_process_crypted_access_rights), file_name, null);
			return 1;
		}

		DigestInputStream zipfile_dis;
		try { zipfile_dis = new DigestInputStream(cis, MessageDigest.getInstance("SHA-1")); }
		catch (NoSuchAlgorithmException err)
		{
			view_error(base_error_num+9, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}


		FileOutputStream temp_zipped_file;
		try { temp_zipped_file = new FileOutputStream(temp_file); }
		catch (FileNotFoundException err)
		{
			view_error(base_error_num+10, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}

		int read;
		try
		{
			// Copies the rest of the plaintext into temp_file while it is hashed, up to 4096 bytes
			// per pass.
			while ((read = zipfile_dis.read(buffer)) > 0)
				temp_zipped_file.write(buffer, 0, read);
		}
		catch (IOException err)
		{
			// A cause message ending in "bad decrypt" or "BAD_DECRYPT" gets the short error
			// base+11; any other failure gets error base+12 with the stack trace appended for
			// support.
			Throwable cause = err.getCause();
			if (cause != null && cause.getMessage() != null && (cause.getMessage().endsWith("bad decrypt") || cause.getMessage().endsWith("BAD_DECRYPT")))
				view_error(base_error_num+11, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			else
			{
				StringWriter sw = new StringWriter();
				err.printStackTrace(new PrintWriter(sw));
				view_error(base_error_num+12, getString(R.string.error_on_process_crypted_access_rights) + getString(R.string.details_for_support) + sw, file_name, err);
			}
			return 1;
		}
		// Closing zipfile_dis also closes cis and with it file_input_stream.
		try { zipfile_dis.close(); }
		catch (IOException err)
		{
			view_error(base_error_num+13, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}
		try { temp_zipped_file.close(); }
		catch (IOException err)
		{
			view_error(base_error_num+14, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return 1;
		}

		// The hash covers all plaintext after the first 20 bytes, which is exactly what was
		// written to temp_file.
		byte[] calculated_zipfile_data_digest = zipfile_dis.getMessageDigest().digest();
		if (calculated_zipfile_data_digest.length < 20)
		{
			// Both digest failures delete the temp file, so a rejected zip is not left in storage.
			boolean rd = temp_file.delete();
			if (!rd) Log.w(TAG, "temp_zip_file could not be deleted.");

			view_error(base_error_num+15, getString(R.string.error_on_process_crypted_access_rights), file_name, null);
			return 1;
		}
		Log.d(TAG, "zipfile_data_digest:            " + ByteUtils.byteArrayToHexString(zipfile_data_digest, " ", false));
		Log.d(TAG, "calculated_zipfile_data_digest: " + ByteUtils.byteArrayToHexString(calculated_zipfile_data_digest, " ", false));
		for (int i = 0; i < 20; i++)
		{
			if (zipfile_data_digest[i] != calculated_zipfile_data_digest[i])
			{
				boolean rd = temp_file.delete();
				if (!rd) Log.w(TAG, "temp_zip_file could not be deleted.");

				view_error(base_error_num+16, getString(R.string.error_on_process_crypted_access_rights), file_name, null);
				return 1;
			}
		}

		return 0;	// success, no errors occurred
	}

	/**
	 * Reads only the first entry of the zip in temp_file and returns its bytes as UTF-8 text; any
	 * further entries are ignored. Returns null after showing error base_error_num plus 0 to 6.
	 * After a good read, close failures are only logged.
	 */
	private String unzip_file(byte[] buffer, String file_name, File temp_file, int base_error_num)
	{
		FileInputStream fi;
		try { fi = new FileInputStream(temp_file); }
		catch (FileNotFoundException err)
		{
			view_error(base_error_num, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return null;
		}

		ZipInputStream zi = new ZipInputStream(fi);
		ZipEntry zipEntry;
		try { zipEntry = zi.getNextEntry(); }
		catch (IOException err)
		{
			view_error(base_error_num+1, getString(R.string.error_on_process_crypted_access_rights), file_name, err);
			return null;
		}
		// A zip with no entries, or a file that is not a zip, gives error base+2.
		if (zipEntry == null)
		{
			view_error(base_error_num+2, getString(R.string.error_on_process_crypted_access_rights), file_name, null);
			return null;
		}
		Log.d(TAG, "entry = " + zipEntry);

		StringBuilder dump = new StringBuilder("Data:");
		ByteArrayOutputStream sb = new ByteArrayOutputStream();

		try
		{
			int br;
			// Bytes are collected in sb and also dumped as hex for the debug log.
			while ((br = zi.read(buffer)) != -1)
			{
				// Byte -1 prints as 0xff, and %#04x pads to four characters including the prefix,
				// so 5 prints as 0x05.
				for (int i = 0; i < br; i++) dump.append(String.format(" %#04x", buffer[i] & 0xff));	// & 0xff to print the byte as a positive number
				sb.write(buffer, 0, br);
			}

			Log.d(TAG, dump.toString());
			Log.d(TAG, sb.toString());
		}
		catch (IOException err)
		{
			view_error(base_error_num+3, getString(R.string.error_on_process_crypted_access_rights), file_name, err);

			try { zi.closeEntry(); } catch (IOException _err)
			{
				view_error(base_error_num+4, getString(R.string.error_on_process_crypted_access_rights), file_name, _err);
			}
			try { zi.close(); } catch (IOException _err)
			{
				view_error(base_error_num+5, getString(R.string.error_on_process_crypted_access_rights), file_name, _err);
			}
			try { fi.close(); } catch (IOException _err)
			{
				view_error(base_error_num+6, getString(R.string.error_on_process_crypted_access_rights), file_name, _err);
			}

			return null;
		}

		try { zi.closeEntry(); }
		catch (IOException err)
		{
			StringWriter sw = new StringWriter();
			err.printStackTrace(new PrintWriter(sw));
			// The label joins the base and a digit as text, e.g. base 42 gives "Error 427", which
			// continues the dialog numbering from base+6.
			Log.e(TAG, " Error " + base_error_num + "7: " + sw);
		}

		try { zi.close(); }
		catch (IOException err)
		{
			StringWriter sw = new StringWriter();
			err.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, " Error " + base_error_num + "8: " + sw);
		}

		try { fi.close(); }
		catch (IOException err)
		{
			StringWriter sw = new StringWriter();
			err.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, " Error " + base_error_num + "9: " + sw);
		}

		// With an empty entry this is "", which the caller treats as success without data.
		return new String(sb.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Logs the stack trace when an exception is given, then shows a dialog whose text is
	 * error_text formatted with file_name first and the error number second. The text's
	 * placeholders decide which of the two appear. When errors follow one another, as 14 and 15,
	 * both dialogs are shown, and alert_dialog keeps the last.
	 */
	private void view_error(int error_numer, String error_text, String file_name, Exception err)
	{
		if (err != null)
		{
			StringWriter sw = new StringWriter();
			err.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, sw.toString());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String error_message = String.format(error_text, file_name, error_numer);

		builder.setMessage(error_message)
               	.setIconAttribute(android.R.attr.alertDialogIcon)
               	.setPositiveButton(R.string.ok_button_text, null);

		this.alert_dialog = builder.create();
		this.alert_dialog.show();
	}
}
