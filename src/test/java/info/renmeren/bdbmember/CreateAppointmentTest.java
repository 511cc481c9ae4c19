/*
 * Robolectric tests drive the create-appointment screen of the home activity against a stub member
 * API server, then check what the server's store recorded. Each test starts a fresh server through
 * AppHarness, signs in and opens the screen from the drawer, waiting for the employee field to
 * fill before touching anything else. Static helpers open the add-visitor dialog, find proof rows
 * by label, set dates and times through the pickers, write a photo file and read the snackbar, and
 * the tests call them in the order a user would act. Reads of the store inside waits and
 * assertions lock on the store object.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import info.renmeren.bdbmember.fragments.HomeFragment;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAppointmentTest {

    /**
     * Signs in as the harness member, selects the create-appointment item through the activity's
     * own navigation callback, and returns only once the screen has loaded its data.
     */
    static HomeActivity openCreateAppointment() {
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        android.support.design.widget.NavigationView nav = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_create_appointment));
        // The employee field is filled with the signed-in member's name and id once the screen's
        // lookup completes, so this text is the signal that the form is ready.
        AppHarness.waitUntil(() -> "Asha Rao - BDB1001".equals(text(home, R.id.create_appointment_atv_employee)));
        return home;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity version but for a dialog; the cast fails with ClassCastException if the
     * id is not a TextView, and the call throws NullPointerException if the dialog lacks the id.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the add-visitor dialog with the "+" button (proof types and countries load first). */
    static Dialog openVisitorDialog(HomeActivity home) {
        // Remembers the current dialog so the wait below can tell a newly opened one from a stale
        // one; without it, a dialog left from an earlier visitor would pass at once.
        Dialog before = ShadowDialog.getLatestDialog();
        AppHarness.click(home, R.id.create_appointment_btn_add);
        // The mobile field being present means the dialog's content has been inflated, not just
        // that some dialog is showing.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_visitor_et_mobile) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Scans the proof rows for the one whose label equals the given text; the AssertionError makes
     * a missing or renamed label fail with its name instead of a NullPointerException later.
     */
    static EditText proofField(Dialog d, String label) {
        LinearLayout rows = d.findViewById(R.id.add_visitor_ll_proofs);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_proof_type)).getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.et_proof_no);
            }
        }
        throw new AssertionError("no proof row " + label);
    }

    /** Picks a day in the date picker the field opens, as a tap on OK would. */
    static void pickDate(HomeActivity home, int field, Calendar day) {
        AppHarness.click(home, field);
        // The click only commits the dialog fragment, so pending transactions are run before the
        // tag lookup, which would otherwise return null.
        home.getSupportFragmentManager().executePendingTransactions();
        // The date picker lives in the support fragment manager under "datePicker", while the time
        // picker below is found in the platform fragment manager.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Calendar months are zero-based, as DatePicker.updateDate expects, so the value passes
        // unchanged, e.g. January is 0 in both.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button makes the dialog hand the chosen date to its listener, as a
        // tap on OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> true);
    }

    /** Sets a time through the time picker the field opens (its OK reports to the home screen). */
    static void pickTime(HomeActivity home, int field, int hour, int minute) {
        AppHarness.click(home, field);
        // Runs the pending platform transaction so the picker fragment can be found by the tag
        // "Timepickerdialog".
        home.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // Calls the activity's callback directly with seconds as 0, which is what the picker's OK
        // would report.
        home.onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
    }

    /**
     * Writes a 40 by 40 solid-colour bitmap as a PNG into the cache directory and returns it; the
     * fixed name means each call overwrites the previous file. PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    static File photoFile(Activity a) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(a.getCacheDir(), "visitor.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The text of the snackbar the screen shows, waited for. */
    static String snackbar(Activity a) {
        // The snackbar text view is added to the window only when the snackbar shows, so it is
        // looked up from the decor view after waiting for it.
        AppHarness.waitUntil(() -> a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void createsAppointmentWithTypedAndLookedUpVisitors() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = openCreateAppointment();
        // The store appends, so this count is also the index the new appointment will have, used
        // further down.
        int before = server.store().appointments.size();

        // A date one day ahead keeps the chosen start after the current time whatever hour the
        // test runs; Calendar.add rolls the month and year, so 31 December becomes 1 January.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(home, R.id.create_appointment_et_start_date, tomorrow);
        pickTime(home, R.id.create_appointment_et_start_time, 10, 30);
        pickTime(home, R.id.create_appointment_et_end_time, 11, 45);
        // 10:30 is shown in 12-hour form with its AM marker.
        assertEquals("10:30 AM", text(home, R.id.create_appointment_et_start_time));
        // Only the start date is picked, so this checks that the end date copies it.
        assertEquals(text(home, R.id.create_appointment_et_start_date), text(home, R.id.create_appointment_et_end_date));

        // parking with its rates
        home.findViewById(R.id.create_appointment_cb_parking).performClick();
        // Ticking parking reveals the vehicle number field, which is hidden before.
        assertEquals(View.VISIBLE, home.findViewById(R.id.create_appointment_et_vehicle_no).getVisibility());
        AppHarness.type(home, R.id.create_appointment_et_vehicle_no, "MH01AB1234");
        AppHarness.click(home, R.id.create_appointment_tv_show_parking_dtls);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.parking_details_rv_list) != null);
        Dialog rates = ShadowDialog.getLatestDialog();
        RecyclerView rateList = rates.findViewById(R.id.parking_details_rv_list);
        // The rate dialog lists one row for each parking rate held in the store.
        assertEquals(server.store().parkingRates.size(), rateList.getAdapter().getItemCount());
        rates.findViewById(R.id.parking_details_btn_close).performClick();

        // first visitor: typed by hand, with a photo from the gallery
        Dialog d = openVisitorDialog(home);
        // The add-visitor dialog opens with the country and its dialling code already filled.
        assertEquals("91", text(d, R.id.add_visitor_et_country_code));
        assertEquals("India", text(d, R.id.add_visitor_et_country));
        ((EditText) d.findViewById(R.id.add_visitor_et_mobile)).setText("9820055501");
        ((EditText) d.findViewById(R.id.add_visitor_et_first_name)).setText("Anil");
        ((EditText) d.findViewById(R.id.add_visitor_et_last_name)).setText("Mehta");
        ((EditText) d.findViewById(R.id.add_visitor_et_email)).setText("anil@mehta.example");
        ((EditText) d.findViewById(R.id.add_visitor_et_address_one)).setText("5 Hill Road");
        ((EditText) d.findViewById(R.id.add_visitor_et_pincode)).setText("400050");
        proofField(d, "PAN Card No.").setText("ABCDE1234F");
        // setText passes through the field's input filters, so an empty result shows the "@"
        // character is not accepted in this proof number.
        proofField(d, "Driving License No.").setText("@");
        assertEquals("", proofField(d, "Driving License No.").getText().toString());

        // Tapping the photo opens a chooser; list position 1 is the gallery entry the test then
        // answers.
        d.findViewById(R.id.add_visitor_iv_pic).performClick();
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        // The intent the app started for a result is taken back so that the same request can
        // receive the result below.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(photoFile(home)));
        // Returns a file Uri as a successful gallery pick, which the screen then loads into the
        // visitor's picture.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
        // The picture is set after the result is handled, so the submit waits until the image view
        // holds a drawable.
        AppHarness.waitUntil(() -> ((android.widget.ImageView) d.findViewById(R.id.add_visitor_iv_pic)).getDrawable() != null);
        d.findViewById(R.id.add_visitor_btn_submit).performClick();
        // A valid visitor closes the dialog; a refused one would leave it showing.
        assertFalse(d.isShowing());

        // second visitor: looked up by mobile number, an authenticated visitor
        Dialog d2 = openVisitorDialog(home);
        EditText mobile = d2.findViewById(R.id.add_visitor_et_mobile);
        mobile.setText("9876543210");
        // Invokes the focus-change listener with hasFocus false, as leaving the field would, which
        // starts the lookup of a known visitor by this number.
        mobile.getOnFocusChangeListener().onFocusChange(mobile, false);
        // The mobile field is disabled once the lookup has filled the form, so this marks the
        // lookup as done.
        AppHarness.waitUntil(() -> !mobile.isEnabled());
        assertEquals("Ravi", text(d2, R.id.add_visitor_et_first_name));
        assertEquals("K1234567", proofField(d2, "Passport No.").getText().toString());
        d2.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertFalse(d2.isShowing());
        RecyclerView visitors = home.findViewById(R.id.create_appointment_rv_visitors);
        assertEquals(2, visitors.getAdapter().getItemCount());

        // The toolbar's done action submits the appointment.
        home.sIvDone.performClick();
        // Waits for both the stored appointment and a mail to the looked-up visitor, so the store
        // is complete before the assertions read it.
        AppHarness.waitUntil(() -> {
            synchronized (server.store()) {
                return server.store().appointments.size() == before + 1 && !server.store().mailsTo("ravi.kumar@kumar-textiles.example").isEmpty();
            }
        });
        JsonObject appt;
        synchronized (server.store()) {
            // The new appointment sits at the index counted before the test acted.
            appt = server.store().appointments.get(before);
            assertEquals("BDB1001", appt.get("BDBId").getAsString());
            assertTrue(appt.get("VisitorParkingRequired").getAsBoolean());
            assertEquals("MH01AB1234", appt.get("VehicleRegistrationNo").getAsString());
            assertEquals(2, appt.getAsJsonArray("AppointmentVstr").size());
            // Visitors are stored in the order they were added: the typed one first, the looked-up
            // one second.
            JsonObject typed = appt.getAsJsonArray("AppointmentVstr").get(0).getAsJsonObject();
            JsonObject known = appt.getAsJsonArray("AppointmentVstr").get(1).getAsJsonObject();
            assertEquals("Anil", typed.get("FirstName").getAsString());
            assertEquals("ABCDE1234F", typed.getAsJsonArray("ApptVstrIdProofs").get(0).getAsJsonObject().get("IdProofNo").getAsString());
            assertTrue(known.get("IsAuthenticatedVisitor").getAsBoolean());
            // The uploaded photo is stored under the visitor id the server gave the typed visitor.
            assertNotNull(server.store().photo("AppointmentVisitorId", typed.get("AppointmentVisitorId").getAsInt()));
        }
        Dialog done = ShadowDialog.getLatestDialog();
        // After saving, a message dialog reports success; its positive button returns the home
        // screen to the dashboard fragment.
        assertEquals(home.getString(R.string.appt_created_success), text(done, R.id.dialog_message_tv_message));
        done.findViewById(R.id.dialog_message_btn_positive).performClick();
        AppHarness.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void endBeforeStartIsRefusedWithItsMessage() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = openCreateAppointment();
        int before = server.store().appointments.size();

        // a visitor without any ID proof is taken: proofs are optional
        Dialog d = openVisitorDialog(home);
        ((EditText) d.findViewById(R.id.add_visitor_et_mobile)).setText("9820055502");
        ((EditText) d.findViewById(R.id.add_visitor_et_first_name)).setText("Sunil");
        ((EditText) d.findViewById(R.id.add_visitor_et_last_name)).setText("Joshi");
        d.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertFalse(d.isShowing());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(home, R.id.create_appointment_et_start_date, tomorrow);
        // Both times fall on the same day with the end at 14:00 before the start at 15:00, which
        // the screen rejects with its invalid-date message.
        pickTime(home, R.id.create_appointment_et_start_time, 15, 0);
        pickTime(home, R.id.create_appointment_et_end_time, 14, 0);
        home.sIvDone.performClick();

        assertEquals(home.getString(R.string.error_invalid_date), snackbar(home));
        // The pause plus a wait leaves time for any request sent despite the error to reach the
        // server before checking that nothing was stored.
        Thread.sleep(300);
        AppHarness.waitUntil(() -> true);
        synchronized (server.store()) {
            assertEquals(before, server.store().appointments.size());
        }
    }

    @Test
    public void sameMobileIsRefusedAlsoWithAPincodeOrFromAbroadWithAPassport() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = openCreateAppointment();
        // The same mobile is tried three times: the first India entry is accepted, and the second
        // India entry with a pincode and the United Kingdom entry with a passport must both be
        // refused.
        for (String country : new String[]{"India", "India", "United Kingdom"}) {
            Dialog d = openVisitorDialog(home);
            ((EditText) d.findViewById(R.id.add_visitor_et_country)).setText(country);
            ((EditText) d.findViewById(R.id.add_visitor_et_mobile)).setText("9820055502");
            ((EditText) d.findViewById(R.id.add_visitor_et_first_name)).setText("Sunil");
            ((EditText) d.findViewById(R.id.add_visitor_et_last_name)).setText("Joshi");
            ((EditText) d.findViewById(R.id.add_visitor_et_pincode)).setText("400050");
            proofField(d, "Passport No.").setText("K7654321");
            d.findViewById(R.id.add_visitor_btn_submit).performClick();
            // Close is clicked on every pass: after an accepted submit the dialog is already gone,
            // and after a refused one this shuts it so the next pass opens a fresh dialog.
            d.findViewById(R.id.add_visitor_iv_close).performClick();
        }
        // Only the first of the three entries reached the visitor list.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.create_appointment_rv_visitors)).getAdapter().getItemCount());
    }
}
