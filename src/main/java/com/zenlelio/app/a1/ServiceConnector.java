/*
 * Static client that starts, binds to and stops SLService and talks to it through Messenger
 * objects. start_service launches the service, may save a preference flag, binds, and tells state
 * listeners; once connected, messages go out through send_message with the local messenger as
 * replyTo. Replies arrive on a main-looper handler, which logs a few codes and passes each message
 * to every MessageHandler registered for its what code. The shared static state is the service
 * messenger, the bound flag, the listener list and the two handler tables. doUnbindService clears
 * all handlers and resets that state, and stop_service always calls it.
 */
package com.zenlelio.app.a1;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceConnector implements I_ServiceConnector {
	/**
	 * Result codes of the five-argument send_message; 0 means the message was handed to the
	 * service messenger without a RemoteException.
	 */
	public static final int REMOTE_EXCEPTION_SERVICE_IS_CRASHED = 2;
	public static final int MESSANGER_IS_NULL = 1;
	public static final int MESSAGE_SENDED = 0;
	private static final String TAG = ServiceConnector.class.getSimpleName();

	public interface MessageHandler {
		public void handle_message(Message msg);
	}

	public interface ServiceStateListener {
		public static final int STOPED = 0;
		public static final int STARTED = 1;
		public static final int CONNECTED = 2;
		public static final int DISCONNECTED = 3;

		public void service_state_changed(int service_state);
	}

	/**
	 * Guarded by synchronizing on the list itself; every state notification walks it by index
	 * while holding that lock.
	 */
	private static final ArrayList<ServiceStateListener> SRV_STT_LISTENERS = new ArrayList<ServiceConnector.ServiceStateListener>();

	/**
	 * Duplicates are found with contains, so by equals; a second add of the same listener returns
	 * false and changes nothing.
	 */
	public static boolean add_service_state_listener(ServiceStateListener listener) {
		Log.d(TAG, "add_service_state_listener() listener = " + listener);
		synchronized (SRV_STT_LISTENERS) {
			if (!SRV_STT_LISTENERS.contains(listener)) {
				SRV_STT_LISTENERS.add(listener);
				return true;
			} else {
				Log.d(TAG, "WARNING: this listener is already added.");
				return false;
			}
		}
	}

	public static void remove_service_state_listener(ServiceStateListener listener) {
		Log.d(TAG, "remove_service_state_listener() listener = " + listener);
		synchronized (SRV_STT_LISTENERS) {
			if (SRV_STT_LISTENERS.contains(listener)) {
				SRV_STT_LISTENERS.remove(listener);
			} else {
				Log.d(TAG, "WARNING: this listener is not contained.");
			}
		}
	}

	/**
	 * Registers the handler for the message codes in what; for an already registered handler its
	 * codes are replaced by these.
	 */
	public static void add_or_modify_message_handler(MessageHandler handler, ArrayList<Integer> what) {
		IncomingHandler.add_or_modify_handler(handler, what);
	}

	public static void remove_handler(MessageHandler handler) {
		IncomingHandler.remove_handler(handler);
	}

	/**
	 * Non-null only between onServiceConnected and either onServiceDisconnected or
	 * doUnbindService; send_message and isConnected rely on it.
	 */
	private static Messenger mService = null;
	/**
	 * Set from the result of bindService and cleared only by doUnbindService, so it stays true
	 * across an unexpected disconnect.
	 */
	private static boolean mIsBound;


	private static class IncomingHandler extends Handler {
		/**
		 * Two views of the same registrations: handler to its codes here, code to its handlers in
		 * MESSAGES. Every change takes the MESSAGES lock first, then this one, so the two stay in
		 * step.
		 */
		private static final HashMap<MessageHandler, ArrayList<Integer>> MESSAGE_HANDLERS = new HashMap<ServiceConnector.MessageHandler, ArrayList<Integer>>();
		private static final SparseArray<ArrayList<MessageHandler>> MESSAGES = new SparseArray<>();

		static void add_or_modify_handler(MessageHandler handler, ArrayList<Integer> what) {
			synchronized (MESSAGES) {
				synchronized (MESSAGE_HANDLERS) {
					Log.d(TAG, "add_or_modify_handler() handler = " + handler + " what = " + what);
					// On first registration a copy of the caller's list becomes the stored
					// value. If a code appears twice in it, the handler is added twice under that
					// code and is called twice per message.
					if (!MESSAGE_HANDLERS.containsKey(handler)) {
						MESSAGE_HANDLERS.put(handler, new ArrayList<Integer>(what));
						for (Integer i : what) {
							if (MESSAGES.indexOfKey(i) >= 0) {
								MESSAGES.get(i).add(handler);
							} else {
								ArrayList<MessageHandler> message_handlers = new ArrayList<ServiceConnector.MessageHandler>();
								message_handlers.add(handler);
								MESSAGES.put(i, message_handlers);
							}
						}
					} else {
						// For a handler that is already registered, its stored code list and the
						// dispatch table are edited in place to match the new one. An empty or null
						// stored list is left unchanged.
						ArrayList<Integer> handler_value = MESSAGE_HANDLERS.get(handler);
						if (handler_value != null && !handler_value.isEmpty()) {
							// Walks backwards so removing an entry does not shift entries not yet
							// visited. Since the value is an Integer, remove takes the object
							// overload. Example: stored [5, 7], new [7, 9]: 5 leaves both tables,
							// then 9 is appended, giving [7, 9].
							for (int i = handler_value.size() - 1; i >= 0; i--) {
								if (!what.contains(handler_value.get(i))) {
									MESSAGES.get(handler_value.get(i)).remove(handler);
									handler_value.remove(handler_value.get(i));
								}
							}
							for (Integer w : what) {
								if (!handler_value.contains(w)) {
									handler_value.add(w);
									if (MESSAGES.indexOfKey(w) < 0) {
										MESSAGES.put(w, new ArrayList<ServiceConnector.MessageHandler>());
									}
									MESSAGES.get(w).add(handler);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Removes the handler from both tables. A code's list may be left empty in MESSAGES, where
		 * dispatch simply finds no handler.
		 */
		static void remove_handler(MessageHandler handler) {
			synchronized (MESSAGES) {
				synchronized (MESSAGE_HANDLERS) {
					Log.d(TAG, "remove_handler() handler = " + handler);
					if (MESSAGE_HANDLERS.containsKey(handler)) {
						ArrayList<Integer> what = MESSAGE_HANDLERS.get(handler);
						MESSAGE_HANDLERS.remove(handler);
						if (what != null && !what.isEmpty()) {
							for (Integer i : what) {
								MESSAGES.get(i).remove(handler);
							}
						}
					} else {
						Log.d(TAG, "WARNING: try to remove not added handler.");
					}
				}
			}

		}

		static void remove_all_handlers() {
			synchronized (MESSAGES) {
				synchronized (MESSAGE_HANDLERS) {
					Log.d(TAG, "remove_all_handlers()");
					MESSAGE_HANDLERS.clear();
					MESSAGES.clear();
				}
			}
		}

		/**
		 * Built on the main looper, so handleMessage and every MessageHandler call run on the main
		 * thread.
		 */
		public IncomingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage() msg = " + msg);
			// Only these codes get a log line of their own. Every message, logged or not, still
			// goes on to the registered handlers below.
			switch (msg.what) {
				case 10:
					Log.d(TAG, " ******************** BT connected *******************************");
					break;
				case -2:
					Log.d(TAG, "Pong recived: " + ((msg.obj != null) ? msg.obj : ""));
					break;
				case 12:
					Log.d(TAG, " ******************** Access allowed *******************************");
					break;
				case 13:
					Log.d(TAG, " ******************** Access denied *******************************");
					break;
				default:
					super.handleMessage(msg);
			}
			// Forward the message to every handler registered for its code
			synchronized (MESSAGES) {
				ArrayList<MessageHandler> message_handlers = MESSAGES.get(msg.what);
				if (message_handlers != null) {
					// A copy, since a handler may remove itself while the list is walked.
					for (MessageHandler handler : new ArrayList<MessageHandler>(message_handlers)) {
						handler.handle_message(msg);
					}
				}
			}
		}
	}

	/**
	 * Created when the class loads; MESSENGER wraps it and goes out as replyTo on each outgoing
	 * message, so replies come back here.
	 */
	private static final IncomingHandler INCOMING_HANDLER = new IncomingHandler(Looper.getMainLooper());
	private static final Messenger MESSENGER = new Messenger(INCOMING_HANDLER);


	/**
	 * Matches by fully qualified class name against the running services the system reports;
	 * returns false if no ActivityManager is available.
	 */
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the service already runs, returns true at once without binding, saving the flag or
	 * notifying listeners.
	 */
	public static boolean start_service(Context context, boolean save_state) {
		Log.d(TAG, "start_service()");
		if (isServiceRunning(context, SLService.class)) {
			Log.w(TAG, "Try to start already running service !");
			return true;
		}
		Intent it = new Intent(context, SLService.class);
		ComponentName srv = null;
		// From Android O, background starts need startForegroundService, and the service must then
		// go into the foreground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			srv = context.startForegroundService(it);
		} else {
			srv = context.startService(it);
		}
		// A null component means the service could not be started. The flag is saved only when the
		// start succeeds and save_state is true.
		if (srv != null) {
			if (save_state) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				sp.edit().putBoolean(context.getString(R.string.sp_start_service_on_boot_or_update), true).apply();
			}
			doBindService(context);
			Log.d(TAG, "Service " + srv + " is started");
			synchronized (SRV_STT_LISTENERS) {
				for (int i = 0; i < SRV_STT_LISTENERS.size(); i++) {
					SRV_STT_LISTENERS.get(i).service_state_changed(ServiceStateListener.STARTED);
				}
			}
			return true;
		} else {
			Log.e(TAG, "Service cold not be started");
			return false;
		}
	}

	/*
	 * Without stop_also_ser_app the service is first asked over the messenger
	 * to stop itself; if that message cannot be sent, the service is stopped here.
	 */
	public static boolean stop_service(Context context, boolean stop_also_ser_app) {
		if (!stop_also_ser_app) {
			// The reply is not awaited; a result of MESSAGE_SENDED falls through the switch and
			// leaves stop_also_ser_app false.
			int ret = send_message(3);
			switch (ret) {
				case MESSANGER_IS_NULL:
				case REMOTE_EXCEPTION_SERVICE_IS_CRASHED:
					Log.e(TAG, "ServiceConnector: Could not send message 'stop the service'");
					stop_also_ser_app = true;
			}
		}

		// Runs on both paths, and the saved start flag is removed even if the stop below fails.
		doUnbindService(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().remove(context.getString(R.string.sp_start_service_on_boot_or_update)).apply();
		if (stop_also_ser_app) {
			// STOPED is sent only when stopService reports a running service stopped. On the
			// message path the method returns true without sending STOPED.
			if (context.stopService(new Intent(context, SLService.class))) {
				synchronized (SRV_STT_LISTENERS) {
					for (int i = 0; i < SRV_STT_LISTENERS.size(); i++) {
						SRV_STT_LISTENERS.get(i).service_state_changed(ServiceStateListener.STOPED);
					}
				}
				Log.d(TAG, "Service " + SLService.class + " is stoped.");
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * The single connection object, so the same instance is passed to bindService and to
	 * unbindService.
	 */
	private static final ServiceConnection CONNECTION = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			mService = new Messenger(service);
			try {
				// The first message carries MESSENGER as replyTo; the second is a ping whose
				// reply, code -2, the handler logs. If sending throws, the ping is skipped, yet
				// listeners still get CONNECTED.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = MESSENGER;
				mService.send(msg);

				Message msg2 = Message.obtain(null, -1, 0, 0, "Ping !");
				mService.send(msg2);

			} catch (android.os.RemoteException e) {
				Log.d(TAG, e.toString());
			}

			synchronized (SRV_STT_LISTENERS) {
				for (int i = 0; i < SRV_STT_LISTENERS.size(); i++) {
					SRV_STT_LISTENERS.get(i).service_state_changed(ServiceStateListener.CONNECTED);
				}
			}
			Log.d(TAG, "Service connected");
			Log.d(TAG,"mService = "+mService);
		}

		// The binding stays registered and mIsBound stays true, so the system can call
		// onServiceConnected again when the service comes back.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			synchronized (SRV_STT_LISTENERS) {
				for (int i = 0; i < SRV_STT_LISTENERS.size(); i++) {
					SRV_STT_LISTENERS.get(i).service_state_changed(ServiceStateListener.DISCONNECTED);
				}
			}
			Log.d(TAG, "Service disconnected");
		}

		@Override
		public void onBindingDied(ComponentName name) {
			ServiceConnection.super.onBindingDied(name);
			Log.w(TAG, "ServiceConnector.onBindingDied() ComponentName = " + name);
		}

		@Override
		public void onNullBinding(ComponentName name) {
			ServiceConnection.super.onNullBinding(name);
			Log.w(TAG, "ServiceConnector.onNullBinding() ComponentName = " + name);
		}
	};

	public static void doBindService(Context context) {
		Log.d(TAG, "doBindService()");
		// When bindService returns false, mIsBound stays false, so a later call tries again.
		// BIND_AUTO_CREATE creates the service if it is not running.
		if (mIsBound) {
			Log.w(TAG, "Try to bound already bounded service !");
		} else {
			mIsBound = context.bindService(new Intent(context, SLService.class), CONNECTION, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			Log.d(TAG, "Binding...");
		}
	}

	public static void doUnbindService(Context context) {
		Log.d(TAG, "doUnbindService()");
		if (mIsBound) {
			Log.d(TAG,"mService = "+mService);
			// Handlers are cleared, and the message with code 2 is sent, only while a service
			// messenger exists.
			if (mService != null) {
				IncomingHandler.remove_all_handlers();
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = MESSENGER;
					mService.send(msg);
				} catch (RemoteException re) {
					Log.d(TAG, re.toString());
				}
			}

			// unbindService throws if the connection is not registered; the error is logged and
			// the state below is reset anyway.
			try {
				context.unbindService(CONNECTION);
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Log.d(TAG,sw.toString());
			}
			mIsBound = false;
			Log.d(TAG, "Unbinding.");
			mService = null;
			// An explicit unbind does not trigger onServiceDisconnected, so listeners are told
			// DISCONNECTED here.
			synchronized (SRV_STT_LISTENERS) {
				for (int i = 0; i < SRV_STT_LISTENERS.size(); i++) {
					SRV_STT_LISTENERS.get(i).service_state_changed(ServiceStateListener.DISCONNECTED);
				}
			}
			Log.d(TAG, "Service disconnected");

		} else {
			Log.w(TAG, "Try to unbound not bounded service !");
		}
	}

	public static int send_message(Integer what) {
		return send_message(what, null, null, null, null);
	}

	public static int send_message(Integer what, Integer arg1, Integer arg2) {
		return send_message(what, arg1, arg2, null, null);
	}

	public static int send_message(Integer what, Object obj) {
		return send_message(what, null, null, obj, null);
	}

	public static int send_message(Integer what, Object obj, Bundle data) {
		return send_message(what, null, null, obj, data);
	}

	/**
	 * Picks the Message.obtain overload from the arguments. With neither int given, obj is used if
	 * present. If either is given, the missing one becomes 0: send_message(5, 3, null) yields what
	 * 5, arg1 3, arg2 0. data, when non-null, is attached as the message bundle.
	 */
	static int send_message(Integer what, Integer arg1, Integer arg2, Object obj, Bundle data) {
		if (mService == null) {
			Log.d(TAG, "send_message() WARNING: messanger is null.");
			return MESSANGER_IS_NULL;
		}
		try {
			Message msg;

			if (arg1 == null && arg2 == null) {
				if (obj != null) {
					msg = Message.obtain(null, what, obj);
				} else {
					msg = Message.obtain(null, what);
				}
			} else {
				if (obj != null) {
					msg = Message.obtain(null, what, arg1 == null ? 0 : arg1, arg2 == null ? 0 : arg2, obj);
				} else {
					msg = Message.obtain(null, what, arg1 == null ? 0 : arg1, arg2 == null ? 0 : arg2);
				}
			}
			if (data != null) {
				msg.setData(data);
			}
			msg.replyTo = MESSENGER;
			mService.send(msg);
			return MESSAGE_SENDED;
		} catch (RemoteException e) {
			Log.d(TAG, e.toString());
			return REMOTE_EXCEPTION_SERVICE_IS_CRASHED;
		}
	}

	/**
	 * Can be true while isConnected is false, between a bindService call and the connection
	 * callback or after the service dies.
	 */
	static public boolean isBound() {
		return mIsBound;
	}

	static public boolean isConnected() {
		return mService != null;
	}
}
