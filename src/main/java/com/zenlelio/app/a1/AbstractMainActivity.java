/*
 * Gates the start of SLService behind runtime permissions and an enabled Bluetooth adapter. Two
 * activity-result launchers repeat start_service with the remembered save_state once the user
 * agrees; a refusal goes to every attached fragment that implements I_StartServiceCancelable.
 * onCreate registers the notification channels and onStart rebinds to a service already running.
 * init_stp reads or creates the phone's STP key pair in the provider's db_data table.
 * generate_admin_certificate passes that public key, the mandant's root keys and its
 * admin_phablet_random_id to StpCwrapper and stores the certificate on the mandant row.
 */
package com.zenlelio.app.a1;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_DbDataTable;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Base of the admin and the key-mode window: the service start with what it needs (permissions,
 * Bluetooth on), the phone's own STP key and the admin certificate of a new mandant.
 */
public abstract class AbstractMainActivity extends PasswordProtectedActivity implements OnFragmentInteractionListener {

    /**
     * Fragments that wait for a service start they asked for are told here when it was refused.
     */
    public interface I_StartServiceCancelable {
        /**
         * Called on the UI thread, from the launcher callbacks or from start_service itself;
         * nothing tells the fragment which step failed.
         */
        void start_service_canceled();
    }

    /**
     * The save_state of the last start_service call, kept so the launcher callbacks can repeat
     * that call after a dialog returns; a second call while a dialog is open overwrites it.
     */
    private boolean start_service_save_state;

