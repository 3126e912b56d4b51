package com.zenlelio.app.a1.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.zenlelio.app.a1.I_NotificationIDs;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

import java.util.UUID;

/**
 * The foreground service that talks to the locks over Bluetooth. Clients (ServiceConnector) talk
 * to it only through its Messenger: 1 registers the client's replyTo, 2 forgets it, -1 is a ping
 * answered with -2 and 3 stops the service.
 */
public class SLService extends Service {

    private static final String TAG = SLService.class.getSimpleName();

    // The lock's GATT service and characteristics: the "_2" set is offered by newer locks.
    public static final UUID SERVICE_UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_ADV_TX_UUID = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SCN_TX_UUID = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID_2 = UUID.fromString("0000fd10-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_ADV_TX_UUID_2 = UUID.fromString("0000fd11-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SCN_TX_UUID_2 = UUID.fromString("0000fd12-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothGattServer gatt_server = null;

    public static BluetoothGattServer getGattServer() {
        return gatt_server;
    }

    public static void setGattServer(BluetoothGattServer server) {
        gatt_server = server;
    }

    Handler my_handler;
    private Messenger messenger;
    private Messenger client_messenger = null;

    private class IncomingHandler extends Handler {
        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() msg = " + msg);
            switch (msg.what) {
                case 1:
                    client_messenger = msg.replyTo;
                    break;
                case 2:
                    client_messenger = null;
                    break;
                case -1:
                    send_to(msg.replyTo, Message.obtain(null, -2, msg.arg1, msg.arg2, msg.obj));
                    break;
                case 3:
                    stopSelf();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void send_to(Messenger target, Message msg) {
        if (target == null) {
            Log.w(TAG, "send_to() no client for message " + msg.what);
            return;
        }
        try {
            target.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "send_to() " + e);
        }
    }

    public Messenger get_messenger() {
        return client_messenger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        my_handler = new Handler(Looper.getMainLooper());
        messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
        start_foreground();
    }

    private void start_foreground() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        for (String channel_id : new String[]{I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID,
                I_NotificationIDs.WARNINGS_AND_ERRORS_NOTIFICATION_CHANNEL_ID,
                I_NotificationIDs.SMS_NOTIFICATION_CHANEL_ID}) {
            if (nm.getNotificationChannel(channel_id) == null) {
                nm.createNotificationChannel(new NotificationChannel(channel_id, channel_id,
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        Notification notification = new NotificationCompat.Builder(this,
                I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_4c_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();
        startForeground(I_NotificationIDs.SERVICE_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
