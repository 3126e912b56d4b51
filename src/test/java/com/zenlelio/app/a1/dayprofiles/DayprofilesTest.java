/*
 * Tests the day-profile section of the admin window: adding profiles up to five, renaming, and
 * deleting them. They also open a profile's dates screen, where date ranges with comments are
 * added, edited, deleted and swapped when given in the wrong order. Rows are seeded through the
 * provider, the screen is opened and waited on until the list shows them, and results are read
 * back from the provider. Each test gets a new mandant from setUp.
 */
package com.zenlelio.app.a1.dayprofiles;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.locks.LocksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class DayprofilesTest {
    /**
     * Id of the mandant all profiles in this test belong to.
     */
    private long mandant_id;
    /**
     * The day-profiles collection URI of that mandant, with 0 meaning no single row.
     */
    private Uri dp_uri;
    private AdminMainActivity activity;
    /**
     * The profile list, valid after open().
     */
    private ListView list;

    @Before
    public void setUp() {
        mandant_id = insert_mandant("M");
        dp_uri = UriCon.getDaysProfilesUri(mandant_id, 0);
    }

    @After
    public void tearDown() {
        // Runs after every test through LocksTestSupport's settle.
        settle();
    }

    private void open(String... profiles) {
        // Profiles are inserted before the section opens, so the loader's first result already
        // holds them.
        for (String name : profiles) insert(dp_uri, "mandant_id", mandant_id, "name", name);
        activity = open_section(R.id.nav_dayprofiles);
        list = activity.findViewById(android.R.id.list);
        // The list fills from a loader, so the test waits until it shows as many rows as were
        // inserted.
        await_rows(list, profiles.length);
    }

    private void name_ok(String tag, String name) {
        // The dialog for the tag must be showing already; the caller clicks or picks a CAB action
        // first.
        AlertDialog dialog = dialog(activity, tag);
        ((EditText) dialog.findViewById(R.id.edit_dayprofile_dp_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void add_day_profiles_up_to_five() {
        // Four profiles exist, so the FAB's next addition is the fifth.
        open("P1", "P2", "P3", "P4");
        activity.findViewById(R.id.fab_dayprofiles).performClick();
        idle();
        // The name is given with spaces around it and is expected to be stored trimmed as "P5".
        name_ok("new_dayprofile", " P5 ");
        await_rows(list, 5);
        // rows joins the column values with commas in row order.
        assertEquals("P1,P2,P3,P4,P5", rows(dp_uri, "name"));
        activity.findViewById(R.id.fab_dayprofiles).performClick();
        idle();
        // At five profiles the FAB no longer shows the new-profile dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("new_dayprofile"));
    }

    /** The dialog hands the new name first: the rename succeeds on the first OK. */
    @Test
    public void rename_a_day_profile() {
        open("Holidays");
        // Selects row 0 and runs the edit action of the list's CAB.
        cab(list, R.id.dp_action_edit, 0);
        name_ok("edit_dayprofile", "Closed days");
        assertEquals("Closed days", rows(dp_uri, "name"));
    }

    @Test
    public void delete_day_profiles() {
        open("A", "B", "C");
        // Rows 0 and 1, "A" and "B", are selected and deleted after the confirmation, leaving only
        // "C".
        cab(list, R.id.dp_action_delete, 0, 1);
        press(last_alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("C", rows(dp_uri, "name"));
    }

    /** A tap on the day profile opens its dates, as the admin window starts them. */
    private DpDaysActivity open_dates() {
        open("Holidays");
        // A click with the row's own id, as the list would send it, makes the admin window start
        // DpDaysActivity.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DpDaysActivity days = Robolectric.buildActivity(DpDaysActivity.class, intent).setup().get();
        assertEquals("Holidays", ((TextView) days.findViewById(R.id.dp_title)).getText().toString());
        return days;
    }

    /** Picks the date of the from or to field of the date dialog through its date picker. */
    private static void pick(DpDaysActivity days, AlertDialog dialog, int field, int year, int month, int day) {
        dialog.findViewById(field).performClick();
        idle();
        // The date picker is a dialog fragment tagged "data_picker" on the dates activity.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) days.getSupportFragmentManager()
                .findFragmentByTag("data_picker")).getDialog();
        // DatePicker months count from 0, so the calendar month given here is lowered by one.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void comment_ok(AlertDialog dialog, String comment) {
        ((EditText) dialog.findViewById(R.id.dp_comment)).setText(comment);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void add_edit_and_delete_dates() {
        DpDaysActivity days = open_dates();
        // Only "Holidays" exists, so the id column gives one value.
        long dp_id = Long.parseLong(rows(dp_uri, "_id"));
        Uri dates_uri = UriCon.getDpDaysUri(mandant_id, dp_id, 0);
        ListView dates = days.findViewById(android.R.id.list);

        days.findViewById(R.id.fab_dp_days).performClick();
        idle();
        AlertDialog dialog = dialog(days, "new_dp_date");
        pick(days, dialog, R.id.edit_dp_date_from, 2027, 1, 10);
        pick(days, dialog, R.id.edit_dp_date_to, 2027, 1, 12);
        // The comment is stored trimmed, as "Winter".
        comment_ok(dialog, " Winter ");
        // Dates are stored as yyyyMMdd, and the several columns of one row are joined by "|".
        assertEquals("20270110|20270112|Winter", rows(dates_uri, "dp_date_from", "dp_date_to", "date_comment"));
        // Waiting for the list lets the next CAB action find row 0.
        await_rows(dates, 1);

        cab(dates, R.id.dp_days_action_edit, 0);
        dialog = dialog(days, "edit_dp_date");
        // Only the to date is changed, so the from date keeps 10 January.
        pick(days, dialog, R.id.edit_dp_date_to, 2027, 1, 15);
        comment_ok(dialog, "Ski");
        assertEquals("20270110|20270115|Ski", rows(dates_uri, "dp_date_from", "dp_date_to", "date_comment"));

        cab(dates, R.id.dp_days_action_delete, 0);
        press(last_alert(), DialogInterface.BUTTON_POSITIVE);
        // An empty string means no row is left.
        assertEquals("", rows(dates_uri, "_id"));
    }

    @Test
    public void a_from_date_after_the_to_date_is_swapped_on_request() {
        DpDaysActivity days = open_dates();
        long dp_id = Long.parseLong(rows(dp_uri, "_id"));
        days.findViewById(R.id.fab_dp_days).performClick();
        idle();
        AlertDialog dialog = dialog(days, "new_dp_date");
        // The from date, 5 March, is after the to date, 1 March.
        pick(days, dialog, R.id.edit_dp_date_from, 2027, 3, 5);
        pick(days, dialog, R.id.edit_dp_date_to, 2027, 3, 1);
        comment_ok(dialog, "");
        AlertDialog question = last_alert();
        // The question shows the to date then the from date, both formatted as dd.MM.yyyy.
        assertEquals(String.format(days.getString(R.string.from_date_is_later_as_to_date_message),
                "01.03.2027", "05.03.2027"), message(question));
        // Confirming swaps them, so 1 March is stored as the from date and 5 March as the to date.
        press(question, DialogInterface.BUTTON_POSITIVE);
        assertEquals("20270301|20270305", rows(UriCon.getDpDaysUri(mandant_id, dp_id, 0), "dp_date_from", "dp_date_to"));
    }
}