    /**
     * Registered as a field initialiser, so registration happens before the activity starts, as
     * the result API requires. One denied permission cancels the whole start; when all are
     * granted, start_service runs again, checks the permissions again and goes on to the Bluetooth
     * check.
     */
    private final ActivityResultLauncher<String[]> request_permissions = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                if (granted.containsValue(false)) {
                    Log.d(getTag(), "start_service(): permission denied " + granted);
                    start_service_canceled();
                } else {
                    start_service(start_service_save_state);
                }
            });

    /**
     * Only RESULT_OK repeats start_service, so a dismissed enable dialog cancels the start instead
     * of opening the dialog again.
     */
    private final ActivityResultLauncher<Intent> request_bt_enable = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    start_service(start_service_save_state);
                } else {
                    Log.d(getTag(), "start_service(): Bluetooth stays off");
                    start_service_canceled();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done on every create as well as in the service, so notifications posted from the windows
        // find their channels too.
        create_notification_channels(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A service started before (at boot or by another window) is bound again.
        if (!ServiceConnector.isBound() && ServiceConnector.isServiceRunning(this, SLService.class)) {
            ServiceConnector.doBindService(getApplicationContext());
        }
    }

    /**
     * Creates the channels of I_NotificationIDs; creating an existing channel changes nothing.
     */
    public static void create_notification_channels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        // Importance runs from HIGH for warnings, through DEFAULT for SMS, to LOW for the ongoing
        // Bluetooth communicator notification, which keeps the service notification quiet.
        manager.createNotificationChannel(new NotificationChannel(I_NotificationIDs.SMS_NOTIFICATION_CHANEL_ID,
                context.getString(R.string.sms_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.bt_communicator_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(I_NotificationIDs.WARNINGS_AND_ERRORS_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.warnings_and_errors_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * The runtime permissions for the device's API level: from Android 12 (S) the three Bluetooth
     * permissions, from Android 13 (TIRAMISU) also POST_NOTIFICATIONS, and before 12 fine
     * location, which older versions require for BLE scanning.
     */
    private static String[] service_permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE};
        } else {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
    }

    /**
     * Starts and binds the service once the permissions are granted and Bluetooth is on; asks for
     * what is missing first. A refusal goes to start_service_canceled() of the fragments.
     */
    public void start_service(boolean save_state) {
        Log.d(getTag(), "start_service(" + save_state + ")");
        // Stored before any check, so whichever launcher callback fires later repeats the start
        // with this value.
        start_service_save_state = save_state;

        // Only permissions not yet granted are asked for; e.g. on Android 13 with the Bluetooth
        // ones granted, only POST_NOTIFICATIONS goes to the dialog.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : service_permissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            request_permissions.launch(missing.toArray(new String[0]));
            // The start resumes in the request_permissions callback.
            return;
        }

        BluetoothManager bluetooth_manager = getSystemService(BluetoothManager.class);
        // A device without Bluetooth hardware has no adapter; the start is cancelled rather than
        // asking the user to enable it.
        BluetoothAdapter adapter = bluetooth_manager == null ? null : bluetooth_manager.getAdapter();
        if (adapter == null) {
            Log.e(getTag(), "start_service(): no Bluetooth adapter");
            start_service_canceled();
            return;
        }
        if (!adapter.isEnabled()) {
            request_bt_enable.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }

        // Reached only with every permission granted and Bluetooth on.
        ServiceConnector.start_service(getApplicationContext(), save_state);
    }

    private void start_service_canceled() {
        // Only fragments added directly to this activity's fragment manager are told; child
        // fragments are not searched.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof I_StartServiceCancelable) {
                ((I_StartServiceCancelable) fragment).start_service_canceled();
            }
        }
    }

    public void stop_service(boolean stop_also_ser_app) {
        Log.d(getTag(), "stop_service(" + stop_also_ser_app + ")");
        ServiceConnector.stop_service(getApplicationContext(), stop_also_ser_app);
    }

    /**
     * Returns the public key of the phone's own STP key pair, kept in db_data under "stp_key" as
     * "public;secret" (spaced hex); the pair is generated on first use.
     */
    public byte[] init_stp() throws Exception {
        // Filled either from the stored value or by key generation below; 32 bytes on both paths.
        byte[] stp_public_key = new byte[32];
        Uri uri = UriCon.getDbDataUri(I_DbDataTable.KEY_STP);
        // A null cursor means the provider gave no answer, and that throws rather than counting as
        // a missing key.
        Cursor cursor = getContentResolver().query(uri, new String[]{"_value"}, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("init_stp(): cursor is null");
        }
        // No row means no key pair yet. The cursor is closed before parsing, so a parse failure
        // cannot leave it open.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_value")) : null;
        cursor.close();

        if (value != null) {
            // The outer tokenizer takes the part before ';' (the public key) and the inner one
            // splits it into spaced hex bytes. For "0a ff ..." the first bytes become 0x0a and
            // 0xff: parseShort and then the cast, so values up to ff fit. A value with fewer than
            // 32 tokens throws NoSuchElementException to the caller.
            StringTokenizer st = new StringTokenizer(new StringTokenizer(value, ";").nextToken(), " ");
            for (int i = 0; i < 32; i++) {
                stp_public_key[i] = (byte) Short.parseShort(st.nextToken(), 16);
            }
            return stp_public_key;
        }

        // 32 fresh random bytes seed both the wrapper and the key generation.
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        byte[] stp_secret_key = new byte[32];
        StpCwrapper wrapper = new StpCwrapper(random);
        wrapper.stpw_key_generate(random, 32, stp_secret_key, stp_public_key);
        // The wrapper holds native resources and is released as soon as the pair exists.
        wrapper.free();

        ContentValues values = new ContentValues();
        values.put("_key", I_DbDataTable.KEY_STP);
        // Stored in the same "public;secret" layout that the read path above splits, so the next
        // call returns this key instead of generating another.
        values.put("_value", ByteUtils.byteArrayToHexString(stp_public_key, " ", false)
                + ";" + ByteUtils.byteArrayToHexString(stp_secret_key, " ", false));
        // A failed insert throws, so the caller never gets a public key whose secret was not kept.
        if (getContentResolver().insert(UriCon.getDbDataUri(null), values) == null) {
            throw new IllegalStateException("init_stp(): stp_key not stored");
        }
        return stp_public_key;
    }

    /**
     * Signs the phone's STP key with the new mandant's root keys as the admin phone's certificate
     * and stores signature and certificate on the mandant row. 0 = success.
     */
    public int generate_admin_certificate(StpCwrapper stp_wrapper, long mandant_id, long mandant_uid,
                                          byte[] root_secret_key, byte[] root_public_key, byte[] init_stp) {
        // 0 when the mandant has no admin_phablet_random_id yet; the same value goes into two
        // argument positions of the native call below.
        int admin_phablet_random_id = get_admin_phablet_random_id(this, mandant_id);
        // The mandant uid becomes the 8-byte rig id through ByteUtils.longToBytes at offset 0.
        byte[] rig_id = ByteUtils.longToBytes(mandant_uid, new byte[8], 0);
        byte[] cert_signature = new byte[64];
        byte[] cert_data = new byte[1024];
        // In/out length: it starts at the buffer size of 1024 and is read back after the call as
        // the certificate's length, which the copy below trims to.
        int[] cert_len = new int[]{cert_data.length};

        int ret = stp_wrapper.idrw_device_end_generate(root_secret_key, root_public_key,
                rig_id, init_stp, cert_signature, cert_data, cert_len, 1024, 1,
                SapDeviceType.Type.S_PHONE.getType(), (short) SapDeviceUsage.Usage.ADMIN_TOP.getUsage(),
                0, admin_phablet_random_id, SapImType.ImType.S_PHONE.get_type(), admin_phablet_random_id);
        // A non-zero native result is returned unchanged and nothing is stored.
        if (ret != 0) {
            Log.e(getTag(), "generate_admin_certificate(): idrw_device_end_generate() returns " + ret);
            return ret;
        }
        byte[] cert = new byte[cert_len[0]];
        System.arraycopy(cert_data, 0, cert, 0, cert_len[0]);

        ContentValues values = new ContentValues();
        // Both values are stored as spaced hex, the same format as the STP key.
        values.put("cert_signatur", ByteUtils.byteArrayToHexString(cert_signature, " ", false));
        values.put("cert_data", ByteUtils.byteArrayToHexString(cert, " ", false));
        int rows = getContentResolver().update(UriCon.getMandantsUri(mandant_id), values, null, null);
        Log.d(getTag(), "generate_admin_certificate() updated rows = " + rows);
        // Exactly one updated row counts as success; zero rows (no such mandant) or more give -6.
        return rows == 1 ? 0 : -6;
    }

    /**
     * The mandant's admin_phablet_random_id (mandant_data), 0 if there is none.
     */
    public static int get_admin_phablet_random_id(Context context, long mandant_id) {
        // Stays 0 when the cursor is null or has no row; a non-numeric _value throws
        // NumberFormatException.
        int result = 0;
        Uri uri = UriCon.getMandantDataUri(mandant_id, "admin_phablet_random_id");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_value"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_value")));
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public void onFragmentInteraction(int title_id) {
        setTitle(title_id);
    }

    /**
     * The base only logs these three navigation requests; subclasses that open the screens
     * override them.
     */
    @Override
    public void editUser(long user_id, boolean is_new) {
        Log.d(getTag(), "editUser(" + user_id + ")");
    }

    @Override
    public void viewWeekProfile(long wp_id, String wp_name) {
        Log.d(getTag(), "viewWeekProfile(" + wp_id + ")");
    }

    @Override
    public void viewDayProfile(long dp_id, String dp_name) {
        Log.d(getTag(), "viewDayProfile(" + dp_id + ")");
    }
}
