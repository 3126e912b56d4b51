/*
 * Runs a manual "open" action and a persisted on/off toggle for a background service, talking to
 * it through ServiceConnector. Pressing the open button either asks an already running service for
 * manual access with message 80 (1, 0), or starts the service first and sends that request from
 * service_state_changed once it reports CONNECTED. The button then starts a countdown of 100 ms
 * ticks that self-reschedules on a Timer. The countdown ends when message 11 arrives in
 * handle_message, when it reaches zero, or when the fragment pauses. Each of these endings either
 * stops the service or turns manual access off again, depending on service_was_on, and then
 * restores the UI. onResume reconciles the running service with the toggle stored in default
 * SharedPreferences. The three boolean flags carry a pending open across service start-up and
 * pause/resume.
 */
package com.zenlelio.app.a1.smartkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SmartkeyFragment extends Fragment
  implements ServiceConnector.ServiceStateListener, AbstractMainActivity.I_StartServiceCancelable, ServiceConnector.MessageHandler {

  private static final String TAG = SmartkeyFragment.class.getSimpleName();

  private ConstraintLayout  smartgo_layout;
  private SwitchCompat smartgo_switch;
  private TextSwitcher manu_service_on_title;
  private ProgressBar connection_time_progress_bar;
  private TextView connection_time_sec;
  /**
   * A new Timer is created for each countdown, and every tick schedules the next one on it.
   * onPause and handle_message cancel it, after which scheduling on it throws
   * IllegalStateException.
   */
  private Timer timer;
  private ImageButton open_button;

  /**
   * True from the request to start the service until CONNECTED arrives or the start is canceled.
   * While it is true, onPause returns early and leaves the pending open and the service untouched.
   */
  private boolean wait_on_service_connection = false;
  /**
   * Set when the open button had to start the service first. It is cleared once the countdown
   * actually starts, so the open request is only consumed once.
   */
  private boolean open_manually = false;
  /**
   * Whether the service runs because of the toggle. Ending a manual open stops the service only
   * when this is false, and otherwise just turns manual access off.
   */
  private boolean service_was_on;

  /**
   * One countdown tick. It runs on the Timer thread but posts its work to the UI thread because it
   * touches views. Each tick schedules its successor, so the chain ends as soon as one tick does
   * not reschedule.
   */
  private class ConnectionTimeoutTimerTask extends TimerTask {
    @Override
    public void run() {
      requireActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Progress counts tenths of a second. With a timeout of 30 the max is 300, and a tick
          // from 291 to 290 refreshes the label to 29 seconds, because the label only changes on
          // multiples of 10.
          if (connection_time_progress_bar.getProgress() > 0) {
            connection_time_progress_bar.setProgress(connection_time_progress_bar.getProgress()-1);
            if(connection_time_progress_bar.getProgress()%10 == 0) {
              connection_time_sec.setText(
                String.format(
                  getString(R.string.time_in_sec_text),
                  Integer.toString(connection_time_progress_bar.getProgress()/10)
                )
              );
            }
            try {
              // If the timer was cancelled meanwhile by handle_message or onPause, this throws.
              // The catch below then runs the same teardown as an expired countdown.
              timer.schedule(new ConnectionTimeoutTimerTask(), 100);
            } catch(Exception e) {
              StringWriter sw = new StringWriter();
              e.printStackTrace(new PrintWriter(sw));
              Log.d(TAG, sw.toString());
              // A service started only for this open is stopped again; a toggled-on service keeps
              // running with manual access switched off.
              if (!service_was_on) {
                ((AbstractMainActivity) requireActivity()).stop_service(false);
              } else {
                // message 80 without arguments: manual access off
                int result = ServiceConnector.send_message(80);
                // 1: messenger is null, 2: remote exception, service crashed
                if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
                  Log.d(TAG, "Error by set manual_access=false, cause: " + (result == ServiceConnector.MESSANGER_IS_NULL ? "MESSANGER_IS_NULL" : "REMOTE_EXCEPTION_SERVICE_IS_CRASHED"));
                }
              }
              connection_time_progress_bar.setVisibility(View.INVISIBLE);
              connection_time_sec.setVisibility(View.INVISIBLE);
              open_button.setEnabled(true);
              manu_service_on_title.setText(getText(R.string.manu_service_on_title_text));
            }
          } else {
            // Progress reached zero without message 11 arriving: the countdown expired, so end the
            // manual open and restore the idle UI.
            if (!service_was_on) {
              ((AbstractMainActivity) requireActivity()).stop_service(false);
            } else {
              int result = ServiceConnector.send_message(80);
              if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
                Log.d(TAG, "Error by set manual_access=false, cause: " + (result == ServiceConnector.MESSANGER_IS_NULL ? "MESSANGER_IS_NULL" : "REMOTE_EXCEPTION_SERVICE_IS_CRASHED"));
              }
            }
            connection_time_progress_bar.setVisibility(View.INVISIBLE);
            connection_time_sec.setVisibility(View.INVISIBLE);
            open_button.setEnabled(true);
            manu_service_on_title.setText(getText(R.string.manu_service_on_title_text));
          }
        }
      });
    }
  }

  /**
   * Fragments need a public no-argument constructor so the framework can re-create them.
   */
  public SmartkeyFragment() {
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment SmartkeyFragment.
   */
  @SuppressWarnings("unused")
  public static SmartkeyFragment newInstance() {
    SmartkeyFragment fragment = new SmartkeyFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return(fragment);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The progress bar and seconds label start hidden and are only shown while a countdown runs. A
    // view that is not found is only logged.
    View layout = inflater.inflate(R.layout.fragment_smartkey, container, false);

    manu_service_on_title = layout.findViewById(R.id.manu_service_on_title2);

    connection_time_progress_bar = layout.findViewById(R.id.connection_time_progress_bar2);
    if (connection_time_progress_bar != null) {
      connection_time_progress_bar.setVisibility(View.INVISIBLE);
    } else {
      Log.e(TAG, "connection_time_progress_bar not found.");
    }

    connection_time_sec = layout.findViewById(R.id.connection_time_sec2);
    if (connection_time_sec != null) {
      connection_time_sec.setVisibility(View.INVISIBLE);
    } else {
      Log.e(TAG, "connection_time_sec not found.");
    }

    open_button = layout.findViewById(R.id.open_button2);
    if (open_button != null) {
      TooltipCompat.setTooltipText(open_button, getString(R.string.open_button_tool_tip_text));
      open_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With the service already running because of the toggle, manual access is requested at
          // once. Otherwise the service is started and the countdown begins in
          // service_state_changed after CONNECTED.
          if (service_was_on) {
            // message 80 with (1, 0): manual access on
            int result = ServiceConnector.send_message(80, 1, 0);
            // If sending fails, an error dialog is shown and the UI stays idle, so no countdown is
            // started.
            if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
              AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
              builder.setMessage(R.string.repeat_after_restart_bt_communicator_text).setTitle(R.string.error_title);
              builder.setIconAttribute(android.R.attr.alertDialogIcon);
              builder.setPositiveButton(R.string.ok_button_text, null);
              AlertDialog dialog = builder.create();
              dialog.show();
            } else {
              // wait for message 11 from the service
              ArrayList<Integer> list = new ArrayList<>();
              // Registers for message id 11 only; when it arrives, handle_message ends the
              // countdown early.
              list.add(11);
              ServiceConnector.add_or_modify_message_handler(SmartkeyFragment.this, list);
              open_button.setEnabled(false);
              connection_time_progress_bar.setVisibility(View.VISIBLE);
              connection_time_sec.setVisibility(View.VISIBLE);
              connection_time_sec.setText(
                String.format(
                  getString(R.string.time_in_sec_text),
                  getString(R.string.connection_timeout_time)
                )
              );
              // Each tick is 100 ms, so the max is ten times the timeout in seconds; for example,
              // "30" gives 300 ticks.
              connection_time_progress_bar.setMax(10*Integer.parseInt(getString(R.string.connection_timeout_time)));
              // The animated setProgress overload exists only from API 24 (N).
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax(), true);
              } else {
                connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax());
              }
              manu_service_on_title.setText(requireContext().getString(R.string.please_rotate_knob_text));
              timer = new Timer();
              // Only the first tick is scheduled here; each later tick is scheduled by the
              // previous one.
              timer.schedule(new SmartkeyFragment.ConnectionTimeoutTimerTask(), 100);
            }
          } else {
            // These flags let service_state_changed start the countdown once the service connects,
            // and keep onPause from tearing the pending open down.
            wait_on_service_connection = true;
            open_manually = true;
            ServiceConnector.add_service_state_listener(SmartkeyFragment.this);
            ((AbstractMainActivity) requireActivity()).start_service(false);
          }
        }
      });
    } else {
      Log.e(TAG, "open_button not found.");
    }

    smartgo_layout = layout.findViewById(R.id.fragment_smartkey_smartgo_layout);
    smartgo_switch = layout.findViewById(R.id.fragment_smartkey_smartgo_switch);
    if (smartgo_switch == null) {
      Log.e(TAG, "smartgo_switch not found.");
    }

    return(layout);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.d(TAG, "onAttach(Context context)");
    try {
      // The host activity gets the app name as title. A host that does not implement the listener
      // causes a ClassCastException naming that activity.
      OnFragmentInteractionListener listener = (OnFragmentInteractionListener) getActivity();
      if (listener != null) {
        listener.onFragmentInteraction(R.string.app_name);
      }
    } catch (ClassCastException e) {
      if (getActivity() == null) {
        throw new ClassCastException("parent Activity == null");
      } else {
        throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
      }
    }
  }

  /**
   * Aufgerufen, wenn der Nutzer die Aktivität verlässt.
   */
  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "SmartkeyFragment.onPause()");

    // Both registrations are dropped before the early return, so no callbacks reach a paused
    // fragment; onResume re-registers when an open is still pending.
    ServiceConnector.remove_service_state_listener(this);
    ServiceConnector.remove_handler(this);

    if(wait_on_service_connection) {
      return;
    }

    // Stops the tick chain. A tick already posted to the UI thread then fails to reschedule and
    // runs its catch-block teardown.
    if (timer != null) {
      timer.cancel();
    }

    // Ends any manual open the same way an expired countdown does, so leaving the screen never
    // leaves manual access on.
    if (!service_was_on) {
      ((AbstractMainActivity) requireActivity()).stop_service(false);
    } else {
      int result = ServiceConnector.send_message(80);
      if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
        Log.d(TAG, "Error by set manual_access=false, cause: " + (result == ServiceConnector.MESSANGER_IS_NULL ? "MESSANGER_IS_NULL" : "REMOTE_EXCEPTION_SERVICE_IS_CRASHED"));
      }
    }
    connection_time_progress_bar.setVisibility(View.INVISIBLE);
    connection_time_sec.setVisibility(View.INVISIBLE);
    open_button.setEnabled(true);
    manu_service_on_title.setText(getText(R.string.manu_service_on_title_text));
  }

  /**
   * Aufgerufen, wenn der Nutzer zur der Aktivität zurückkehrt.
   */
  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "SmartkeyFragment.onResume()");

    // Both values are sampled once, and all decisions below use this snapshot.
    final boolean service_is_running = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
    final boolean service_is_connected = ServiceConnector.isConnected();

    if(smartgo_switch != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
      boolean smartgo_is_on =
        prefs.getBoolean(getString(R.string.pref_smartgo_enable_key), false);

      Log.d(TAG, "service_is_running = " + service_is_running + " service_is_connected = " + service_is_connected + " wait_on_service_connection = " +
        wait_on_service_connection + " open_manually = " + open_manually + " smartgo_is_on = " + smartgo_is_on);

      // A running service with the toggle off is stopped, unless it is running for a pending
      // manual open. A running service with the toggle on is marked as toggle-owned.
      if (service_is_running) {
        if (!smartgo_is_on) {
          if (!open_manually) {
            ((AbstractMainActivity) requireActivity()).stop_service(false);
            service_was_on = false;
          }
          smartgo_switch.setChecked(false);
        } else {
          service_was_on = true;
          smartgo_switch.setChecked(true);
        }
      } else {
        if (!smartgo_is_on) {
          service_was_on = false;
          smartgo_switch.setChecked(false);
        } else {
          // Toggle on but service not running: start it and wait for the connection. Clearing
          // open_manually means the pending-open block below is skipped on this resume.
          wait_on_service_connection = true;
          open_manually = false;
          service_was_on = true;
          ServiceConnector.add_service_state_listener(SmartkeyFragment.this);
          ((AbstractMainActivity) requireActivity()).start_service(true);
          smartgo_switch.setChecked(true);
        }
      }
    } else {
      Log.e(TAG, "smartgo_switch not found.");
    }

    if(smartgo_layout != null) {
      // A tap anywhere on the row flips the stored preference, and the switch only mirrors it.
      // Turning it off stops the service; turning it on starts the service and waits for the
      // connection without a manual open.
      smartgo_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
          SharedPreferences.Editor ed = prefs.edit();
          if (prefs.getBoolean(getString(R.string.pref_smartgo_enable_key), false)) {
            ed.putBoolean(getString(R.string.pref_smartgo_enable_key), false);
            ((AbstractMainActivity) requireActivity()).stop_service(false);
            smartgo_switch.setChecked(false);
            service_was_on = false;
          } else {
            ed.putBoolean(getString(R.string.pref_smartgo_enable_key), true);
            wait_on_service_connection = true;
            open_manually = false;
            ServiceConnector.add_service_state_listener(SmartkeyFragment.this);
            ((AbstractMainActivity) requireActivity()).start_service(true);
            smartgo_switch.setChecked(true);
            service_was_on = true;
          }
          // apply writes to disk asynchronously, but the in-memory preferences show the new value
          // at once.
          ed.apply();
        }
      });
    } else {
      Log.e(TAG, "smartgo_layout not found.");
    }

    // A manual open that began before the fragment was paused is picked up again here: the
    // countdown starts if the service already runs and is connected, or else the fragment waits
    // for the service connection again.
    if(open_manually) {
      // Connected already: request manual access and start the countdown right here. The send
      // result is not checked on this path.
      if (service_is_running && service_is_connected) {
        wait_on_service_connection = false;
        // message 80 with (1, 0): manual access on
        ServiceConnector.send_message(80, 1, 0);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(11);
        ServiceConnector.add_or_modify_message_handler(SmartkeyFragment.this, list);
        open_button.setEnabled(false);
        connection_time_progress_bar.setVisibility(View.VISIBLE);
        connection_time_sec.setVisibility(View.VISIBLE);
        connection_time_sec.setText(
          String.format(
            getString(R.string.time_in_sec_text),
            getString(R.string.connection_timeout_time)
          )
        );
        connection_time_progress_bar.setMax(10*Integer.parseInt(getString(R.string.connection_timeout_time)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax(), true);
        } else {
          connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax());
        }
        manu_service_on_title.setText(requireContext().getString(R.string.please_rotate_knob_text));
        timer = new Timer();
        timer.schedule(new SmartkeyFragment.ConnectionTimeoutTimerTask(), 100);
        open_manually = false;
      } else {
       // The service is started only when registering the listener returns true.
       if(ServiceConnector.add_service_state_listener(SmartkeyFragment.this)) {
         ((AbstractMainActivity) requireActivity()).start_service(true);
       }
      }
    }
  }

  @Override
  public void service_state_changed(int state) {
    Log.d(TAG, "service_state_changed() state = "+state);
    // Other states are ignored and the listener stays registered until CONNECTED.
    if(state == CONNECTED) {
      ServiceConnector.remove_service_state_listener(this);
      wait_on_service_connection = false;
      // result is only overwritten by a real send when a manual open is pending. A connection
      // started by the toggle therefore skips both the error dialog and the countdown.
      int result = 0;
      if (open_manually) {
        result = ServiceConnector.send_message(80, 1, 0);
      }
      if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.repeat_after_restart_bt_communicator_text).setTitle(R.string.error_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, null);
        AlertDialog dialog = builder.create();
        dialog.show();
      } else {
        if (open_manually) {
          ArrayList<Integer> list = new ArrayList<>();
          list.add(11);
          ServiceConnector.add_or_modify_message_handler(SmartkeyFragment.this, list);
          open_button.setEnabled(false);
          connection_time_progress_bar.setVisibility(View.VISIBLE);
          connection_time_sec.setVisibility(View.VISIBLE);
          connection_time_sec.setText(
            String.format(
              getString(R.string.time_in_sec_text),
              getString(R.string.connection_timeout_time)
            )
          );
          connection_time_progress_bar.setMax(10 * Integer.parseInt(getString(R.string.connection_timeout_time)));
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax(), true);
          } else {
            connection_time_progress_bar.setProgress(connection_time_progress_bar.getMax());
          }
          manu_service_on_title.setText(requireContext().getString(R.string.please_rotate_knob_text));
          timer = new Timer();
          timer.schedule(new SmartkeyFragment.ConnectionTimeoutTimerTask(), 100);
          // Cleared so that a later reconnection or resume does not start a second countdown for
          // the same press.
          open_manually = false;
        }
      }
    }
  }

  @Override
  public void start_service_canceled() {
    Log.d(TAG, "start_service_canceled()");
    // A canceled start ends any waiting or pending open. If the switch shows on, clicking the row
    // runs its listener, which flips the stored preference; when that preference is on, this turns
    // it off and stops the service.
    wait_on_service_connection = false;
    open_manually = false;
    if(smartgo_layout != null && smartgo_switch != null) {
      if (smartgo_switch.isChecked()) {
        smartgo_layout.performClick();
      }
    }
  }

  @Override
  public void handle_message(Message msg) {
    // Only message 11 is registered, so any call here means the service answered the manual open;
    // the message contents are not read. The timer is cancelled first so no further tick fires.
    if (timer != null) {
      timer.cancel();
    }
    // Removing the handler before teardown keeps a repeated message 11 from ending the open a
    // second time.
    ServiceConnector.remove_handler(this);
    if (!service_was_on) {
      ((AbstractMainActivity) requireActivity()).stop_service(false);
    } else {
      int result = ServiceConnector.send_message(80);
      if (result == ServiceConnector.MESSANGER_IS_NULL || result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED) {
        Log.d(TAG, "Error by set manual_access=false, cause: " + (result == ServiceConnector.MESSANGER_IS_NULL ? "MESSANGER_IS_NULL" : "REMOTE_EXCEPTION_SERVICE_IS_CRASHED"));
      }
    }
    connection_time_progress_bar.setVisibility(View.INVISIBLE);
    connection_time_sec.setVisibility(View.INVISIBLE);
    open_button.setEnabled(true);
    manu_service_on_title.setText(getText(R.string.manu_service_on_title_text));
  }
}
