/*
 * Robolectric tests of the week profile screens. The week profiles section of AdminMainActivity
 * adds, renames and deletes profiles. WpTimeAreasActivity, opened by a tap on a profile, adds time
 * areas and sets their times and weekdays. Each test inserts its profiles into the provider, opens
 * the section and waits for the list to show them; after acting through FABs, action modes,
 * dialogs and time pickers, it reads the provider rows back. Qualifiers choose one layout or two
 * panes, and one test turns the window both ways while the time areas activity is open.
 */
package com.zenlelio.app.a1.weekprofiles;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.locks.LocksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WeekprofilesTest {
    private long mandant_id;
    private Uri wp_uri;
    private AdminMainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        mandant_id = insert_mandant("M");
        wp_uri = UriCon.getWeekProfilesUri(mandant_id, 0);
    }

    @After
    public void tearDown() {
        settle();
    }

    private void open(int profiles) {
        // Profiles are inserted as W1 to Wn before the section opens, so the list starts with
        // them; await_rows waits until all n are shown.
        for (int i = 1; i <= profiles; i++) insert(wp_uri, "mandant_id", mandant_id, "name", "W" + i);
        activity = open_section(R.id.nav_weekprofiles);
        list = activity.findViewById(android.R.id.list);
        await_rows(list, profiles);
    }

    private void name_ok(String tag, String name) {
        AlertDialog dialog = dialog(activity, tag);
        ((EditText) dialog.findViewById(R.id.edit_wp_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void add_week_profiles_up_to_ten() {
        // Nine existing profiles leave room for exactly one more.
        open(9);
        activity.findViewById(R.id.fab_weekprofiles).performClick();
        idle();
        // The padded name is stored trimmed, as the check below shows.
        name_ok("new_weekprofile", " Office ");
        await_rows(list, 10);
        // rows gives the names joined by commas; index 9 is the tenth, the new profile.
        assertEquals("Office", rows(UriCon.getWeekProfilesUri(mandant_id, 0), "name").split(",")[9]);
        activity.findViewById(R.id.fab_weekprofiles).performClick();
        idle();
        // A second FAB click with ten profiles opens no new_weekprofile dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("new_weekprofile"));
    }

    @Test
    public void rename_a_week_profile() {
        open(1);
        // The edit action runs with position 0, the only profile, selected.
        cab(list, R.id.weekprofiles_action_edit, 0);
        name_ok("edit_weekprofile", "Office");
        assertEquals("Office", rows(wp_uri, "name"));
    }

    @Test
    public void delete_week_profiles() {
        open(3);
        // Positions 1 and 2, W2 and W3, are selected for deletion, and the confirmation is
        // accepted next.
        cab(list, R.id.weekprofiles_action_delete, 1, 2);
        press(last_alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("W1", rows(wp_uri, "name"));
    }

    /** A tap on the week profile opens its time areas. */
    private ActivityController<WpTimeAreasActivity> open_time_areas() {
        open(1);
        // No item view is passed; the click goes by position and row id only.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Robolectric records the started intent but does not start the activity, so it is built
        // and set up from that intent.
        return Robolectric.buildActivity(WpTimeAreasActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** The FAB adds the n-th time area; a tap on it shows its times and weekdays. */
    private static void add_and_tap(WpTimeAreasActivity areas, int n) {
        // The title names the profile the areas belong to: W1, from open(1).
        assertEquals("W1", ((TextView) areas.findViewById(R.id.wpta_title)).getText().toString());
        areas.findViewById(R.id.fab_wp_time_areas).performClick();
        ListView time_areas = areas.findViewById(android.R.id.list);
        await_rows(time_areas, n);
        // The newest area is expected last in the list, at position n - 1.
        time_areas.performItemClick(null, n - 1, time_areas.getItemIdAtPosition(n - 1));
        idle();
        assertEquals("Time area " + n, ((TextView) areas.findViewById(R.id.wptadays_subtitle)).getText().toString());
    }

    /**
     * A tap on the week profile opens its time areas; the FAB adds one, a tap on it shows its
     * times and weekdays: the time pickers and the day boxes write them.
     */
    private void set_times_and_weekdays(boolean two_panes) {
        WpTimeAreasActivity areas = open_time_areas().get();
        // rows on wp_uri gives a single _id here, since open(1) made one profile.
        Uri ta_uri = UriCon.getWPTAsUri(mandant_id, Long.parseLong(rows(wp_uri, "_id")), 0);
        add_and_tap(areas, 1);
        // A new area starts with start time, end time and weekdays all at 0.
        assertEquals("0|0|0", rows(ta_uri, "start_time", "end_time", "weekdays"));
        // In one pane the tap replaces the list, so the FAB is no longer found; in two panes it
        // stays.
        assertEquals(two_panes, areas.findViewById(R.id.fab_wp_time_areas) != null);

        pick(areas, R.id.wpta_time_from, "timePickerFrom", 8, 30);
        pick(areas, R.id.wpta_time_to, "timePickerTo", 17, 5);
        areas.findViewById(R.id.checkBox_mo).performClick();
        areas.findViewById(R.id.checkBox_fr).performClick();
        // Times are stored as hour * 100 + minute: 8:30 gives 830 and 17:05 gives 1705. The
        // weekdays value 17, binary 10001, has two bits set, one for each checked box.
        assertEquals("830|1705|17", rows(ta_uri, "start_time", "end_time", "weekdays"));
        // Minutes are shown with two digits, so 17:05 rather than 17:5.
        assertEquals("17:05", ((TextView) areas.findViewById(R.id.wpta_time_to)).getText().toString());
    }

    private static void pick(WpTimeAreasActivity areas, int field, String tag, int hour, int minute) {
        areas.findViewById(field).performClick();
        idle();
        // The picker is the dialog held by the DialogFragment that the field's click opened under
        // this tag.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) areas.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void set_a_time_areas_times_and_weekdays() {
        set_times_and_weekdays(false);
    }

    /** In landscape the times and weekdays are shown beside the list. */
    @Test
    @Config(qualifiers = "land")
    public void set_a_time_areas_times_and_weekdays_in_two_panes() {
        set_times_and_weekdays(true);
    }

    /** Turned either way, the time areas are shown again in the new orientation's layout. */
    @Test
    public void time_areas_go_on_working_when_the_window_is_turned() {
        ActivityController<WpTimeAreasActivity> controller = open_time_areas();
        add_and_tap(controller.get(), 1);
        // setQualifiers alone leaves the running activity as it is. configurationChange applies
        // the new configuration, and get() then gives the activity to use after it.
        RuntimeEnvironment.setQualifiers("+land");
        // Adding area 2 after the turn shows that area 1 was kept.
        add_and_tap(controller.configurationChange().visible().get(), 2);
        // Landscape shows two panes, so the FAB remains after the tap.
        assertNotNull(controller.get().findViewById(R.id.fab_wp_time_areas));
        RuntimeEnvironment.setQualifiers("+port");
        // Back in portrait, area 3 joins the two before it.
        add_and_tap(controller.configurationChange().visible().get(), 3);
    }
}
