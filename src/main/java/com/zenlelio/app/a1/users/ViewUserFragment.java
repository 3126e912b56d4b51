/*
 * Shows and edits one user's settings within a mandant: the name, the week, days and notification
 * week profiles, three option flag sets, lock permissions and the assigned access medium. Each
 * label is filled by querying the content provider through UriCon URIs. Edit dialogs call back
 * into the listener methods here, which update the fields and labels or rewrite provider rows.
 * Assigning a new Mifare card is asynchronous: the background service is started or bound,
 * init_mifare sends a request, and handle_message processes the progress, success and failure
 * replies. The fields wait_on_service_connection, mifare_to_init and service_already_runs carry
 * that flow across onPause, onResume and service state callbacks.
 */
package com.zenlelio.app.a1.users;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.zenlelio.app.a1.MultistepProgressDialog;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.I_MifareInfo;
import com.zenlelio.app.a1.service.MifareInfo;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * The fragment passes itself as the callback to the edit dialogs it opens, so their results arrive
 * in the *_end, *OkClick and key operation methods below.
 */
public class ViewUserFragment extends Fragment implements View.OnClickListener, EditUserNameDialog.DialogButtonListener, EditUserNameListener.NameEditEndListener,
		EditProfileDialog.ProfileEditEndListener, EditMultipleChoiceDialog.OptionsEditEndListener, EditPermissionsDialog.PermissionsEditEndListener,
		SelectKeyTypeDialog.onKeyTypeSelectionEndListener, EditCodeDialog.DialogButtonListener, EditMifareDialog.DialogButtonListener,
		SelectKeyOperationDialog.onKeyOperationSelectionEndListener, ServiceConnector.ServiceStateListener,
		ServiceConnector.MessageHandler, MultistepProgressDialog.MultistepProgressDialogListener, ViewUserActivity.I_StartServiceCancelable {

	// the fragment initialization parameters, e.g. mandant_id and user_id
	private static final String TAG = "ViewUserFragment";
	/**
	 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
	 * constants or the ids silently default to 0.
	 */
	private static final String ARG_MANDANT_ID = "mandant_id";
	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_IS_NEW = "is_new";

	/**
	 * Every provider URI built in this class is scoped by mandant_id, and the per-user ones also
	 * by user_id.
	 */
	private long user_id, mandant_id;
	/**
	 * Read from the arguments and used only to choose between the new and the edit title; the
	 * onKeyTypeSelectionEnd parameter of the same name shadows it.
	 */
	private boolean is_new;
	/**
	 * Loaded by updateMediumView and replaced by name_edit_end; onClick passes each value twice to
	 * the name dialog, as the current value and as the old value.
	 */
	private String name, forename;
	private TextView user_name, wp_name, dp_name, notification_wp_name, medium, locks;
	private LinearLayout wp_panel, dp_panel, notification_wp_panel, notification_actions_panel, permanent_options_panel, permissions_panel, medium_panel,
			alarm_options_panel;
	private TextView notification_actions_tv, permanent_options_tv, alarm_options_tv;
	/**
	 * Zero means nothing assigned. When the link query returns no row, the update*View methods
	 * keep the previous value. A medium_id of 0 makes the medium panel open key type selection
	 * instead of the operation dialog.
	 */
	private long wp_id = 0, dp_id = 0, notification_wp_id = 0, medium_id;
	/**
	 * Delegate that handles the name dialog's OK results; both name callbacks below forward to it.
	 */
	private EditUserNameDialog.DialogButtonListener eund_listener;
	/**
	 * Ids of locks this user has permission for, cleared and refilled by updateLocksView; the
	 * final list instance is reused on each refresh.
	 */
	private final ArrayList<Long> locks_ids = new ArrayList<>();
	/**
	 * The three flag wrappers are built from the user row's flag columns in updateMediumView and
	 * mutated in place by options_edit_end; they stay null until a user row has been read.
	 */
	private NotificationActions notification_actions;
	private PermanentOptions permanent_options;
	private AlarmOptions alarm_options;
	/**
	 * Medium type code from the user row, changed from 3 to 6 when a QR-CD phablet row exists; it
	 * drives onEditKey, onDeleteKey and the key operation dialog.
	 */
	private int medium_type;
	/**
	 * Progress dialog shown while the service initializes a card; it is non-null while a run is
	 * shown, and handle_message advances and closes it.
	 */
	private MultistepProgressDialog init_mifare_dialog;
	/**
	 * The card waiting to be initialized, set in onDialogNewMifareOkClick and cleared when a reply
	 * ends the run, when the start is cancelled, or in onPause.
	 */
	private I_MifareInfo mifare_to_init;
	/**
	 * wait_on_service_connection is true while init_mifare is deferred until the service connects;
	 * service_already_runs records whether the service was running before the flow began, so
	 * onDialogDismiss stops it only if it was not.
	 */
	private boolean wait_on_service_connection = false, service_already_runs;

	/**
	 * Factory that stores the ids in the arguments bundle, so the values are restored by onCreate
	 * when the fragment is recreated.
	 */
	public static ViewUserFragment newInstance(long mandant_id, long user_id, boolean is_new) {
		ViewUserFragment fragment = new ViewUserFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_MANDANT_ID, mandant_id);
		args.putLong(ARG_USER_ID, user_id);
		args.putBoolean(ARG_IS_NEW, is_new);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the ids keep their default of 0, and every query below runs with those
		// zero ids.
		if (getArguments() != null) {
			mandant_id = getArguments().getLong(ARG_MANDANT_ID);
			user_id = getArguments().getLong(ARG_USER_ID);
			is_new = getArguments().getBoolean(ARG_IS_NEW);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_view_user, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up through the activity rather than the view passed in, so they must be
		// reachable from the activity's hierarchy when onViewCreated runs.
		user_name = requireActivity().findViewById(R.id.view_user_username);
		wp_panel = requireActivity().findViewById(R.id.wp_panel);
		wp_name = requireActivity().findViewById(R.id.frgmnt_user_tp_wp_name);
		dp_panel = requireActivity().findViewById(R.id.dp_panel);
		dp_name = requireActivity().findViewById(R.id.user_timeprofiles_dp_name);
		notification_wp_panel = requireActivity().findViewById(R.id.notification_wp_panel);
		notification_wp_name = requireActivity().findViewById(R.id.notification_wp_name);
		notification_actions_panel = requireActivity().findViewById(R.id.actions_panel);
		notification_actions_tv = requireActivity().findViewById(R.id.actions);
		permanent_options_panel = requireActivity().findViewById(R.id.permanent_options_panel);
		permanent_options_tv = requireActivity().findViewById(R.id.permanent_options);
		alarm_options_panel = requireActivity().findViewById(R.id.alarm_panel);
		alarm_options_tv = requireActivity().findViewById(R.id.alarm_actions);
		permissions_panel = requireActivity().findViewById(R.id.permissions_panel);
		locks = requireActivity().findViewById(R.id.locks);
		medium_panel = requireActivity().findViewById(R.id.medium_panel);
		medium = requireActivity().findViewById(R.id.medium);
		// Created here rather than at field initialization because mandant_id is only set in
		// onCreate and the activity is only available once the fragment is attached.
		eund_listener = new EditUserNameListener(mandant_id, requireActivity(), null, this, this);
		requireActivity().setTitle(is_new ? R.string.new_title : R.string.edit_title);
		// updateMediumView runs first because it loads name, forename and the option objects that
		// onClick later hands to the dialogs.
		updateMediumView();
		updateWeekprofileView();
		updateDaysProfileView();
		updateNotificationWpView();
		updateLocksView();
		user_name.setOnClickListener(this);
		wp_panel.setOnClickListener(this);
		dp_panel.setOnClickListener(this);
		notification_wp_panel.setOnClickListener(this);
		notification_actions_panel.setOnClickListener(this);
		permanent_options_panel.setOnClickListener(this);
		alarm_options_panel.setOnClickListener(this);
		permissions_panel.setOnClickListener(this);
		medium_panel.setOnClickListener(this);
		//prüfen ob für den Benutzer bereits auf das Phablet übertragen wurde
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
		// A null default makes getStringSet return null when the key is missing, which the
		// following check handles.
		Set<String> default_set = null;
		Set<String> mar_sms_response_recived_sp = sp.getStringSet(getString(R.string.sp_mar_sms_response_recived), default_set);
		// The stored set holds user ids as strings; when this user's id is present, the phablet
		// send screen immediately replaces this fragment in the container.
		if ((mar_sms_response_recived_sp != null) && mar_sms_response_recived_sp.contains(String.valueOf(user_id)))  {
			// App vorbereiten
			onSendAccessPermissionsDataToPhablet();
		}
	}

	/**
	 * Unregisters from service state changes first. If a card init is still waiting for the
	 * service connection, the pending state is kept so that onResume can continue it; otherwise
	 * any running init is abandoned.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		ServiceConnector.remove_service_state_listener(this);
		// Returning early keeps mifare_to_init and the waiting flag alive across the pause.
		if (wait_on_service_connection && (mifare_to_init != null))
			return;
		// A progress dialog that is still showing means the run is abandoned. It is dismissed and
		// the user is told which card's init was cancelled, with a generic message when no card is
		// pending.
		if ((init_mifare_dialog != null) && !init_mifare_dialog.isHidden()) {
			init_mifare_dialog.dismiss();
			init_mifare_dialog = null;
			(new AlertDialog.Builder(requireActivity())).setMessage((mifare_to_init != null) ? String.format(getString(R.string.init_canceled_message),
					mifare_to_init.get_name()) : getString(R.string.init_canceled_message2)).setTitle(R.string.init_title).setIconAttribute(
					android.R.attr.alertDialogIcon).setPositiveButton(R.string.ok_button_text, null).create().show();
		}
		// Clearing both values prevents onResume from restarting the abandoned flow.
		wait_on_service_connection = false;
		mifare_to_init = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Continues a card init that was waiting for the service when the fragment paused: start
		// the service if it is not running, bind if it is running but not connected, or initialize
		// at once if it is already bound and connected.
		if (wait_on_service_connection && (mifare_to_init != null)) {
			boolean service_runs = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
			Log.d(TAG, "service already runs: " + service_already_runs);
			Log.d(TAG, "service is runing: " + service_runs);
			if (!service_runs) {
				// The listener is registered before the start is requested, so the CONNECTED
				// change reaches service_state_changed.
				ServiceConnector.add_service_state_listener(this);
				((ViewUserActivity) requireActivity()).start_service(false);
			} else {
				Log.d(TAG, "service is bound: " + ServiceConnector.isBound());
				if (ServiceConnector.isBound() && ServiceConnector.isConnected()) {
					// The flag is cleared before init_mifare so a later state change does not
					// start a second run.
					wait_on_service_connection = false;
					init_mifare();
				} else {
					ServiceConnector.add_service_state_listener(this);
					ServiceConnector.doBindService(requireContext());
				}
			}
		}
	}

	/**
	 * Two-step lookup: read the wp_id link for this user, then read that profile's name. If the
	 * link query returns no row, wp_id keeps its previous value (0 on the first load) and the
	 * label shows the not assigned text. If the name query returns no row, the label is left
	 * unchanged.
	 */
	private void updateWeekprofileView() {
		String[] projection = { "wp_id" };
		Uri uri = UriCon.getUsersWpUri(mandant_id, user_id);
		Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				wp_id = cursor.getLong(cursor.getColumnIndexOrThrow("wp_id"));
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		if (wp_id == 0) {
			wp_name.setText(R.string.not_assigned);
		} else {
			projection = new String[] { "name" };
			uri = UriCon.getWeekProfilesUri(mandant_id, wp_id);
			cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					wp_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * Same two-step pattern as updateWeekprofileView, using the user's days profile link and the
	 * days profile table.
	 */
	private void updateDaysProfileView() {
		String[] projection = { "dp_id" };
		Uri uri = UriCon.getUsersDpUri(mandant_id, user_id);
		Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dp_id = cursor.getLong(cursor.getColumnIndexOrThrow("dp_id"));
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		if (dp_id == 0) {
			dp_name.setText(R.string.not_assigned);
		} else {
			projection = new String[] { "name" };
			uri = UriCon.getDaysProfilesUri(mandant_id, dp_id);
			cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					dp_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * Reads the link from the notification URI but the name from the week profile table, so a
	 * notification profile id is a week profile id.
	 */
	private void updateNotificationWpView() {
		String[] projection = { "wp_id" };
		Uri uri = UriCon.getUsersNotificationWpUri(mandant_id, user_id);
		Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				notification_wp_id = cursor.getLong(cursor.getColumnIndexOrThrow("wp_id"));
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		if (notification_wp_id == 0) {
			notification_wp_name.setText(R.string.not_assigned);
		} else {
			projection = new String[] { "name" };
			uri = UriCon.getWeekProfilesUri(mandant_id, notification_wp_id);
			cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					notification_wp_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * Collects the permitted lock ids, then walks the mandant's locks sorted by name and joins the
	 * names of those whose _id is permitted. The label therefore lists names alphabetically
	 * regardless of the order of the permission rows, and shows the not assigned text when the
	 * user has no permissions.
	 */
	private void updateLocksView() {
		Log.d(TAG, "UpdateLocksView()");
		String[] projection = { "lock_id" };
		Uri uri = UriCon.getUserLocksPermissionsUri(mandant_id, user_id);
		Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
		locks_ids.clear();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					locks_ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("lock_id")));
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		if (locks_ids.isEmpty()) {
			locks.setText(R.string.not_assigned);
		} else {
			projection = new String[] { "_id", "name" };
			uri = UriCon.getLocksUri(mandant_id, 0);
			cursor = requireActivity().getContentResolver().query(uri, projection, null, null, "name");
			StringBuilder sb = new StringBuilder();
			// first stays false until the first name is appended, and from then on each name is
			// preceded by a comma. Example: permitted ids {7, 3} with locks A(3), B(5), C(7) gives
			// "A", skips B, then appends ", C" for "A, C".
			boolean first = false;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						if (locks_ids.contains(_id)) {
							if (first)
								sb.append(", ");
							else
								first = true;
							sb.append(cursor.getString(cursor.getColumnIndexOrThrow("name")));
						}
					} while (cursor.moveToNext());
				}
			}
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
			locks.setText(sb.toString());
		}
	}

	/**
	 * Reads the whole user row and refreshes the name, the three option labels and the medium
	 * label. It is called again after a medium is inserted or deleted, so medium_id and
	 * medium_type follow the provider.
	 */
	private void updateMediumView() {
		String[] projection = { "_id", "name", "forename", "notification_flags",
				"permanent_flags", "alarm_flags", "medium_type", "medium_id" };
		Uri uri = UriCon.getUsersUri(mandant_id, user_id);
		Cursor cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				forename = cursor.getString(cursor.getColumnIndexOrThrow("forename"));
				user_name.setText(String.format("%s %s", name, forename));
				// Each flag column is cast to byte, so only the low eight bits of the stored int
				// are kept.
				notification_actions = new NotificationActions((byte) cursor.getInt(cursor.getColumnIndexOrThrow("notification_flags")));
				notification_actions_tv.setText(notification_actions.toString(getContext()));
				permanent_options = new PermanentOptions((byte) cursor.getInt(cursor.getColumnIndexOrThrow("permanent_flags")));
				permanent_options_tv.setText(permanent_options.toString(getContext()));
				// The silent alarm switch comes from a string resource parsed as a boolean; any
				// text other than "true", ignoring case, yields false.
				boolean use_silent_alarm = Boolean
						.parseBoolean(requireContext().getString(R.string.use_silent_alarm_option));
				alarm_options = new AlarmOptions((byte) cursor.getInt(cursor.getColumnIndexOrThrow("alarm_flags")), use_silent_alarm);
				alarm_options_tv.setText(alarm_options.toString(getContext()));
				medium_id = cursor.getLong(cursor.getColumnIndexOrThrow("medium_id"));
				Log.d(TAG, " +++++++++++++++ medium_id = " + medium_id + " medium_type = " + medium_type + " ++++++++++++++++++++");
				medium_type = cursor.getInt(cursor.getColumnIndexOrThrow("medium_type"));
				// Wenn das Medium ein Phablet ist und ein QR-CD Phablet-Eintrag existiert,
				// wird der Medium-Type auf QR-CD Phablet umgesetzt
				if (medium_type == 3) {
					projection = new String[] { "_id" };
					uri = UriCon.getQrCdPhabletsUri(mandant_id, medium_id);
					Cursor cursor1 = requireActivity().getContentResolver().query(uri, projection, null, null, null);
					if (cursor1 != null) {
						if (cursor1.moveToFirst()) {
							// The change applies only to medium_type in memory, so onEditKey and
							// onDeleteKey treat this medium as type 6.
							medium_type = 6;
						}
					}
					if (cursor1 != null && !cursor1.isClosed())
						cursor1.close();
				}

				// The medium label is set only when the user row exists; otherwise it keeps its
				// layout text.
				medium.setText(KeyType.to_String(getContext(), medium_type));
			}
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	/**
	 * Dispatches on the clicked view and opens the matching dialog, with this fragment as its
	 * callback.
	 */
	@Override
	public void onClick(View view) {
		FragmentManager fm;
		// getParentFragmentManager throws when the fragment is not attached to a manager; the
		// click is then logged and ignored.
		try {
			fm = getParentFragmentManager();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.d(TAG, sw.toString());
			return;
		}
		if (user_name.equals(view)) {
			// The name and forename are passed both as current and as old values, so the dialog
			// can tell whether they were changed.
			DialogFragment new_user_fragment = EditUserNameDialog.newInstance(user_id, name, name, forename, forename, this);
			new_user_fragment.show(fm, "edit_user");
		} else if (wp_panel.equals(view)) {
			DialogFragment edit_wp_fragment = EditWpDialog.newInstance(mandant_id, user_id, wp_id, this);
			edit_wp_fragment.show(fm, "edit_users_wp");
		} else if (dp_panel.equals(view)) {
			DialogFragment edit_dp_fragment = EditDpDialog.newInstance(mandant_id, user_id, dp_id, this);
			edit_dp_fragment.show(fm, "edit_users_dp");
		} else if (notification_wp_panel.equals(view)) {
			DialogFragment edit_notification_wp_fragment = EditNotificationWpDialog.newInstance(mandant_id, user_id, notification_wp_id, this);
			edit_notification_wp_fragment.show(fm, "edit_users_notification_wp");
		} else if (notification_actions_panel.equals(view)) {
			DialogFragment edit_notification_actions_fragment = EditNotificationOptionsDialog.newInstance(mandant_id, user_id, notification_actions, this);
			edit_notification_actions_fragment.show(fm, "edit_users_notification_actions");
		} else if (permanent_options_panel.equals(view)) {
			DialogFragment edit_permanent_options_fragment = EditPermanentOptionsDialog.newInstance(mandant_id, user_id, permanent_options, this);
			edit_permanent_options_fragment.show(fm, "edit_users_permanent_options");
		} else if (alarm_options_panel.equals(view)) {
			DialogFragment edit_alarm_options_fragment = EditAlarmOptionsDialog.newInstance(mandant_id, user_id, alarm_options, this);
			edit_alarm_options_fragment.show(fm, "edit_users_alarm_options");
		} else if (permissions_panel.equals(view)) {
			DialogFragment edit_permissions_fragment = EditPermissionsDialog.newInstance(mandant_id, user_id, this);
			edit_permissions_fragment.show(fm, "edit_users_permissions");
		} else if (medium_panel.equals(view)) {
			// medium_id 0 means the user has no medium, so the key type dialog opens in new mode;
			// otherwise an operation dialog for the current medium_type opens.
			if (medium_id == 0) {// Neu
				DialogFragment select_key_type_fragment = SelectKeyTypeDialog.newInstance(true, this);
				select_key_type_fragment.show(fm, "select_key_type");
			} else {
				DialogFragment select_medium_operation_fragment = SelectKeyOperationDialog
						.newInstance(this, medium_type);
				select_medium_operation_fragment.show(fm, "select_key_operation");
			}
		}
	}

	@Override
	public void name_edit_end(String name, String forename) {
		// Requires this.name and this.forename to be non-null, which holds once updateMediumView
		// has read the user row. Unchanged input returns without touching the label.
		if (this.name.equals(name) && this.forename.equals(forename))
			return;
		this.name = name;
		this.forename = forename;
		user_name.setText(String.format("%s %s", name, forename));
	}

	/**
	 * The runtime class of the dialog decides which profile slot gets the new id and label; any
	 * other EditProfileDialog subclass is ignored.
	 */
	@Override
	public void profile_edit_end(EditProfileDialog dialog, long profile_id, CharSequence profile_name) {
		if (dialog instanceof EditWpDialog) {
			wp_id = profile_id;
			wp_name.setText(profile_name);
		} else if (dialog instanceof EditDpDialog) {
			dp_id = profile_id;
			dp_name.setText(profile_name);
		} else if (dialog instanceof EditNotificationWpDialog) {
			notification_wp_id = profile_id;
			notification_wp_name.setText(profile_name);
		}
	}

	/**
	 * Updates the existing flag object in place and re-renders its label; the object is chosen by
	 * the dialog's runtime class.
	 */
	@Override
	public void options_edit_end(EditMultipleChoiceDialog dialog, byte options) {
		if (dialog instanceof EditNotificationOptionsDialog) {
			notification_actions.setData(options);
			notification_actions_tv.setText(notification_actions.toString(getContext()));
		} else if (dialog instanceof EditPermanentOptionsDialog) {
			permanent_options.setData(options);
			permanent_options_tv.setText(permanent_options.toString(getContext()));
		} else if (dialog instanceof EditAlarmOptionsDialog) {
			alarm_options.setData(options);
			alarm_options_tv.setText(alarm_options.toString(getContext()));
		}
	}

	/**
	 * The dialog returns no data, so the lock list is reloaded from the provider.
	 */
	@Override
	public void permissions_edit_end() {
		updateLocksView();
	}

	/**
	 * Opens the editor for the chosen medium type. Code and Mifare use dialogs filled from the
	 * user's current provider row; smartcode and both phablet kinds replace this fragment in the
	 * activity container and are added to the back stack. Here is_new is the parameter, not the
	 * field.
	 */
	@Override
	public void onKeyTypeSelectionEnd(int type, boolean is_new) {
		if (type == 4) { // Code
			EditCodeDialog edit_code_fragment;
			if (is_new) {
				edit_code_fragment = EditCodeDialog.newInstance(0, null, null, this);
			} else {
				String code = null;
				String[] projection = { "code" };
				Uri uri = UriCon.getUsersCodeUri(mandant_id, user_id);
				Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
					}
					if (!cursor.isClosed())
						cursor.close();
				}
				// When the user has no code row, the dialog gets id 0 and null texts, the same
				// values used for a new code.
				edit_code_fragment = EditCodeDialog.newInstance((code != null) ? medium_id : 0, code, code, this);
			}
			try {
				edit_code_fragment.show(getParentFragmentManager(), "edit_users_code");
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		} else if (type == 5) { // Smartcode
			Fragment fragment;
			if (is_new) {
				fragment = EditSmartcodeDialogFragment
						.newInstance(getString(R.string.new_title), mandant_id, user_id);
			} else {
				fragment = EditSmartcodeDialogFragment
						.newInstance(getString(R.string.edit_title), mandant_id, user_id);
			}
			// The smartcode editor is shown only when the container exists in the current layout;
			// otherwise this selection does nothing.
			if (requireActivity().findViewById(R.id.act_view_user_fragment_container) != null) {
				requireActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.act_view_user_fragment_container, fragment, EditSmartcodeDialogFragment.class.getName())
						.addToBackStack(null).commit();
			}
		} else if (type == 2) { // Mifare
			EditMifareDialog edit_mifare_fragment;
			if (is_new) {
				edit_mifare_fragment = EditMifareDialog.newInstance(0, null, null, this);
			} else {
				String name = null;
				String[] projection = { "name" };
				Uri uri = UriCon.getUsersMifareUri(mandant_id, user_id);
				Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					}
					if (!cursor.isClosed())
						cursor.close();
				}
				// As with codes, a missing card row yields id 0 so the dialog is opened like a new
				// card.
				edit_mifare_fragment = EditMifareDialog.newInstance((name != null) ? medium_id : 0, name,
						name, this);
			}
			try {
				edit_mifare_fragment.show(getParentFragmentManager(), "edit_users_mifare");
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		} else if (type == 3) { // Phablet
			Fragment fragment;
			if (is_new) {
				fragment = EditPhabletFragment.newInstance(getString(R.string.new_title),
						mandant_id, user_id, true);
			} else {
				Log.d(TAG, "Phablet: id=" + medium_id);
				fragment = EditPhabletFragment.newInstance(getString(R.string.edit_title),
						mandant_id, user_id, false);
			}
			requireActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.act_view_user_fragment_container, fragment, EditPhabletFragment.class.getName())
					.addToBackStack(null).commit();
		} else if (type == 6) { // QR-CD Phablet
			Fragment fragment;
			if (is_new) {
				fragment = EditQrCodePhabletFragment
						.newInstance(getString(R.string.new_title), mandant_id, user_id, true);
			} else {
				Log.d(TAG, "QR Code Phablet: id=" + medium_id);
				fragment = EditQrCodePhabletFragment
						.newInstance(getString(R.string.edit_title), mandant_id, user_id, false);
			}
			requireActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.act_view_user_fragment_container, fragment, EditQrCodePhabletFragment.class.getName())
					.addToBackStack(null).commit();
		} else {
			Log.w(TAG, "onKeyTypeSelectionEnd() unsupported key type, type=" + type);
		}
	}

	@Override
	public void onDialogNewCodeOkClick(String code) {
		Log.d(TAG, "onDialogNewCodeOkClick(String code) code=" + code);
		if (!code_ok(0, code, null))
			return;
		insert_code(code);
	}

	@Override
	public void onDialogEditCodeOkClick(long code_id, String code, String old_code) {
		Log.d(TAG, "onDialogEditCodeOkClick(long code_id, String old_code, String code) code_id=" + code_id
				+ " old_code=" + old_code + " code=" + code);
		if (!code_ok(code_id, code, old_code))
			return;
		int itemsDeleted = requireContext().getContentResolver().delete(UriCon.getUsersCodeUri(mandant_id, user_id), null, null);
		Log.d(TAG, "onDialogEditCodeOkClick() code \"" + old_code + "\" code_id=" + code_id
				+ " is deleted. Deleted entrys: " + itemsDeleted);
		insert_code(code);
	}

	/**
	 * Removes the current medium, draws a new random medium id for the mandant, writes the code
	 * row, then reloads the user row so medium_type and the label reflect the code.
	 */
	private void insert_code(String code) {
		// Clears whatever medium type the user has now, so a code replaces a card or phablet as
		// well as an older code.
		onDeleteKey();
		int medium_id = Medium.get_new_code_random_id(mandant_id, requireContext(), TAG);
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("medium_id", medium_id);
		values.put("user_id", user_id);
		Uri uri = requireContext().getContentResolver().insert(UriCon.getUsersCodeUri(mandant_id, user_id), values);
		Log.d(TAG, "Uri=" + ((uri == null) ? "null" : uri.toString()));
		updateMediumView();
	}

	/**
	 * Validates a code in stages: a length of 4 to 10, no code of another user that equals or
	 * starts with it, no code of another user equal to one of its shorter prefixes, and a check of
	 * past transfers. Each failing stage shows a dialog and returns false; a null cursor logs and
	 * returns false.
	 */
	private boolean code_ok(long code_id, String code, @SuppressWarnings("SameParameterValue") String old_code) {
		// Example: "123" fails here and the message shows the minimum 4; an 11-character code
		// passes this check but fails the next one.
		if ((code == null) || code.isEmpty() || (code.length() < 4)) {
			onWrongCodeInput(String.format(getText(R.string.code_is_to_short_message).toString(), 4), code_id, code, old_code);
			return false;
		}
		if (code.length() > 10) {
			onWrongCodeInput(String.format(getText(R.string.code_is_to_long_message).toString(), 10), code_id, code, old_code);
			return false;
		}

		String[] projection = { "_id", "user_id" };
		Uri uri = UriCon.getCodesUri(mandant_id);
		// LIKE with code + "%" matches equal codes and longer codes beginning with it, so entering
		// 1234 also hits a stored 12345.
		Cursor cursor = requireContext().getContentResolver()
				.query(uri, projection, "code LIKE ? ",
						new String[] { code + "%" }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do { // Fehlermeldung ausgeben wenn ein gleicher oder ein ähnlicher Code existiert.
					long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
					// Rows with this code id or belonging to this user are skipped, so re-saving
					// or lengthening the user's own code does not conflict.
					if ((_id != code_id) && (user_id != this.user_id)) {
						onWrongCodeInput(getString(R.string.same_or_similar_code_already_exists_message), code_id, code, old_code);
						if (!cursor.isClosed())
							cursor.close();
						return false;
					}
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
			//Wenn der Code länger ist als die Mindestlänge wird überprüft, ob ein kürzerer Code existiert
			if (code.length() > 4) {
				String tmp_code;
				// For code 123456 the loop runs with i = 0 and 1, testing the prefixes 1234 and
				// 12345 without a wildcard; the full code was already covered by the first query.
				for (int i = 0; i < (code.length() - 4); i++) {
					tmp_code = code.substring(0, i + 4);
					cursor = requireActivity().getContentResolver().query(uri, projection, "code LIKE ? ", new String[] { tmp_code },
							null);
					if (cursor == null) {
						Log.e(TAG, "cursor is null.");
						return false;
					} else if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
							long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
							if ((_id != code_id) && (user_id != this.user_id)) {
								onWrongCodeInput(getString(R.string.shorter_code_already_exists_message), code_id, code, old_code);
								if (!cursor.isClosed())
									cursor.close();
								return false;
							}
						} while (cursor.moveToNext());
					}
					if (!cursor.isClosed())
						cursor.close();
				}
			}
			// Wenn kein gleicher oder ähnlicher Code auf diesem Gerät hinterlegt ist, nachschauen ob dieser Code
			// vielleicht mal zugeordnet war.
			projection = new String[] { "_id" };
			// Searches past transfer codes that equal or start with the code. For each match it
			// walks that code's transfers, reads the received info row ordered by ar_transfer_id
			// descending with limit 1, and keeps the transfer code id with the latest received
			// date.
			uri = UriCon.getArTransfersCodesUri(mandant_id, 0);
			cursor = requireContext().getContentResolver().query(uri, projection,
					"code LIKE ?", new String[] { code + "%" }, null);
			if (cursor != null) {
				String[] projection_segments;
				String[] projection_transfer_info;
				Uri uri_temp;
				if (cursor.getCount() > 0) {
					// Es gibt mindestens 1 Eintrag
					cursor.moveToFirst();
					projection_segments = new String[] { "_id" };
					projection_transfer_info = new String[] { "received_on_ts" };
					long last_transfer_code_id = 0, temp_transfer_code_id;
					Date last_date = null, temp_date;
					String last_user_name;
					SimpleDateFormat sdf = new SimpleDateFormat(requireContext().getString(R.string.pattern_data_time_sec), Locale.getDefault());
					do {
						temp_transfer_code_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						uri_temp = UriCon.getArTransfersCodesTransferUri(mandant_id, temp_transfer_code_id);
						Cursor cursor_transfer = requireContext().getContentResolver().query(uri_temp, projection_segments, null, null, null);
						if (cursor_transfer != null) {
							if (cursor_transfer.moveToFirst()) {
								do {
									long transfer_id = cursor_transfer.getLong(cursor_transfer.getColumnIndexOrThrow("_id"));
									uri_temp = UriCon.getArTransfersCodesRecivedInfoUri(mandant_id, transfer_id);
									Cursor cursor_transfer_code_info = requireContext().getContentResolver()
											.query(uri_temp, projection_transfer_info, null, null,
													"ar_transfer_id DESC Limit 1");
									if ((cursor_transfer_code_info != null) && cursor_transfer_code_info.moveToFirst()) {
										// The first match is taken even if its date is null. Later
										// matches replace it when they carry a date and the
										// current best has none, or when their date is later than
										// the best.
										if (last_transfer_code_id == 0) {//erstes ergebnis
											if (!cursor_transfer_code_info.isNull(cursor_transfer_code_info
													.getColumnIndexOrThrow("received_on_ts"))) {
												long ts = cursor_transfer_code_info.getLong(cursor_transfer_code_info
														.getColumnIndexOrThrow("received_on_ts"));
												// A timestamp of 0 or less counts as no date.
												last_date = (ts > 0) ? ByteUtils.utc_ms_to_local_date(ts) : null;
											} else
												last_date = null;
											last_transfer_code_id = temp_transfer_code_id;
										} else {
											if (!cursor_transfer_code_info.isNull(cursor_transfer_code_info
													.getColumnIndexOrThrow("received_on_ts"))) {
												long ts = cursor_transfer_code_info.getLong(cursor_transfer_code_info
														.getColumnIndexOrThrow("received_on_ts"));
												temp_date = (ts > 0) ? ByteUtils.utc_ms_to_local_date(ts) : null;
											} else
												temp_date = null;
											if (last_date == null) {
												if (temp_date != null) {
													last_date = temp_date;
													last_transfer_code_id = temp_transfer_code_id;
												}
											} else if ((temp_date != null) && (last_date.compareTo(temp_date) < 0)) {
												last_date = temp_date;
												last_transfer_code_id = temp_transfer_code_id;
											}
										}
										if (!cursor_transfer_code_info.isClosed())
											cursor_transfer_code_info.close();
									}
								} while (cursor_transfer.moveToNext());
							}
							if (!cursor_transfer.isClosed())
								cursor_transfer.close();
						}
					} while (cursor.moveToNext());
					if (!cursor.isClosed())
						cursor.close();
					// Only a dated history match leads to the question dialog. If the previous
					// user's row cannot be read, the code is accepted.
					if ((last_transfer_code_id > 0) && (last_date != null)) {
						projection = new String[] { "name", "forename" };
						uri = UriCon.getArTransfersCodesUserUri(mandant_id, last_transfer_code_id);
						cursor = requireContext().getContentResolver().query(uri, projection, null, null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								last_user_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
								last_user_name += ", " + cursor.getString(cursor.getColumnIndexOrThrow("forename"));
								String error_message = String.format(getString(R.string.same_or_longer_code_already_used_in_past), code, last_user_name,
										sdf.format(last_date));
								if (!cursor.isClosed())
									cursor.close();
								// Fehlermeldung ausgeben, dass ein älterer gleicher oder ähnlicher Code existiert.
								onOldCodeInput(error_message, code_id, code, old_code);
								// The code is rejected for now; insert_code runs later if the user
								// answers yes in the question dialog.
								return false;
							}
							if (!cursor.isClosed())
								cursor.close();
						}
					}
				}
				if (!cursor.isClosed())
					cursor.close();
				// Reaching this point means no stage objected to the code.
				return true;
			} else {
				Log.e(TAG, "cursor is null.");
				return false;
			}
		} else {
			Log.e(TAG, "cursor is null.");
		}
		return false;
	}

	/**
	 * OK reopens the code editor with the rejected input so it can be corrected; a code_id above 0
	 * selects the edit tag, otherwise the new tag is used.
	 */
	private void onWrongCodeInput(String error_message, long code_id, String code, String old_code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setMessage(error_message).setTitle(R.string.wrong_input_title);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
			EditCodeDialog fragment = EditCodeDialog.newInstance(code_id, code, old_code, ViewUserFragment.this);
			try {
				if (code_id > 0) {
					fragment.show(getParentFragmentManager(), "edit_user_code");
				} else {
					fragment.show(getParentFragmentManager(), "new_user_code");
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		});
		builder.create().show();
	}

	/**
	 * Yes inserts the code despite its history and does not run code_ok again. No reopens the
	 * editor with the entered text, using the same tag choice as onWrongCodeInput.
	 */
	private void onOldCodeInput(String error_message, long code_id, String code, String old_code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setMessage(error_message).setTitle(R.string.info_title);
		builder.setIconAttribute(android.R.attr.dialogIcon);
		builder.setPositiveButton(R.string.yes_button_text, (dialog, id) -> insert_code(code));
		builder.setNegativeButton(R.string.no_button_text, (dialogInterface, i) -> {
			EditCodeDialog fragment = EditCodeDialog.newInstance(code_id, code, old_code, ViewUserFragment.this);
			try {
				if (code_id > 0) {
					fragment.show(getParentFragmentManager(), "edit_user_code");
				} else {
					fragment.show(getParentFragmentManager(), "new_user_code");
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		});
		builder.create().show();
	}

	@Override
	public void onDialogNewUserOkClick(String user_name, String user_forename) {
		// Both name callbacks forward to the delegate built in onViewCreated, so they rely on that
		// method having run.
		eund_listener.onDialogNewUserOkClick(user_name, user_forename);
	}

	@Override
	public void onDialogEditUserNameOkClick(long user_id, String old_user_name, String old_user_forename, String user_name,
											String user_forename) {
		eund_listener.onDialogEditUserNameOkClick(user_id, old_user_name, old_user_forename, user_name, user_forename);
	}

	/**
	 * Types 2 to 6 reopen their editor in edit mode through onKeyTypeSelectionEnd; type 1 and
	 * unknown types are only logged.
	 */
	@Override
	public void onEditKey() {
		switch (medium_type) {
			case 1: // no medium
				Log.w(TAG, "Try to edit medium by no medium assigned !");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				onKeyTypeSelectionEnd(medium_type, false);
				break;
			default:
				Log.w(TAG, "Try to edit unknown medium type !");
				break;
		}
	}

	/**
	 * Reuses the key type selection in new mode. For codes and cards the old medium is removed
	 * when the new one is stored, because insert_code and a successful card init both call
	 * onDeleteKey.
	 */
	@Override
	public void onReplaceKey() {
		SelectKeyTypeDialog select_key_type_fragment = SelectKeyTypeDialog.newInstance(true, this);
		try {
			select_key_type_fragment.show(getParentFragmentManager(), "select_key_type");
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.d(TAG, sw.toString());
		}
	}

	/**
	 * Deletes the user's link row for the current medium_type, then reloads the user row so
	 * medium_type, medium_id and the label follow the provider. Types 3 and 6 use the same phablet
	 * URI because type 6 is a phablet changed in updateMediumView; for type 1 or an unknown type
	 * nothing is deleted, but the view is still refreshed.
	 */
	@Override
	public void onDeleteKey() {
		int count = 0;
		switch (medium_type) {
			case 1: // no medium
				Log.w(TAG, "Try to delete medium by no medium assigned !");
				break;
			case 2: // Mifare
				count = requireContext().getContentResolver()
						.delete(UriCon.getUsersMifareUri(mandant_id, user_id), null, null);
				break;
			case 3: // Phablet
				count = requireContext().getContentResolver()
						.delete(UriCon.getUsersPhabletUri(mandant_id, user_id), null, null);
				break;
			case 6: // QR-CD Phablet
				count = requireActivity().getContentResolver().delete(UriCon.getUsersPhabletUri(mandant_id, user_id), null, null);
				break;
			case 4: // Code
				count = requireContext().getContentResolver()
						.delete(UriCon.getUsersCodeUri(mandant_id, user_id), null, null);
				break;
			case 5: // Smartcode
				count = requireContext().getContentResolver()
						.delete(UriCon.getUsersSmartcodeUri(mandant_id, user_id), null, null);
				break;
			default:
				Log.w(TAG, "Try to delete unknown medium type !");
				break;
		}
		updateMediumView();
		Log.d(TAG, "deleted items=" + count);
	}

	/**
	 * Opens the phablet editor in edit mode with the send title whatever the current medium type
	 * is; onViewCreated also calls it when this user's id is in the stored set.
	 */
	@Override
	public void onSendAccessPermissionsDataToPhablet() {
		EditPhabletFragment fragment = EditPhabletFragment.newInstance(
				getString(R.string.send_title), mandant_id, user_id, false);
		requireActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.act_view_user_fragment_container, fragment, EditPhabletFragment.class.getName())
				.addToBackStack(null).commit();
	}

	/**
	 * Once the name is valid, a random medium id is drawn and the card is stored in
	 * mifare_to_init. The service is then started, bound, or used directly, and init_mifare runs
	 * as soon as a connection exists.
	 */
	@Override
	public void onDialogNewMifareOkClick(String name) {
		Log.d(TAG, "onDialogNewMifareOkClick(String name) name=" + name);
		if (!mifare_name_ok(0, name, null))
			return;
		int medium_id = Medium.get_new_mifare_random_id(mandant_id, requireContext(), TAG);
		mifare_to_init = new MifareInfo(0, medium_id, null, name, user_id);
		// Remembered so that onDialogDismiss leaves running a service that was already running
		// before this flow.
		service_already_runs = ServiceConnector.isServiceRunning(requireContext(), SLService.class);
		if (!service_already_runs) {
			// The flag and listener are set before start_service, so service_state_changed acts on
			// the connection; onResume repeats the start if the fragment pauses first.
			wait_on_service_connection = true;
			ServiceConnector.add_service_state_listener(this);
			((ViewUserActivity) requireActivity()).start_service(false);
		} else {
			if (ServiceConnector.isBound() && ServiceConnector.isConnected()) {
				init_mifare(); // Service is already started and bound
			} else {
				wait_on_service_connection = true;
				ServiceConnector.add_service_state_listener(this);
				ServiceConnector.doBindService(requireContext()); // Service is already started but not bound
			}
		}
	}

	/**
	 * Registers this fragment for replies 10, 31 and 32 and sends request 30 with mifare_to_init.
	 * If the send fails, it drops the handler and asks the user to repeat after a restart;
	 * otherwise it shows the progress dialog that handle_message later advances and closes.
	 */
	private void init_mifare() {
		Log.d(TAG, "init_mifare()");
		ArrayList<Integer> messages = new ArrayList<>();
		messages.add(10);
		messages.add(31);
		messages.add(32);
		// The handler is registered before sending, so a reply that arrives quickly is still
		// delivered here.
		ServiceConnector.add_or_modify_message_handler(this, messages);
		int result = ServiceConnector.send_message(30, mifare_to_init);
		// Mögliche Fehler beim Start
		if ((result == ServiceConnector.MESSANGER_IS_NULL)
				|| (result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED))
		{
			ServiceConnector.remove_handler(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
			builder.setMessage(R.string.repeat_after_restart_bt_communicator_text).setTitle(R.string.error_title);
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
			builder.setPositiveButton(R.string.ok_button_text, null);
			builder.create().show();
		} else {
			init_mifare_dialog = MultistepProgressDialog.newInstance(getString(R.string.init_title),
					String.format(getString(R.string.init_mifare_dialog_text), mifare_to_init.get_name()),
					getString(R.string.turn_the_knob_text), getString(R.string.hold_it_in_front_of_the_knob_text), 1, this);
			try {
				init_mifare_dialog.show(getParentFragmentManager(), "init_mifare_dialog");
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		}
	}

	@Override
	public void onDialogEditMifareOkClick(long mifare_id, String new_name, String old_name) {
		new_name = new_name.trim();
		if (old_name.equals(new_name))
			return;
		if (!mifare_name_ok(mifare_id, new_name, old_name))
			return;
		Uri uri = UriCon.getUsersMifareUri(mandant_id, user_id);
		ContentValues values = new ContentValues();
		values.put("name", new_name);
		int count = requireContext().getContentResolver().update(uri, values, null, null);
		Log.d(getTag(), "ViewUserFragment.onDialogEditMifareOkClick() Uri=" + uri + " updated rows=" + count);
	}

	/**
	 * Accepts names of 1 to 60 characters and rejects a name already used by another user's card,
	 * showing that owner's name in the error. Only the first matching row is checked. A null
	 * cursor or a missing owner row returns false without a dialog.
	 */
	private boolean mifare_name_ok(long mifare_id, String mifare_name, @SuppressWarnings("SameParameterValue") String old_name) {
		if ((mifare_name == null) || mifare_name.isEmpty()) {
			onWrongMifareNameInput(getString(R.string.name_is_empty_message), mifare_id, mifare_name, old_name);
			return false;
		}
		if (mifare_name.length() > 60) {
			onWrongMifareNameInput(String.format(getText(R.string.name_is_to_long_message).toString(), 60),
					mifare_id, mifare_name, old_name);
			return false;
		}
		String[] projection = { "_id", "user_id" };
		Uri uri = UriCon.getMifaresUri(mandant_id);
		Cursor cursor = requireContext().getContentResolver()
				.query(uri, projection, "name=?", new String[] { mifare_name },
						null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
				if (!cursor.isClosed())
					cursor.close();
				// A match with the same card id or belonging to this user is not a conflict, so a
				// user can keep their own card's name.
				if ((_id != mifare_id) && (user_id != this.user_id)) {
					projection = new String[] { "forename", "name" };
					uri = UriCon.getUsersUri(mandant_id, user_id);
					cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String forename = cursor.getString(cursor.getColumnIndexOrThrow("forename"));
							String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
							onWrongMifareNameInput(String.format(getText(R.string.mifare_card_with_same_name_already_exists_message).toString(),
									forename, name), mifare_id, mifare_name, old_name);
						} else { //Fehler
							Log.e(TAG, "cursor.getCount() must be 1, is 0.");
							if (!cursor.isClosed())
								cursor.close();
							return false;
						}
					} else { //Fehler
						Log.e(TAG, "cursor is null.");
						return false;
					}
					if (!cursor.isClosed())
						cursor.close();
					return false;
				}
			} else if (!cursor.isClosed())
				cursor.close();
			return true;
		} else { //Fehler
			Log.e(TAG, "cursor is null.");
			return false;
		}
	}

	/**
	 * OK reopens the Mifare editor with the rejected name; a mifare_id above 0 selects the edit
	 * tag, otherwise the new tag is used.
	 */
	private void onWrongMifareNameInput(String error_message, long mifare_id, String mifare_name,
										@SuppressWarnings("SameParameterValue") String old_name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setMessage(error_message).setTitle(R.string.wrong_input_title);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
			EditMifareDialog fragment = EditMifareDialog.newInstance(mifare_id, mifare_name, old_name, ViewUserFragment.this);
			try {
				if (mifare_id > 0) {
					fragment.show(getParentFragmentManager(), "edit_user_mifare");
				} else {
					fragment.show(getParentFragmentManager(), "new_user_mifare");
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.d(TAG, sw.toString());
			}
		});
		builder.create().show();
	}

	/**
	 * Runs when the progress dialog reports a dismissal: it sends message 60 to the service,
	 * unregisters the handler, drops the dialog reference, and stops the service when
	 * service_already_runs is false.
	 */
	@Override
	public void onDialogDismiss() {
		Log.d(TAG, "onDialogDismiss()");
		//Service über das abbrechen informieren bevor der Handler entfernt wird
		int result = ServiceConnector.send_message(60);
		if (result == ServiceConnector.MESSANGER_IS_NULL)
			Log.d(TAG, "Warning: MESSANGER_IS_NULL");
		else if (result == ServiceConnector.REMOTE_EXCEPTION_SERVICE_IS_CRASHED)
			Log.d(TAG, "Warning: REMOTE_EXCEPTION_SERVICE_IS_CRASHED");
		ServiceConnector.remove_handler(this);
		init_mifare_dialog = null;
		if (!service_already_runs)
			((ViewUserActivity) requireActivity()).stop_service();
	}

	/**
	 * Ignored unless a card init is waiting. On CONNECTED the listener is removed and the flag
	 * cleared before init_mifare, so a repeated state change returns early instead of starting a
	 * second run.
	 */
	@Override
	public void service_state_changed(int state) {
		Log.d(TAG, "service_state_changed() state = " + state);
		if (!wait_on_service_connection)
			return; //nothing to do for us
		if (state == CONNECTED) {
			ServiceConnector.remove_service_state_listener(this);
			wait_on_service_connection = false;
			init_mifare();
		}
	}

	/**
	 * Handles replies to request 30: 10 moves the progress dialog to step 2, 31 stores the
	 * initialized card, 32 reports a failure, and any other value drops the handler. Replies 31
	 * and 32 also close the dialog, and 31, 32 and unknown replies all clear mifare_to_init.
	 */
	@Override
	public void handle_message(Message msg) {
		Log.d(TAG, "Message: what = " + msg.what + " arg1 =" + msg.arg1 + " arg2 = " + msg.arg2 + " obj = " + msg.obj);
		if (msg.what == 10) {
			//Benutzer aufforden die Smartkarte an das Terminal zu halten und den Drehknopf zu indrücken
			init_mifare_dialog.set_current_step(2);
		} else if (msg.what == 31) { // init successful
			ServiceConnector.remove_handler(this);
			init_mifare_dialog.dismiss();
			init_mifare_dialog = null;
			Log.d(TAG, "mifare init successful.");
			// The user's current medium is removed first. If the card belonged to another user,
			// that user's card row is deleted too, so the card is not left linked to its previous
			// owner.
			onDeleteKey();
			I_MifareInfo mifare_info = (I_MifareInfo) msg.obj;
			if (mifare_info.get_user_id() != user_id) {
				int count = requireContext().getContentResolver()
						.delete(UriCon.getUsersMifareUri(mandant_id, mifare_info.get_user_id()), null, null);
				Log.d(TAG, "Mifare mit id=" + mifare_info.get_id() + " name=\"" + mifare_info.get_name()
						+ "\" dem Benutzer mit id=" + mifare_info.get_user_id() + " entzogen:" + count);
			}
			// The new row takes the random id, uid and name reported back by the service in
			// msg.obj.
			ContentValues values = new ContentValues();
			values.put("medium_id", mifare_info.get_random_id());
			values.put("uid", mifare_info.get_uid());
			values.put("name", mifare_info.get_name());
			values.put("user_id", user_id);
			Uri uri = requireContext().getContentResolver()
					.insert(UriCon.getUsersMifareUri(mandant_id, user_id), values);
			Log.d(TAG, "Uri=" + ((uri == null) ? "null" : uri.toString()));
			updateMediumView();
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
			// The success text reads the name from mifare_to_init, so that field must still be set
			// here; it is cleared right after the dialog is shown.
			builder.setMessage(String.format(getString(R.string.init_mifare_successful), mifare_to_init.get_name())).setTitle(R.string.init_title);
			builder.setPositiveButton(R.string.ok_button_text, null);
			builder.create().show();
			mifare_to_init = null;
		} else if (msg.what == 32) { // init failed
			ServiceConnector.remove_handler(this);
			init_mifare_dialog.dismiss();
			init_mifare_dialog = null;
			String error_msg;
			// arg1 selects the failure cause. For cause 2 with a nonzero arg2 and a byte[] obj,
			// arg2 is the card's random id and obj its uid; both are looked up to name the card
			// and its owner. Any missing piece falls back to the generic already initialised text.
			if (msg.arg1 == 2) {
				if ((msg.arg2 == 0) || !(msg.obj instanceof byte[])) {
					error_msg = getString(R.string.init_mifare_fail_cause_already_initialised_message);
				} else {
					int random_id = msg.arg2;
					// The uid bytes become hex text separated by spaces, which the query compares
					// with the stored uid column.
					String mifare_uid = ByteUtils.byteArrayToHexString((byte[]) msg.obj, " ", false);
					String[] projection = { "_id", "name", "user_id" };
					Uri uri = UriCon.getMifaresUri(mandant_id);
					Cursor cursor = requireContext().getContentResolver().query(uri, projection,
							"uid=? AND medium_id=?",
							new String[] { mifare_uid, String.valueOf(random_id) }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String mifare_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
							long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
							projection = new String[] { "name", "forename" };
							uri = UriCon.getUsersUri(mandant_id, user_id);
							Cursor cursor2 = requireContext().getContentResolver().query(uri, projection, null, null, null);
							if (cursor2 != null) {
								if (cursor2.moveToFirst()) {
									String user_name = cursor2.getString(cursor2.getColumnIndexOrThrow("name"));
									String user_forename = cursor2.getString(cursor2.getColumnIndexOrThrow("forename"));
									error_msg = String.format(
											getString(R.string.init_mifare_fail_cause_already_initialised_with_name_message),
											mifare_name, user_forename, user_name);
								} else {
									error_msg = getString(R.string.init_mifare_fail_cause_already_initialised_message);
								}
								if (!cursor2.isClosed())
									cursor2.close();
							} else {
								error_msg = getString(R.string.init_mifare_fail_cause_already_initialised_message);
							}
						} else {
							error_msg = getString(R.string.init_mifare_fail_cause_already_initialised_message);
						}
						if (!cursor.isClosed())
							cursor.close();
					} else {
						error_msg = getString(R.string.init_mifare_fail_cause_already_initialised_message);
					}
				}
				Log.d(TAG, "mifare init fail: mifare is already initialized.");
			} else if (msg.arg1 == 6) {
				// Cause 6 distinguishes three kinds of obj: null puts arg2 into the message as an
				// error code, an Exception puts its text in the message, and anything else gives
				// the data format text.
				if (msg.obj == null) {
					error_msg = String.format(getString(R.string.message_error_by_deserialize_job_response_error_code), msg.arg2);
				} else {
					if (msg.obj instanceof Exception) {
						error_msg = String.format(getString(R.string.message_error_by_deserialize_job_response_exception), msg.obj.toString());
					} else {
						error_msg = getString(R.string.message_error_by_deserialize_job_response_becose_of_data_format);
					}
				}
				Log.d(TAG, error_msg);
			} else if (msg.arg1 == 7) {
				error_msg = getString(R.string.message_error_by_deserialize_job_response_becose_of_data_empty);
				Log.d(TAG, error_msg);
			} else if (msg.arg1 == 8) {
				error_msg = String.format(getString(R.string.message_error_by_deserialize_job_response_becose_of_data_corrupt), msg.arg2);
				Log.d(TAG, error_msg);
			} else if (msg.arg1 == 9) {
				// Cause 9 expects obj to be an I_MifareInfo and names that card in the message.
				error_msg = String.format(getString(R.string.message_error_by_init_mifare_becose_of_same_uid), ((I_MifareInfo) msg.obj).get_name());
				Log.d(TAG, error_msg);
			} else if (msg.arg1 == 10) {
				String irsn_message;
				// Listed arg2 codes map to a specific explanation string. Any other code gives
				// empty explanatory text, while the raw code still appears through the second
				// format argument.
				switch (msg.arg2) {
				case -62:
					irsn_message = getString(R.string.timeout_by_read_mifare);
					break;
				case -303:
					irsn_message = getString(R.string.device_dont_support_this_function);
					break;
				case -8222:
					irsn_message = getString(R.string.mifare_need_license_text);
					break;
				case -12:
				case -10386:
					irsn_message = getString(R.string.no_free_app_id_available);
					break;
				case -10384:
					irsn_message = getString(R.string.authentification_failed_becose_of_master_key);
					break;
				case -10385:
					irsn_message = getString(R.string.authentification_failed_becose_of_application_key);
					break;
				case -10387:
					irsn_message = getString(R.string.mifare_is_already_initialised);
					break;
				case -10383:
					irsn_message = getString(R.string.transponder_removed_text);
					break;
				default:
					irsn_message = "";
					break;
				}
				error_msg = String.format(getString(R.string.message_error_by_deserialize_job_response_becose_of_sap_error), irsn_message, msg.arg2);
				Log.d(TAG, error_msg);
			} else if (msg.arg1 == 4) {
				error_msg = getString(R.string.device_is_not_initialized);
				Log.d(TAG, error_msg);
			} else {
				// Unknown causes fall back to a retry hint with the numeric cause appended for
				// diagnosis.
				error_msg = getString(R.string.repeat_after_error_text) + " (mifare init fail: cause = " + msg.arg1 + ")";
				Log.d(TAG, "mifare init fail: cause = " + msg.arg1);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
			builder.setMessage(error_msg).setTitle(R.string.error_title);
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
			builder.setPositiveButton(R.string.ok_button_text, null);
			builder.create().show();
			mifare_to_init = null;
		} else {
			ServiceConnector.remove_handler(this);
			Log.d(TAG, "WARNUNG: unknown MSG: " + msg.what);
			mifare_to_init = null;
		}
	}

	/**
	 * Clears the pending card and the waiting flag, so onResume does not try the init again after
	 * the service start was cancelled.
	 */
	@Override
	public void start_service_canceled() {
		wait_on_service_connection = false;
		mifare_to_init = null;
	}
}
