/*
 * Lets the user build a gesture code from five on-screen buttons and store it for one user through
 * the app's content provider. Each single tap, double tap or long press on a button appends a
 * two-character key code to the code string. It also adds a four-character segment to the edit
 * field, which set_spans draws as an image. onCreate loads the user's name, medium and any stored
 * code, and the OK button runs code_ok against stored codes and past transfers before insert_code
 * replaces the user's medium. The code, old code and field text survive recreation through the
 * saved instance state.
 */
package com.zenlelio.app.a1.users;

import android.animation.LayoutTransition;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * State lives in plain fields, filled by newInstance or from saved state rather than from fragment
 * arguments, so onSaveInstanceState has to keep writing every one of them.
 */
public class EditSmartcodeDialogFragment extends DialogFragment {
  private static final String TAG = EditSmartcodeDialogFragment.class.getSimpleName();

  /**
   * Each key press adds exactly two characters: a button digit (1 up, 2 right, 3 down, 4 left, 5
   * middle) followed by a gesture digit (0 single tap, 2 double tap, 1 long press), matching the
   * keys of key_images.
   */
  private static final int KEY_CODE_LENGTH = 2;

  /**
   * Prefix placed before every key code in the edit field; set_spans strips it again to recover
   * the key code of each segment.
   */
  private static final String KEY_CODE_SEPARATOR = "__";

  /**
   * Width of one displayed segment: 2 + 2 = 4 characters, so n key codes occupy 4n characters in
   * code_view; for example "1032" shows as "__10__32".
   */
  private static final int SPAN_LENGTH = KEY_CODE_LENGTH + KEY_CODE_SEPARATOR.length();

  /**
   * Bundle keys shared by onSaveInstanceState, onCreate and onViewCreated; ARG_CODE_VIEW holds the
   * raw field text, whose image spans are rebuilt after restore.
   */
  private static final String ARG_TITLE = "title";

  private static final String ARG_MANDANT_ID = "mandant_id";

  private static final String ARG_CODE = "code";

  private static final String ARG_OLD_CODE = "old_code";

  private static final String ARG_USER_ID = "user_id";

  private static final String ARG_USERNAME = "username";

  private static final String ARG_MEDIUM_ID = "medium_id";

  private static final String ARG_MEDIUM_TYPE = "medium_type";

  private static final String ARG_CODE_VIEW = "code_view";

  /**
   * Maps each of the 15 key codes (five buttons times three gestures) to the drawable drawn over
   * its segment; filled in onCreate before any view code reads it.
   */
  private final HashMap<String, Integer> key_images = new HashMap<>(15);

  private String title;

  private long mandant_id;

  /**
   * Concatenated key codes without separators; this string, not the field text, is what gets
   * validated and stored.
   */
  private String code;

  /**
   * Code loaded from the provider when the user already has medium type 5; onEditSmartcodeOkClick
   * compares against it to skip saving an unchanged code.
   */
  private String old_code;

  private long user_id;

  private String username;

  /**
   * Read from the user row; medium_id 0 or a type other than 5 sends OK down the new-code path.
   */
  private long medium_id;

  private int medium_type;

  private EditText code_view;

  /**
   * The five gesture buttons; the append methods identify the pressed button by comparing the view
   * against these references.
   */
  private ImageButton button_up;

  private ImageButton button_down;

  private ImageButton button_left;

  private ImageButton button_right;

  private ImageButton button_middle;

  /**
   * Sets the ids directly on the instance instead of in an arguments bundle; onCreate needs
   * mandant_id and user_id to build its query URIs, so they must be set before the fragment is
   * created.
   */
  @NonNull
  public static EditSmartcodeDialogFragment newInstance(@NonNull String title
                                                        , long mandant_id
                                                        , long user_id) {
    EditSmartcodeDialogFragment editSmartcodeDialogFragment = new EditSmartcodeDialogFragment();
    editSmartcodeDialogFragment.title = title;
    editSmartcodeDialogFragment.mandant_id = mandant_id;
    editSmartcodeDialogFragment.user_id = user_id;
    return editSmartcodeDialogFragment;
  }

