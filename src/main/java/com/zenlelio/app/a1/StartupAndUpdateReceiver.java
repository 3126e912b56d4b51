/*
 * Reacts to device boot and to updates of this app's package. It first re-arms the auto-backup
 * timer, then, only if the stored preference asks for it, checks that Bluetooth is available. If
 * Bluetooth is present it starts SLService, and if it is not it opens StandaloneDialog with an
 * error text and returns without starting the service.
 */
package com.zenlelio.app.a1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.service.StandaloneDialog;
import com.zenlelio.app.a1.utils.AutoBackupUtils;
import com.zenlelio.app.a1.utils.Log;

public class StartupAndUpdateReceiver extends BroadcastReceiver
{

  
  private static final String TAG = StartupAndUpdateReceiver.class.getSimpleName();
  
  
  @Override
  public void onReceive( Context context, Intent intent )
  {
    Log.d( TAG, "StartupAndUpdateReceiver.onReceive() entry." );

    Log.d( TAG, "StartupAndUpdateReceiver.onReceive() intent = " + (intent == null ? "NULL" : intent.toString()) );
    
    if ( null != intent )
    {
      // equalsIgnoreCase returns false for a null action, so an intent without an action is
      // ignored.
      if ( Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase( intent.getAction() ) || Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase( intent.getAction() ) )
      {
        // The backup timer is re-armed on every boot or update, whether or not the service
        // preference is enabled.
        AutoBackupUtils.set_autobackup_timer( context ); // Start - Update des BackupTimers
        
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences( context );
        // The preference defaults to false, so the service does not start on boot until the user
        // enables it.
        boolean runAtStart = spref.getBoolean( context.getString( R.string.sp_start_service_on_boot_or_update ), false );
        if ( runAtStart )
        {
          BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
          if (bluetoothManager == null)
          {
           Intent bt_m_i = new Intent( context, StandaloneDialog.class );
           // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
           bt_m_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           bt_m_i.putExtra("title", context.getString(R.string.bt_failure_title) );
           bt_m_i.putExtra("message", String.format( context.getString(R.string.bt_failure_bt_mangaer_is_null_message), context.getString(R.string.app_name)));
           bt_m_i.putExtra("icon", R.mipmap.app_4c_icon);
           context.startActivity(bt_m_i);
           return;
         }
         
         BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
         if (bluetoothAdapter == null)
         {
           Intent bt_a_i = new Intent( context, StandaloneDialog.class );
           bt_a_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           bt_a_i.putExtra("title", context.getString(R.string.bt_failure_title) );  
           bt_a_i.putExtra("message", String.format( context.getString(R.string.bt_failure_bt_adapter_is_null_message), context.getString(R.string.app_name)));
           bt_a_i.putExtra("icon", R.mipmap.app_4c_icon);
           context.startActivity(bt_a_i);
           return;
         }
  
         ComponentName name = null;
         Intent slServiceIntent = new Intent(context, SLService.class);  
         // From Android O on, a background start must go through startForegroundService, and the
         // service is then expected to call startForeground promptly.
         if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
         {
           name = context.startForegroundService( slServiceIntent );
         }
         else
           name = context.startService( slServiceIntent );
         
         // A null component name means the system did not find the service to start.
         if ( null != name )
           Log.d( TAG, "Service " + name + " is started" );
         else
           Log.e( TAG, "Service cold not be started" );
        }
      }
    }
  }
}
