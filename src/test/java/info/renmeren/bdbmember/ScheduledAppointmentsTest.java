/*
 * Robolectric tests drive the signed-in home screen through the scheduled-appointments list, the
 * details, edit and visitor screens, and cancellation, against the server stub from
 * AppHarness.freshServer, then check both the views and the records the stub stores. Loading is
 * asynchronous, so each step waits with AppHarness.waitUntil, and a reloaded list is recognised by
 * a new adapter object. An activity started by a tap is read from the starting activity's shadow
 * and built by hand. Its result is passed back with receiveResult, so the tests keep the real
 * order of start, finish and result delivery. Helpers find appointments and visitors by id in the
 * stub's JSON, so row positions follow the store's order rather than fixed numbers.
 */
package info.renmeren.bdbmember;

import static info.renmeren.bdbmember.AppHarness.row;
import static info.renmeren.bdbmember.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.viratallottee.AppointmentDetailsActivity;
import info.renmeren.bdbmember.viratallottee.EditAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.EditVisitorActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.VisitorDetailsActivity;
import stubs.server.MemberApiServer;

/** Scheduled appointments: the list (drawer, dashboard tile, VIP switch, search), details, edit and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledAppointmentsTest {

    /**
     * Base64 text that the edit test decodes and writes to a cache file, then hands back as the
     * gallery pick, so the add-visitor dialog has an image file to load.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC";

    /**
     * Can return null until the list's layout is in place, which is why waitForList checks for
     * null before reading the adapter.
     */
    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.fragment_today_appointments_rv);
    }

    /** Drawer → Scheduled appointments, waited for until the server's list is shown. */
    private static RecyclerView openFromDrawer(HomeActivity home) {
        // Calls the activity's navigation callback directly with the menu item, so the drawer
        // never has to be opened or animated.
        NavigationView nav = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_schedule_appointment));
        // With null as the old adapter, the wait ends as soon as any adapter is set, including one
        // that is already there.
        return waitForList(home, null);
    }

    /**
     * Ends once the list exists, has an adapter, and that adapter is a different object from old.
     * The tests rely on every load installing a new adapter, so passing the adapter shown before
     * an action is how they tell the action's result has arrived.
     */
    private static RecyclerView waitForList(HomeActivity home, RecyclerView.Adapter<?> old) {
        AppHarness.waitUntil(() -> list(home) != null && list(home).getAdapter() != null && list(home).getAdapter() != old);
        return list(home);
    }

    /**
     * Scans the stub's upcoming list for the AppointmentId and returns its position, which the
     * tests use as the row position because the list shows the same order. For example, if 114 is
     * the third object, it returns 2 and row(rv, 2) is tapped. A missing id fails with the id in
     * the message rather than with an index error later.
     */
    private static int indexOf(List<JsonObject> appointments, int appointmentId) {
        for (int i = 0; i < appointments.size(); i++) {
            if (appointments.get(i).get("AppointmentId").getAsInt() == appointmentId) {
                return i;
            }
        }
        throw new AssertionError("appointment " + appointmentId + " is not listed");
    }

    /**
     * Looks a visitor up by AppointmentVisitorId in the appointment's AppointmentVstr array.
     * Absence fails the test, so visitor(saved, 523) also checks that a removed visitor is still
     * in the stored record.
     */
    private static JsonObject visitor(JsonObject appointment, int visitorId) {
        for (JsonElement v : appointment.getAsJsonArray("AppointmentVstr")) {
            if (v.getAsJsonObject().get("AppointmentVisitorId").getAsInt() == visitorId) {
                return v.getAsJsonObject();
            }
        }
        throw new AssertionError("no visitor " + visitorId);
    }

    /**
     * Waits until the most recent dialog is showing and contains viewId. This keeps an earlier
     * dialog that is still reported as the latest from being mistaken for the one the last tap
     * opens.
     */
    private static Dialog latestDialogWith(int viewId) {
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the drawer list matches the stub's upcoming appointments, that a row's details
     * screen shows status, host, vehicle and visitors, and that a visitor row opens that visitor's
     * screen.
     */
    @Test
    public void drawerListsUpcomingAndARowOpensItsDetailsAndVisitor() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        // Both trailing arguments are null here, the same call every test uses for the unfiltered
        // drawer list.
        List<JsonObject> upcoming = server.store().upcomingFor(AppHarness.MEMBER, null, null);
        assertEquals(upcoming.size(), rv.getAdapter().getItemCount());

        // The row is found by appointment id 114, so a change in the seeded order does not change
        // which appointment is opened.
        row(rv, indexOf(upcoming, 114)).findViewById(R.id.appointment_ll_show_details).performClick();
        // nextStarted gives the intent the tap started, so building the activity from it runs the
        // screen as the tap would have.
        AppointmentDetailsActivity details = Robolectric.buildActivity(AppointmentDetailsActivity.class,
                AppHarness.nextStarted(home)).setup().get();
        View screen = details.getWindow().getDecorView();
        assertEquals("Approved", text(screen, R.id.appointment_details_tv_status));
        assertEquals("Asha Rao - BDB1001", text(screen, R.id.appointment_details_tv_host_name));
        // The expected vehicle number is read from the stub's record rather than written out, so
        // only the display is under test.
        assertEquals(server.store().appointment(114).get("VehicleRegistrationNo").getAsString(),
                text(screen, R.id.appointment_details_tv_vehicle_no));
        LinearLayout visitors = details.findViewById(R.id.appointment_details_ll_visitors);
        // Appointment 114 has two visitors, and index 1 is the second one.
        assertEquals(2, visitors.getChildCount());
        View ravi = visitors.getChildAt(1);
        assertEquals("Ravi Kumar", text(ravi, R.id.list_visitors_tv_name));
        // Waits for the row's photo to load before the row is tapped.
        AppHarness.waitForPhoto((ImageView) ravi.findViewById(R.id.list_visitors_iv_pic));

        // Tapping the visitor row starts the visitor screen from the details activity, so the next
        // started intent is read from details, not home.
        ravi.performClick();
        VisitorDetailsActivity visitor = Robolectric.buildActivity(VisitorDetailsActivity.class,
                AppHarness.nextStarted(details)).setup().get();
        assertEquals("Ravi Kumar", text(visitor.getWindow().getDecorView(), R.id.visitor_details_tv_name));
    }

    /**
     * Checks that the dashboard tile lists today's appointments, then that a name search and the
     * VIP switch each narrow the drawer's list to one row.
     */
    @Test
    public void dashboardTileListsTodaysAndTheVipSwitchAndSearchNarrowTheList() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        View tile = home.findViewById(R.id.dashboard_rl_scheduled_appointment);
        // Only a touch-down is dispatched, so the tile has to open the list from its touch
        // handling and not from a completed click.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        RecyclerView rv = waitForList(home, null);
        // Row count is compared with the stub's TodaysAppointment count, not with the upcoming
        // list.
        assertEquals(server.store().counts(AppHarness.MEMBER, 3).get("TodaysAppointment").getAsInt(),
                rv.getAdapter().getItemCount());

        // Switches to the drawer's list before searching, so the search starts from the full
        // upcoming list.
        rv = openFromDrawer(home);
        home.sIvSearch.performClick();
        // The touch below is aimed at etSearch's right edge, so the field must have been laid out,
        // with a non-zero right, before the coordinate is taken.
        AppHarness.waitUntil(() -> home.etSearch.getRight() > 0);
        home.etSearch.setText("Priya");
        // The adapter shown now is kept so that waitForList waits for the search result's new
        // adapter.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        // An ACTION_UP one pixel inside the field's right edge. For example, with right at 300 it
        // lands at x 299, where the search is triggered; the same event is reused for the second
        // search.
        MotionEvent onSearchIcon = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, home.etSearch.getRight() - 1, 1, 0);
        home.etSearch.dispatchTouchEvent(onSearchIcon);
        rv = waitForList(home, shown);
        // Exactly one upcoming appointment matches the typed name.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Priya Nair", text(row(rv, 0), R.id.appointment_tv_visitor_name));

        // With the text cleared and the switch on, the second search narrows by VIP alone, and its
        // single row must show the VIP tag.
        home.etSearch.setText("");
        home.swt_vip.setChecked(true);
        shown = rv.getAdapter();
        home.etSearch.dispatchTouchEvent(onSearchIcon);
        rv = waitForList(home, shown);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Karan Malhotra", text(row(rv, 0), R.id.appointment_tv_visitor_name));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tvVipTag).getVisibility());
    }

    /**
     * Edits appointment 118 end to end (dates, time, an added visitor with a photo, an edited
     * visitor and a removed one), then checks the stored record, the mail, the photo and the list
     * row.
     */
    @Test
    public void editAndSaveReachesTheServerAndShowsInTheList() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        // Opens the edit screen of appointment 118, found by id.
        row(rv, indexOf(server.store().upcomingFor(AppHarness.MEMBER, null, null), 118))
                .findViewById(R.id.appointment_iv_edit).performClick();
        // The edit screen is started for a result. The IntentForResult is kept so that the result
        // can be returned to home once editing is done.
        ShadowActivity.IntentForResult toEdit = shadowOf(home).getNextStartedActivityForResult();
        EditAppointmentActivity edit = Robolectric.buildActivity(EditAppointmentActivity.class, toEdit.intent).setup().get();
        // Waits for the employee field's adapter before touching the form, which the helper below
        // describes as the hosts having loaded.
        AppHarness.waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edit_appointment_atv_employee)).getAdapter() != null);

        // new date and start time, through the pickers
        LocalDate day = LocalDate.now().plusDays(5);
        // Both dates are set to the same day, five days ahead. Each pass opens the "datePicker"
        // fragment, sets and confirms the date, then waits for the fragment to go, so the second
        // click does not find the first picker. updateDate takes a zero-based month, so a March
        // date passes 2.
        for (int id : new int[]{R.id.create_appointment_et_start_date, R.id.create_appointment_et_end_date}) {
            AppHarness.click(edit, id);
            AppHarness.waitUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
            DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                    .findFragmentByTag("datePicker")).getDialog();
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.waitUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
        }
        AppHarness.click(edit, R.id.create_appointment_et_start_time);
        // The time picker lives in the platform fragment manager under "Timepickerdialog", unlike
        // the date picker, which lives in the support manager.
        AppHarness.waitUntil(() -> edit.getFragmentManager().findFragmentByTag("Timepickerdialog") != null);
        Dialog clock = ((TimePickerDialog) edit.getFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog();
        ((RadialPickerLayout) clock.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(10, 30));
        // Confirms 10:30 local time, the value checked in UTC after saving and as "10:30 AM" in
        // the list.
        clock.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        // add a visitor, with a photo from the gallery
        AppHarness.click(edit, R.id.edit_appointment_btn_add);
        // The add-visitor dialog is taken only once its mobile field exists.
        Dialog add = latestDialogWith(R.id.add_visitor_et_mobile);
        ((EditText) add.findViewById(R.id.add_visitor_et_mobile)).setText("9812345678");
        ((EditText) add.findViewById(R.id.add_visitor_et_first_name)).setText("Kiran");
        ((EditText) add.findViewById(R.id.add_visitor_et_last_name)).setText("Joshi");
        // Only the first proof row is filled in.
        LinearLayout proofs = add.findViewById(R.id.add_visitor_ll_proofs);
        ((EditText) proofs.getChildAt(0).findViewById(R.id.et_proof_no)).setText("ABCDE1234F");
        // Tapping the picture shows a chooser; item position 1 is the one that starts an activity
        // for result, which is read back below.
        add.findViewById(R.id.add_visitor_iv_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        File png = new File(edit.getCacheDir(), "kiran.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        // Returns RESULT_OK with the file's Uri as data, in the same way a gallery pick would.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHarness.waitUntil(() -> ((ImageView) add.findViewById(R.id.add_visitor_iv_pic)).getDrawable() != null);
        add.findViewById(R.id.add_visitor_btn_submit).performClick();
        // A complete entry closes the dialog on submit.
        assertFalse(add.isShowing());

        // edit Tara (first row), then remove Imran (first row once Tara moved to the end)
        RecyclerView visitors = edit.findViewById(R.id.create_appointment_rv_visitors);
        // Before its edit, the first visitor is in row 0.
        assertEquals("Tara Bhatt", text(row(visitors, 0), R.id.list_visitors_tv_name));
        row(visitors, 0).findViewById(R.id.list_visitors_iv_edit).performClick();
        ShadowActivity.IntentForResult toVisitor = shadowOf(edit).getNextStartedActivityForResult();
        EditVisitorActivity editVisitor = Robolectric.buildActivity(EditVisitorActivity.class, toVisitor.intent).setup().get();
        AppHarness.type(editVisitor, R.id.edit_visitor_et_company_name, "Bhatt Studios");
        AppHarness.click(editVisitor, R.id.edit_visitor_btn_submit);
        // The visitor screen's own result code and intent are passed back. The edited visitor then
        // moves to the end of the list, so row 0 holds the next visitor.
        shadowOf(edit).receiveResult(toVisitor.intent, shadowOf(editVisitor).getResultCode(), shadowOf(editVisitor).getResultIntent());
        assertEquals("Imran Sheikh", text(row(visitors, 0), R.id.list_visitors_tv_name));
        // Removing a visitor asks for a remark first. Three visitors (two existing plus the one
        // added) less the removed one leaves two rows.
        row(visitors, 0).findViewById(R.id.list_visitors_iv_delete).performClick();
        Dialog remove = latestDialogWith(R.id.dialog_delete_et_remark);
        ((EditText) remove.findViewById(R.id.dialog_delete_et_remark)).setText("Not needed");
        remove.findViewById(R.id.dialog_logout_btn_yes).performClick();
        assertEquals(2, visitors.getAdapter().getItemCount());

        // Saving asks for confirmation in a message dialog, and confirming finishes the edit
        // screen.
        AppHarness.click(edit, R.id.toolbar_iv_done);
        latestDialogWith(R.id.dialog_message_btn_positive).findViewById(R.id.dialog_message_btn_positive).performClick();
        assertTrue(edit.isFinishing());
        // The list's adapter is kept before the result is delivered, so the later waitForList
        // waits for the reload the result causes.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        shadowOf(home).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        JsonObject saved = server.store().appointment(118);
        // Expected start is the chosen day at 10:30 local time, converted to UTC and written
        // without an offset. In a +05:30 zone, 10:30 becomes "…T05:00:00".
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(day.atTime(10, 30)
                .atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)), saved.get("ApptStartDateTime").getAsString());
        assertEquals("Bhatt Studios", visitor(saved, 522).get("Company").getAsString());
        // The removed visitor stays in the stored record, flagged IsDeleted and carrying the
        // remark.
        assertTrue(visitor(saved, 523).get("IsDeleted").getAsBoolean());
        assertEquals("Not needed", visitor(saved, 523).get("ReqRemarks").getAsString());
        // The added visitor is third in the stored array, after both existing visitors, the
        // removed one included.
        JsonObject kiran = saved.getAsJsonArray("AppointmentVstr").get(2).getAsJsonObject();
        assertEquals("Kiran", kiran.get("FirstName").getAsString());
        assertEquals("ABCDE1234F", kiran.getAsJsonArray("ApptVstrIdProofs").get(0).getAsJsonObject().get("IdProofNo").getAsString());
        // The mail is sent asynchronously, so the test waits for it before reading the first
        // mail's subject.
        AppHarness.waitUntil(() -> !server.store().mailsTo("tara@bhatt-media.example").isEmpty());
        assertTrue(server.store().mailsTo("tara@bhatt-media.example").get(0).get("Subject").getAsString().startsWith("Appointment updated"));
        // The gallery photo is stored against the new visitor's id.
        assertTrue(server.store().photo("AppointmentVisitorId", kiran.get("AppointmentVisitorId").getAsInt()) != null);

        // back in the list, the appointment shows its new time
        rv = waitForList(home, before);
        // The row is found again by id, because the new time can change its place in the list.
        View moved = row(rv, indexOf(server.store().upcomingFor(AppHarness.MEMBER, null, null), 118));
        assertTrue(text(moved, R.id.appointment_tv_start_date).endsWith("10:30 AM"));
    }

    /**
     * Checks that, after a removal, a row's buttons act on the visitor now shown in it, and that a
     * newly added visitor's photo opens in the edit screen.
     */
    @Test
    public void editScreenRowsActOnTheirOwnVisitorOnceOneIsRemoved() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The edit screen is built straight from the intent that the list's edit icon started.
        EditAppointmentActivity edit = Robolectric.buildActivity(EditAppointmentActivity.class, editorOf118(server, home)).setup().get();
        Dialog add = addKiranJoshi(edit);
        ((EditText) ((LinearLayout) add.findViewById(R.id.add_visitor_ll_proofs)).getChildAt(0).findViewById(R.id.et_proof_no)).setText("ABCDE1234F");
        add.findViewById(R.id.add_visitor_btn_submit).performClick();

        // the photo of a visitor added here opens in this screen
        RecyclerView visitors = edit.findViewById(R.id.create_appointment_rv_visitors);
        // Row 2 is the visitor just added, after the two existing ones.
        row(visitors, 2).findViewById(R.id.list_visitors_iv_pic).performClick();
        Context shownIn = latestDialogWith(R.id.tvOgImageVisitorName).getContext();
        // Unwraps the dialog's ContextWrapper chain until it reaches the edit screen or a context
        // that is not a wrapper, so the assertion shows whether the dialog was shown in this
        // screen.
        while (shownIn instanceof ContextWrapper && shownIn != edit) {
            shownIn = ((ContextWrapper) shownIn).getBaseContext();
        }
        assertTrue(shownIn == edit);
        // Tara goes; the first row is then Imran's, and its delete removes Imran, not Tara again
        for (String name : new String[]{"Tara Bhatt", "Imran Sheikh"}) {
            assertEquals(name, text(row(visitors, 0), R.id.list_visitors_tv_name));
            row(visitors, 0).findViewById(R.id.list_visitors_iv_delete).performClick();
            Dialog remove = latestDialogWith(R.id.dialog_delete_et_remark);
            ((EditText) remove.findViewById(R.id.dialog_delete_et_remark)).setText("Not needed");
            remove.findViewById(R.id.dialog_logout_btn_yes).performClick();
        }
        assertEquals("Kiran Joshi", text(row(visitors, 0), R.id.list_visitors_tv_name));
        assertEquals(1, visitors.getAdapter().getItemCount());
    }

    /**
     * Checks that an add-visitor dialog still rejects duplicate proofs and can be filled from a
     * favourite, that saving mails exactly once, that the screen's static context is released on
     * destroy, and that an appointment with no host ids opens.
     */
    @Test
    public void editChecksANewVisitorInFullMailsOnceWithoutPhotosAndLetsTheScreenGo() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        Intent toEdit = editorOf118(server, home);
        // The controller is kept so that the screen's lifecycle can be ended later.
        ActivityController<EditAppointmentActivity> screen = Robolectric.buildActivity(EditAppointmentActivity.class, toEdit).setup();
        EditAppointmentActivity edit = screen.get();

        // a visitor with a pincode still has the duplicate proof check
        Dialog add = addKiranJoshi(edit);
        ((EditText) add.findViewById(R.id.add_visitor_et_pincode)).setText("400001");
        LinearLayout proofs = add.findViewById(R.id.add_visitor_ll_proofs);
        // Proof rows 3 and 4 get the same number, so submitting must leave the dialog open.
        for (int i : new int[]{3, 4}) {
            ((EditText) proofs.getChildAt(i).findViewById(R.id.et_proof_no)).setText("MH1220190001234");
        }
        add.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertTrue(add.isShowing());
        // a favourite stored without an ISD code fills the form
        add.findViewById(R.id.add_visitor_fl_add_favorite).performClick();
        // The favourite pick is delivered with result code 10103 and a favourite whose JSON has no
        // ISD code; the first name filling in shows the form accepted it.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 10103, new Intent().putExtra("CLICKED_FAV_VISITOR",
                new Gson().fromJson("{FavoriteVisitorId:51,FirstName:Neha,LastName:Shah,Mobile:'9820012345'}", FavVisitorDetails.class)));
        assertEquals("Neha", ((EditText) add.findViewById(R.id.add_visitor_et_first_name)).getText().toString());
        // Closing the dialog drops the unsaved visitor, so the save below has no new photos.
        add.findViewById(R.id.add_visitor_iv_close).performClick();

        // saved without new photos: the update mail goes out once
        AppHarness.click(edit, R.id.toolbar_iv_done);
        latestDialogWith(R.id.dialog_message_btn_positive).findViewById(R.id.dialog_message_btn_positive).performClick();
        AppHarness.waitUntil(() -> !server.store().mailsTo("tara@bhatt-media.example").isEmpty());
        // Exactly one mail is sent to the host's address.
        assertEquals(1, server.store().mailsTo("tara@bhatt-media.example").size());
        // Destroying the screen must leave the static context no longer pointing at it.
        screen.pause().stop().destroy();
        assertTrue(EditAppointmentActivity.context != edit);

        // an appointment with neither host id opens
        AppointmentDetails noIds = (AppointmentDetails) toEdit.getSerializableExtra("DETAILS");
        noIds.setBDBId(null);
        noIds.setOnBehalfBDBId(null);
        Robolectric.buildActivity(EditAppointmentActivity.class, new Intent(toEdit).putExtra("DETAILS", noIds)).setup();
    }

    /**
     * Cancels appointment 117 with a remark, then checks the stored status and remark and that the
     * reopened list has one row fewer.
     */
    @Test
    public void cancelWithARemarkTakesTheAppointmentOffTheList() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        int listed = rv.getAdapter().getItemCount();
        row(rv, indexOf(server.store().upcomingFor(AppHarness.MEMBER, null, null), 117))
                .findViewById(R.id.appointment_iv_delete).performClick();
        Dialog ask = latestDialogWith(R.id.dialog_delete_et_remark);
        ((EditText) ask.findViewById(R.id.dialog_delete_et_remark)).setText("Client postponed");
        ask.findViewById(R.id.dialog_logout_btn_yes).performClick();
        latestDialogWith(R.id.dialog_message_btn_positive).findViewById(R.id.dialog_message_btn_positive).performClick();

        JsonObject cancelled = server.store().appointment(117);
        assertEquals("Cancelled", cancelled.get("HostReqStatus").getAsString());
        assertEquals("Client postponed", cancelled.get("ApptRemarks").getAsString());
        // The list is reopened from the drawer to pick up the server's new list.
        rv = openFromDrawer(home);
        assertEquals(listed - 1, rv.getAdapter().getItemCount());
    }

    /** Taps the edit icon of appointment 118 in the drawer's list: the intent that opens its edit screen. */
    private static Intent editorOf118(MemberApiServer server, HomeActivity home) {
        // Goes through openFromDrawer, so home must be signed in. It returns the started intent
        // without building the edit screen.
        row(openFromDrawer(home), indexOf(server.store().upcomingFor(AppHarness.MEMBER, null, null), 118))
                .findViewById(R.id.appointment_iv_edit).performClick();
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** Once the hosts are loaded, opens the add-visitor dialog and types Kiran Joshi's mobile and name. */
    private static Dialog addKiranJoshi(EditAppointmentActivity edit) {
        // Waits for the hosts before opening the dialog, so the dialog opens on a loaded form.
        AppHarness.waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edit_appointment_atv_employee)).getAdapter() != null);
        AppHarness.click(edit, R.id.edit_appointment_btn_add);
        Dialog add = latestDialogWith(R.id.add_visitor_et_mobile);
        ((EditText) add.findViewById(R.id.add_visitor_et_mobile)).setText("9812345678");
        ((EditText) add.findViewById(R.id.add_visitor_et_first_name)).setText("Kiran");
        ((EditText) add.findViewById(R.id.add_visitor_et_last_name)).setText("Joshi");
        return add;
    }

    /** Edit appointment 118 from the list, then its first visitor (Tara): the intent that opens the visitor screen. */
    private static Intent taraEditor(MemberApiServer server, HomeActivity home) {
        // This edit screen is built only to get the visitor intent, and its other state is
        // discarded.
        EditAppointmentActivity edit = Robolectric.buildActivity(EditAppointmentActivity.class, editorOf118(server, home)).setup().get();
        row(edit.findViewById(R.id.create_appointment_rv_visitors), 0).findViewById(R.id.list_visitors_iv_edit).performClick();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static EditText proofNo(EditVisitorActivity visitor, int row) {
        // Returns the proof-number field of the given row in the visitor screen's proof list.
        return ((LinearLayout) visitor.findViewById(R.id.edit_visitor_ll_proofs)).getChildAt(row).findViewById(R.id.et_proof_no);
    }

    /**
     * Checks that Reset unlocks a form that a known mobile number filled in, and that afterwards
     * the duplicate-proof rule still holds and a shorter UK postcode is accepted.
     */
    @Test
    public void visitorResetOpensTheFormAgainAndEveryRuleStillApplies() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        EditVisitorActivity visitor = Robolectric.buildActivity(EditVisitorActivity.class, taraEditor(server, home)).setup().get();
        // Waits until the country list has loaded, since the country fields below are matched
        // against it.
        AppHarness.waitUntil(() -> Dependices.getCountryList(visitor) != null);
        EditText mobile = visitor.findViewById(R.id.edit_visitor_et_mobile);
        EditText first = visitor.findViewById(R.id.edit_visitor_et_first_name);

        // a known visitor's number fills and locks the form; Reset opens it again
        AppHarness.click(visitor, R.id.edit_visitor_btn_reset);
        mobile.setText("9876543210");
        // Moving focus from the mobile field to the first name triggers the lookup, and a known
        // number disables the form.
        mobile.requestFocus();
        first.requestFocus();
        AppHarness.waitUntil(() -> !first.isEnabled());
        AppHarness.click(visitor, R.id.edit_visitor_btn_reset);
        assertTrue(first.isEnabled());

        // a valid pincode does not let one number pass in two proof rows
        first.setText("Tara");
        AppHarness.type(visitor, R.id.edit_visitor_et_last_name, "Bhatt");
        AppHarness.type(visitor, R.id.edit_visitor_et_pincode, "400001");
        proofNo(visitor, 0).setText("ABCDE1234F");
        // Rows 0 and 2 share a number, so submit is refused and the screen stays open.
        proofNo(visitor, 2).setText("ABCDE1234F");
        AppHarness.click(visitor, R.id.edit_visitor_btn_submit);
        assertFalse(visitor.isFinishing());

        // moved to the UK, with a postcode shorter than a pincode, the visitor is taken with the rows Reset gave
        proofNo(visitor, 0).setText("");
        AppHarness.type(visitor, R.id.edit_visitor_et_country_code, "44");
        AppHarness.type(visitor, R.id.edit_visitor_et_country, "United Kingdom");
        AppHarness.type(visitor, R.id.edit_visitor_et_pincode, "SW1A");
        AppHarness.click(visitor, R.id.edit_visitor_btn_submit);
        assertTrue(visitor.isFinishing());
        VisitorDetails saved = (VisitorDetails) shadowOf(visitor).getResultIntent().getSerializableExtra("VISITOR_DETAILS");
        // Row 2 keeps IdProofId 3, as Reset laid the proof rows out.
        assertEquals(3, saved.getApptVstrIdProofs().get(2).getIdProofId());
        assertEquals("ABCDE1234F", saved.getApptVstrIdProofs().get(2).getIdProofNo());
    }

    /**
     * Checks that Reset still clears the visitor form when the screen's lists failed to load.
     */
    @Test
    public void visitorResetWorksWhenTheProofAndCountryListsCouldNotLoad() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        Intent toVisitor = taraEditor(server, home);
        // Stops the server after the intent is obtained, so every load the visitor screen starts
        // fails.
        server.stop();
        EditVisitorActivity visitor = Robolectric.buildActivity(EditVisitorActivity.class, toVisitor).setup().get();
        // Waits until the progress dialog is gone, meaning the failed loads have finished, before
        // Reset is tapped.
        AppHarness.waitUntil(() -> !ProgressDialog.isShowing());
        AppHarness.click(visitor, R.id.edit_visitor_btn_reset);
        assertEquals("", text(visitor.getWindow().getDecorView(), R.id.edit_visitor_et_first_name));
    }
}