  public EditSmartcodeDialogFragment() {
  }

  /**
   * Writes every field plus the current field text so onCreate and onViewCreated can read them
   * back after recreation; code_view must already be assigned when this runs.
   */
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(TAG, "onSaveInstanceState()");
    outState.putString(ARG_TITLE, title);
    outState.putLong(ARG_MANDANT_ID, mandant_id);
    outState.putLong(ARG_USER_ID, user_id);
    outState.putString(ARG_USERNAME, username);
    outState.putLong(ARG_MEDIUM_ID, medium_id);
    outState.putInt(ARG_MEDIUM_TYPE, medium_type);
    outState.putString(ARG_CODE, code);
    outState.putString(ARG_OLD_CODE, old_code);
    outState.putString(ARG_CODE_VIEW, code_view.getText().toString());
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");

    // Start empty so key presses can append to code even when the user has no stored smartcode.
    code = "";
    old_code = "";

    key_images.put("10", R.drawable.smartcode_up_single_klick_2);
    key_images.put("30", R.drawable.smartcode_down_single_klick_2);
    key_images.put("40", R.drawable.smartcode_left_single_klick_2);
    key_images.put("20", R.drawable.smartcode_right_single_klick_2);
    key_images.put("50", R.drawable.smartcode_mid_single_klick_2);

    key_images.put("12", R.drawable.smartcode_up_double_klick_2);
    key_images.put("32", R.drawable.smartcode_down_double_klick_2);
    key_images.put("42", R.drawable.smartcode_left_double_klick_2);
    key_images.put("22", R.drawable.smartcode_right_double_klick_2);
    key_images.put("52", R.drawable.smartcode_mid_double_klick_2);

    key_images.put("11", R.drawable.smartcode_up_long_klick);
    key_images.put("31", R.drawable.smartcode_down_long_klick);
    key_images.put("41", R.drawable.smartcode_left_long_klick);
    key_images.put("21", R.drawable.smartcode_right_long_klick);
    key_images.put("51", R.drawable.smartcode_mid_long_klick);

    // A non-empty bundle means recreation: fields are restored and the provider queries are
    // skipped, which would otherwise replace the code being edited with the stored one.
    if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
      title = savedInstanceState.getString(ARG_TITLE);
      mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
      user_id = savedInstanceState.getLong(ARG_USER_ID);
      username = savedInstanceState.getString(ARG_USERNAME);
      medium_id = savedInstanceState.getLong(ARG_MEDIUM_ID);
      medium_type = savedInstanceState.getInt(ARG_MEDIUM_TYPE);
      code = savedInstanceState.getString(ARG_CODE);
      old_code = savedInstanceState.getString(ARG_OLD_CODE);
    } else {
      // First query: the user row supplies the display name and the currently assigned medium.
      String[] projection = new String[]{"forename"
        , "name"
        , "medium_id"
        , "medium_type"};
      Uri user_uri = UriCon.getUsersUri(mandant_id, user_id);
      ContentResolver usersContentResolver = requireContext().getContentResolver();
      Cursor user_cursor = usersContentResolver.query(user_uri
        , projection
        , null
        , null
        , null);
      // If no user row is found, username stays null and medium_id and medium_type keep 0, which
      // later routes OK to the new-code path.
      if (user_cursor != null) {
        if (user_cursor.moveToFirst()) {
          username = user_cursor.getString(user_cursor.getColumnIndexOrThrow("forename"))
            + " "
            + user_cursor.getString(user_cursor.getColumnIndexOrThrow("name"));
          medium_id = user_cursor.getLong(user_cursor.getColumnIndexOrThrow("medium_id"));
          medium_type = user_cursor.getInt(user_cursor.getColumnIndexOrThrow("medium_type"));
        }
        if (!user_cursor.isClosed()) {
          user_cursor.close();
        }
      }

      // Only medium type 5 has a stored smartcode to preload; both code and old_code take it so an
      // untouched code counts as unchanged.
      if (medium_type == 5) {
        projection = new String[]{"code"};
        user_uri = UriCon.getUsersSmartcodeUri(mandant_id, user_id);
        usersContentResolver = requireContext().getContentResolver();
        user_cursor = usersContentResolver.query(user_uri
          , projection
          , null
          , null
          , null
        );
        if (user_cursor != null) {
          if (user_cursor.moveToFirst()) {
            old_code = code = user_cursor.getString(user_cursor.getColumnIndexOrThrow("code"));
          }
          if (!user_cursor.isClosed()) {
            user_cursor.close();
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater
                           , @Nullable ViewGroup container
                           , @Nullable Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView()");
    // Inflated without a parent; the views are later looked up through the activity rather than
    // through this returned view.
    return inflater.inflate(R.layout.dialogfragment_edit_smartcode, null);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated()");

    requireActivity().setTitle(title);

    // All views are found through the activity's view tree, so they resolve only once this layout
    // is attached to it.
    TextView user_name = requireActivity().findViewById(R.id.edit_smartcode_username);

    LinearLayout legende_panel = requireActivity().findViewById(R.id.legende_panel);
    ToggleButton legende_visibility = requireActivity().findViewById(R.id.legende_toggle_button);
    TableLayout legende = requireActivity().findViewById(R.id.legende);

    code_view = requireActivity().findViewById(R.id.smartcode_view);
    ImageButton delete_last_sign_button = requireActivity().findViewById(R.id.delete_last_sign_button);

    button_up = requireActivity().findViewById(R.id.button_up);
    button_down = requireActivity().findViewById(R.id.button_down);
    button_left = requireActivity().findViewById(R.id.button_left);
    button_right = requireActivity().findViewById(R.id.button_right);
    button_middle = requireActivity().findViewById(R.id.button_middle);

    Button ok_button = requireActivity().findViewById(R.id.edit_smartcode_ok_button);
    Button cancel_button = requireActivity().findViewById(R.id.edit_smartcode_cancel_button);

    user_name.setText(String.format(getText(R.string.smartcode_for).toString()
      , username));

    // After recreation the saved field text already contains separators; only the spans need
    // rebuilding because they are not part of the saved string.
    if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
      code_view.setText(savedInstanceState.getString(ARG_CODE_VIEW));
      set_spans();
    } else {
      // Otherwise the display is rebuilt from code two characters at a time; for example "1032"
      // yields "__10__32". An odd trailing character is dropped by the integer division.
      if (code != null && code.length() > 0) {
        Editable ed = code_view.getText();
        for (int i = 0; i < code.length() / KEY_CODE_LENGTH; i++) {
          String key_code = code.substring(i * KEY_CODE_LENGTH, (i + 1) * KEY_CODE_LENGTH);
          ed.append(KEY_CODE_SEPARATOR).append(key_code);
        }
        set_spans();
      }
    }

    // Showing the legend gives it full height; hiding makes it INVISIBLE first so the panel's
    // layout transition can animate before endTransition collapses the height.
    legende_visibility.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        legende.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        legende.setVisibility(View.VISIBLE);
      } else {
        legende.setVisibility(View.INVISIBLE);
      }
    });

    // Starts hidden and taking no space until the toggle is first checked.
    legende.setVisibility(View.GONE);

    LayoutTransition transition = legende_panel.getLayoutTransition();
    transition.addTransitionListener(new LayoutTransition.TransitionListener() {
      @Override
      public void startTransition(LayoutTransition transition
        , ViewGroup container
        , View view
        , int transitionType) {
      }

      @Override
      public void endTransition(LayoutTransition transition
        , ViewGroup container
        , View view
        , int transitionType) {
        // Once the hide animation for the legend ends, height 0 removes the blank area an
        // INVISIBLE view would still reserve.
        if (view.equals(legende) && view.getVisibility() == View.INVISIBLE) {
          ViewGroup.LayoutParams layoutParams = legende.getLayoutParams();
          layoutParams.height = 0;
          legende.setLayoutParams(layoutParams);
        }
      }
    });

    // Each button gets its own detector, so tap, double tap and long press are told apart per
    // button.
    set_gesture_detector(button_up);
    set_gesture_detector(button_down);
    set_gesture_detector(button_left);
    set_gesture_detector(button_right);
    set_gesture_detector(button_middle);

    // Removes the last key code from both representations in step: two characters from code and
    // one four-character segment from the field.
    delete_last_sign_button.setOnClickListener(v -> {
      if (code_view.length() < 1) {
        return;
      }
      ImageSpan[] spans = code_view.getText().getSpans(0
        , code_view.length()
        , ImageSpan.class);
      Log.d(TAG, "spans.length=" + spans.length);
      Log.d(TAG, "code before delete: " + code + " code_view = " + code_view.getText());
      code = code.substring(0, code.length() - KEY_CODE_LENGTH);
      code_view.setText(code_view.getText().subSequence(0, code_view.length() - SPAN_LENGTH));
      Log.d(TAG, "code after delete: " + code + " code_view = " + code_view.getText());
    });

    // A user without a stored smartcode (medium_id 0 or another medium type) gets a fresh insert;
    // otherwise the existing smartcode is replaced. The screen closes only when the chosen path
    // returns true.
    ok_button.setOnClickListener(v -> {
      boolean b = false;
      if (medium_id == 0 || medium_type != 5) {
        b = onNewSmartcodeOkClick();
      } else {
        b = onEditSmartcodeOkClick();
      }
      if (b) {
        requireActivity().getSupportFragmentManager().popBackStack();
      }
    });

    cancel_button.setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
  }

  /**
   * Rebuilds every image span from scratch: each four-character segment is stripped of its
   * separator, looked up in key_images and covered by an ImageSpan sized to the drawable.
   */
  private void set_spans() {
    code_view.getText().clearSpans();
    for (int i = 0; i * SPAN_LENGTH < code_view.length(); i++) {
      try {
        // Segment i covers characters 4i to 4i+4; for example i = 1 in "__10__32" gives "__32", so
        // the key code is "32".
        String selector_position = code_view.getText().subSequence(i * SPAN_LENGTH, (i + 1) * SPAN_LENGTH).toString().replace(KEY_CODE_SEPARATOR, "");
        // An unknown key code makes requireNonNull throw; the catch then leaves that segment as
        // plain text and the loop moves on to the next one.
        Drawable d = ResourcesCompat.getDrawable(getResources(), Objects.requireNonNull(key_images.get(selector_position)), null);
        Objects.requireNonNull(d).setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        code_view.getText().setSpan(imageSpan, i * SPAN_LENGTH, (i + 1) * SPAN_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The touch listener hands every event to the detector, whose callbacks in ButtonListener decide
   * which gesture occurred.
   */
  private void set_gesture_detector(@NonNull View view) {
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(requireActivity(), new ButtonListener(view));
    view.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
  }

  /**
   * Translates detector callbacks into the three append methods for the one button it was built
   * for.
   */
  private class ButtonListener extends GestureDetector.SimpleOnGestureListener {

    private View view;

    ButtonListener(View view) {
      this.view = view;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      Log.d(TAG, "onLongPress: " + e.toString());
      EditSmartcodeDialogFragment.this.onLongClick(view);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      Log.d(TAG, "onDoubleTap: " + e.toString());
      EditSmartcodeDialogFragment.this.onDoubleClick(view);
      return true;
    }

    /**
     * Fires only after the double-tap timeout passes without a second tap, so a double tap never
     * also adds a single-tap key code.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      Log.d(TAG, "onSingleTapConfirmed: " + e.toString());
      EditSmartcodeDialogFragment.this.onClick(view);

      return true;
    }
  }

  /**
   * Appends the single-tap key code of the pressed button. Presses beyond 14 key codes (28
   * characters) add nothing but still play the click sound.
   */
  public void onClick(@NonNull View v) {
    Log.d(TAG, "onClick() view = " + v.toString());
    v.playSoundEffect(SoundEffectConstants.CLICK);
    if (code.length() / KEY_CODE_LENGTH >= 14) {
      return;
    }

    final String key_code;

    if (v.equals(button_up)) {
      key_code = "10";
    } else if (v.equals(button_down)) {
      key_code = "30";
    } else if (v.equals(button_left)) {
      key_code = "40";
    } else if (v.equals(button_right)) {
      key_code = "20";
    } else if (v.equals(button_middle)) {
      key_code = "50";
    } else {
      Log.e(TAG, "onClick() Unknown widget.");
      return;
    }

    // Field text first, then spans rebuilt over the whole text, then code updated, keeping the
    // field length at twice the code length.
    code_view.setText(String.format("%s%s%s", code_view.getText(), KEY_CODE_SEPARATOR, key_code));
    set_spans();
    code += key_code;
  }

  /**
   * Same flow as onClick with the double-tap codes, whose second digit is 2.
   */
  private void onDoubleClick(@NonNull View v) {
    Log.d(TAG, "onDoubleClick() view = " + v.toString());
    v.playSoundEffect(SoundEffectConstants.CLICK);
    if (code.length() / KEY_CODE_LENGTH >= 14) {
      return;
    }

    final String key_code;

    if (v.equals(button_up)) {
      key_code = "12";
    } else if (v.equals(button_down)) {
      key_code = "32";
    } else if (v.equals(button_left)) {
      key_code = "42";
    } else if (v.equals(button_right)) {
      key_code = "22";
    } else if (v.equals(button_middle)) {
      key_code = "52";
    } else {
      Log.e(TAG, "onDoubleClick() Unknown widget.");
      return;
    }

    code_view.setText(String.format("%s%s%s", code_view.getText(), KEY_CODE_SEPARATOR, key_code));
    set_spans();
    code += key_code;
  }

  /**
   * Same flow as onClick with the long-press codes, whose second digit is 1.
   */
  private void onLongClick(@NonNull View v) {
    Log.d(TAG, "onLongClick() view = " + v.toString());
    v.playSoundEffect(SoundEffectConstants.CLICK);
    if (code.length() / KEY_CODE_LENGTH >= 14) {
      return;
    }

    final String key_code;

    if (v.equals(button_up)) {
      key_code = "11";
    } else if (v.equals(button_down)) {
      key_code = "31";
    } else if (v.equals(button_left)) {
      key_code = "41";
    } else if (v.equals(button_right)) {
      key_code = "21";
    } else if (v.equals(button_middle)) {
      key_code = "51";
    } else {
      Log.e(TAG, "onLongClick() Unknown widget.");
      return;
    }

    code_view.setText(String.format("%s%s%s", code_view.getText(), KEY_CODE_SEPARATOR, key_code));
    set_spans();
    code += key_code;
  }

  /**
   * New medium: validation must pass before insert_code removes the old medium and stores this
   * code.
   */
  private boolean onNewSmartcodeOkClick() {
    Log.d(TAG, "onNewCodeOkClick()");

    boolean b = code_ok();
    if (b) {
      return insert_code(code);
    }
    return false;
  }

  /**
   * Replaces an existing smartcode. An unchanged code returns true with no provider call;
   * otherwise the stored smartcode row is deleted only after code_ok succeeds, and then the new
   * one is inserted.
   */
  private boolean onEditSmartcodeOkClick() {
    Log.d(TAG, "onEditSmartcodeOkClick()");
    if (old_code.equals(code)) {
      return true;
    }
    boolean b = code_ok();
    if (b) {
      requireContext().getContentResolver().delete(UriCon.getUsersSmartcodeUri(mandant_id, user_id), null, null);
      Log.d(TAG, "onEditSmartcodeOkClick() code \"" + old_code + "\" code_id=" + medium_id + " is deleted.");
      b = insert_code(code);
    } else {
      return false;
    }
    return b;
  }

  /**
   * Deletes the user's current medium of its recorded type and asks Medium for a new random id. It
   * then inserts a row with the code, that id and the user id; success means the provider returned
   * a URI.
   */
  private boolean insert_code(String code) {
    onDeleteKey();
    int new_random_smartcode_id = Medium.get_new_smartcode_random_id(mandant_id, requireContext(), TAG);

    ContentValues values = new ContentValues();
    values.put("code", code);
    values.put("medium_id", new_random_smartcode_id);
    values.put("user_id", user_id);

    Uri insert_uri = requireContext().getContentResolver().insert(UriCon.getUsersSmartcodeUri(mandant_id, user_id), values);

    String insert_uri_string = "null";
    if (insert_uri != null) {
      insert_uri_string = insert_uri.toString();
    }
    Log.d(TAG, "Uri=" + insert_uri_string);
    return insert_uri != null;
  }

  /**
   * Validates code in stages, each able to stop with a dialog and false. The code must have 4 to
   * 14 key codes, no other user's code may start with it, and no other user's code may equal a
   * shorter prefix. No earlier received transfer may carry this code or a longer one.
   */
  private boolean code_ok() {
    // Example: "103012" is three key codes, and 6 / 2 = 3 < 4, so it is rejected as too short.
    if (code == null || code.isEmpty() || code.length() / KEY_CODE_LENGTH < 4) {
      onWrongCodeInput(String.format(getText(R.string.code_is_to_short_message).toString(), 4));
      return false;
    }

    if (code.length() / KEY_CODE_LENGTH > 14) {
      onWrongCodeInput(String.format(getText(R.string.code_is_to_long_message).toString(), 14));
      return false;
    }

    String selection;
    String[] selectionArgs;
    String[] projection;
    String sortOrder;
    Uri list_uri;
    Cursor cursor;
    Cursor c;

    projection = new String[]{"_id", "user_id"};
    selection = "code LIKE ? ";
    // The trailing % matches stored codes equal to or extending the new code; for example
    // "10301232" also finds "1030123250".
    String code_pattern = code + "%";
    selectionArgs = new String[]{code_pattern};
    sortOrder = null;
    list_uri = UriCon.getSmartcodesUri(mandant_id);
    cursor = requireContext().getContentResolver().query(list_uri, projection, selection, selectionArgs, sortOrder);
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        long code_user_id;
        long code_id;
        cursor.moveToFirst();
        do {
          code_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
          code_user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
          // A hit counts as a conflict only when it belongs to a different medium and a different
          // user, so the user's own current code never blocks a save.
          if (code_id != medium_id && code_user_id != user_id) {
            onWrongCodeInput(getString(R.string.same_or_similar_smartcode_already_exists_message));
            if (!cursor.isClosed()) {
              cursor.close();
            }
            return false;
          }
        } while (cursor.moveToNext());
      }
      if (!cursor.isClosed()) {
        cursor.close();
      }

      // Checks each prefix of at least four key codes that is shorter than the whole code. For 6
      // key codes (12 characters) the loop runs 6 - 4 = 2 times, with prefixes of 8 and 10
      // characters. The pattern has no wildcard, so only stored codes equal to that prefix match.
      if (code.length() / KEY_CODE_LENGTH > 4) {
        String sub_code;
        for (int i = 0; i < code.length() / KEY_CODE_LENGTH - 4; i++) {
          sub_code = code.substring(0, (i * KEY_CODE_LENGTH) + 8);
          projection = new String[]{"_id", "user_id"};
          selection = "code LIKE ? ";
          code_pattern = sub_code;
          selectionArgs = new String[]{code_pattern};
          sortOrder = null;
          list_uri = UriCon.getSmartcodesUri(mandant_id);
          cursor = requireContext().getContentResolver().query(list_uri, projection, selection, selectionArgs, sortOrder);
          if (cursor == null) {
            Log.e(TAG, "cursor is null.");
            return false;
          }
          if (cursor.getCount() > 0) {
            long code_user_id;
            long code_id;
            cursor.moveToFirst();
            do {
              code_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
              code_user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
              if (code_id != medium_id && code_user_id != user_id) {
                onWrongCodeInput(getString(R.string.shorter_smartcode_already_exists_message));
                if (!cursor.isClosed()) {
                  cursor.close();
                }
                return false;
              }
            } while (cursor.moveToNext());
          }
          if (!cursor.isClosed()) {
            cursor.close();
          }
        }
      }

      // Look for the same or a longer code in past transfers and find the one received last
      projection = new String[]{"_id", "smartcode"};
      selection = "smartcode LIKE ?";
      code_pattern = code + "%";
      selectionArgs = new String[]{code_pattern};
      sortOrder = null;
      list_uri = UriCon.getArTransfersSmrtCdsUri(mandant_id, 0L);
      cursor = requireContext().getContentResolver()
                               .query(list_uri, projection, selection, selectionArgs, sortOrder);
      if (cursor == null) {
        Log.e(TAG, "cursor is null.");
        return false;
      }

      // Tracks the matching code row whose latest received info is newest; the first row that has
      // received info is taken even when its timestamp is null or 0.
      long result_code_id_ar_data = 0L;
      Date result_last_date = null;

      if (cursor.getCount() > 0) {
        long code_id;
        cursor.moveToFirst();
        ContentResolver contentResolver = requireContext().getContentResolver();
        Cursor c_data;
        Cursor c_received_info;

        Uri ar_transfers_list_smartcodes_recived_info_uri_data;

        String[] projection_data_transfers_data = new String[]{"_id"};
        String[] projection_data_recived_info = new String[]{"received_on_ts"};

        Date received_date;
        long cmp_code_id_ar_data;
        do {
          code_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
          Uri ar_transfers_list_smartcodes_uri_data = UriCon.getArTransfersSmrtCdTransferUri(mandant_id, code_id);
          c_data = contentResolver.query(ar_transfers_list_smartcodes_uri_data, projection_data_transfers_data, null, null, null);
          if (c_data != null) {
            if (c_data.moveToFirst()) {
              do {
                cmp_code_id_ar_data = c_data.getLong(c_data.getColumnIndexOrThrow("_id"));
                ar_transfers_list_smartcodes_recived_info_uri_data = UriCon.getArTransfersSmrtCdRecivedInfoUri(mandant_id, cmp_code_id_ar_data);

                // For each transfer, only the received info with the highest ar_transfer_id is
                // read.
                c_received_info = contentResolver.query(ar_transfers_list_smartcodes_recived_info_uri_data, projection_data_recived_info, null, null, "ar_transfer_id DESC Limit 1");
                if (c_received_info != null && c_received_info.moveToFirst()) {
                  if (result_code_id_ar_data == 0L) {
                    result_code_id_ar_data = code_id;
                    if (!c_received_info.isNull(c_received_info.getColumnIndexOrThrow("received_on_ts"))) {
                      long milliseconds = c_received_info.getLong(c_received_info.getColumnIndexOrThrow("received_on_ts"));

                      // A zero or negative timestamp counts as no date, the same as a null column.
                      if (milliseconds > 0) {
                        received_date = ByteUtils.utc_ms_to_local_date(milliseconds);
                      } else {
                        received_date = null;
                      }
                    } else {
                      received_date = null;
                    }
                    result_last_date = received_date;
                  } else if (!c_received_info.isNull(c_received_info.getColumnIndexOrThrow("received_on_ts"))) {
                    long milliseconds = c_received_info.getLong(c_received_info.getColumnIndexOrThrow("received_on_ts"));

                    if (milliseconds > 0) {
                      received_date = ByteUtils.utc_ms_to_local_date(milliseconds);
                    } else {
                      received_date = null;
                    }

                    boolean b;
                    // A dated entry replaces the current choice when none is dated yet or when it
                    // is strictly later; equal dates keep the earlier choice.
                    if (result_last_date == null) {
                      b = received_date != null;
                    } else {
                      b = received_date != null && result_last_date.compareTo(received_date) < 0;
                    }
                    if (b) {
                      result_code_id_ar_data = code_id;
                      result_last_date = received_date;
                    }
                  } else {
                    // A null timestamp never replaces an already chosen entry, since b is always
                    // false here.
                    received_date = null;
                    boolean b;
                    if (result_last_date == null) {
                      b = received_date != null;
                    } else {
                      b = received_date != null && result_last_date.compareTo(received_date) < 0;
                    }
                    if (b) {
                      result_code_id_ar_data = code_id;
                      result_last_date = received_date;
                    }
                  }
                  if (!c_received_info.isClosed()) {
                    c_received_info.close();
                  }
                }
              } while (c_data.moveToNext());
            }
            if (!c_data.isClosed()) {
              c_data.close();
            }
          }
        } while (cursor.moveToNext());
      }
      if (!cursor.isClosed()) {
        cursor.close();
      }

      Uri uri;
      String[] projection_names;
      // Both a match and a real date are needed before the user is warned; the warning names the
      // user and the time of that transfer.
      if (result_code_id_ar_data > 0 && result_last_date != null) {
        projection_names = new String[]{"name", "forename"};

        uri = UriCon.getArTransfersSmrtCdUserUri(mandant_id, result_code_id_ar_data);
        c = requireContext().getContentResolver().query(uri, projection_names, null, null, null);
        if (c != null) {
          if (c.moveToFirst()) {
            String f_name;
            f_name = c.getString(c.getColumnIndexOrThrow("name"))
              + ", "
              + c.getString(c.getColumnIndexOrThrow("forename"));

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(requireContext().getString(R.string.pattern_data_time_sec), Locale.getDefault());

            String date_time = simpleDateFormat.format(result_last_date);

            String message = String.format(getString(R.string.same_or_longer_smartcode_already_used_in_past)
              , f_name
              , date_time);
            if (!c.isClosed()) {
              c.close();
            }
            // Returns false so the OK handler keeps the screen open; the dialog's yes button
            // stores the code and closes the screen itself.
            onOldCodeInput(message, code);
            return false;
          }
          if (!c.isClosed()) {
            c.close();
          }
        }
      }
    } else {
      Log.e(TAG, "cursor is null.");
      return false;
    }

    // Reached when every check passed, or when a past match had no usable date or no user row.
    return true;
  }

  /**
   * Only informs; its OK button just dismisses, leaving the editor open for correction.
   */
  private void onWrongCodeInput(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

    builder.setMessage(message)
           .setTitle(R.string.wrong_input_title);

    builder.setIconAttribute(android.R.attr.alertDialogIcon);
    builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Lets the user accept a code used in an earlier transfer: yes inserts _code through insert_code
   * and closes the editor, while no leaves it open.
   */
  private void onOldCodeInput(String message, String _code) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

    builder.setMessage(message)
           .setTitle(R.string.info_title);

    builder.setIconAttribute(android.R.attr.dialogIcon);
    builder.setPositiveButton(R.string.yes_button_text, (dialog, which) -> {
      insert_code(_code);
      requireActivity().getSupportFragmentManager().popBackStack();
    });
    builder.setNegativeButton(R.string.no_button_text, (dialog, which) -> {
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Removes the user's currently assigned medium by choosing the provider URI for medium_type;
   * type 1 and unknown types only log a warning. Types 3 and 6 both delete through the phablet
   * URI.
   */
  private void onDeleteKey() {
    int delCount = 0;
    switch (medium_type) {
      case 1 -> {
        Log.w(TAG, "Try to delete medium by no medium assigned !");
      }
      case 2 -> {
        Uri uri = UriCon.getUsersMifareUri(mandant_id, user_id);
        delCount = requireContext().getContentResolver().delete(uri, null, null);
      }
      case 3 -> {
        Uri uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
        delCount = requireContext().getContentResolver().delete(uri, null, null);
      }
      case 4 -> {
        Uri uri = UriCon.getUsersCodeUri(mandant_id, user_id);
        delCount = requireContext().getContentResolver().delete(uri, null, null);
      }
      case 5 -> {
        Uri uri = UriCon.getUsersSmartcodeUri(mandant_id, user_id);
        delCount = requireContext().getContentResolver().delete(uri, null, null);
      }
      case 6 -> {
        Uri uri = UriCon.getUsersPhabletUri(mandant_id, user_id);
        delCount = requireActivity().getContentResolver().delete(uri, null, null);
      }
      default -> {
        Log.w(TAG, "Try to delete unknown medium type !");
      }
    }
    Log.d(TAG, "deleted items=" + delCount);
  }

}
