/*
 * A Robolectric test edits a pending visitor request from start to save against the stub server.
 * It marks stored appointment 119 as needing parking, signs in, finds that request's row in the
 * pending-visitors list by visitor name, and starts the edit activity with the intent the list
 * launched. It opens and closes the parking rates, types a new host, adds one visitor with a
 * gallery photo after a refused mobile number and a second without a photo, then confirms the
 * save. After the photo uploads finish it checks the saved host, which visitor has a stored photo,
 * and that no log tagged BODY holds the first visitor's accepted mobile number.
 */
package info.renmeren.bdbmember;

import static info.renmeren.bdbmember.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.viratallottee.EditRequestActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;

/** Editing a pending visitor request: parking rates, host, added visitors with and without a photo, save. */
@RunWith(RobolectricTestRunner.class)
public class EditRequestTest {

    /**
     * Base64 text of a PNG image, decoded at run time into the file that the gallery result points
     * to.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC";

    /**
     * Waits until the newest dialog is showing and contains the given view, then returns it; a
     * dialog that was just dismissed does not pass.
     */
    private static Dialog latestDialogWith(int viewId) {
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the add-visitor dialog and fills the mobile, names, pincode and the first proof row. */
    private static Dialog addVisitor(EditRequestActivity edit, String mobile, String first, String pan) {
        AppHarness.click(edit, R.id.edit_request_btn_add);
        Dialog add = latestDialogWith(R.id.add_visitor_et_mobile);
        ((EditText) add.findViewById(R.id.add_visitor_et_mobile)).setText(mobile);
        ((EditText) add.findViewById(R.id.add_visitor_et_first_name)).setText(first);
        ((EditText) add.findViewById(R.id.add_visitor_et_last_name)).setText("Joshi");
        ((EditText) add.findViewById(R.id.add_visitor_et_pincode)).setText("400001");
        LinearLayout proofs = add.findViewById(R.id.add_visitor_ll_proofs);
        ((EditText) proofs.getChildAt(0).findViewById(R.id.et_proof_no)).setText(pan);
        return add;
    }

    /**
     * Returns the id of the first visitor with this first name, or fails with the name if none
     * matches.
     */
    private static int visitorId(JsonObject appointment, String firstName) {
        for (JsonElement v : appointment.getAsJsonArray("AppointmentVstr")) {
            if (v.getAsJsonObject().get("FirstName").getAsString().equals(firstName)) {
                return v.getAsJsonObject().get("AppointmentVisitorId").getAsInt();
            }
        }
        throw new AssertionError("no visitor " + firstName);
    }

    @Test
    public void editedRequestIsSavedWithTheNewHostAndEachVisitorsOwnPhoto() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        // Parking is set on the stored request before sign-in, so the app loads it with parking
        // already on.
        synchronized (server.store()) {
            server.store().appointment(119).addProperty("VisitorParkingRequired", true);
            server.store().appointment(119).addProperty("VehicleRegistrationNo", "MH01AB1234");
        }
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_pending_visitor));
        AppHarness.waitUntil(() -> home.findViewById(R.id.pending_visitors_rv_list) != null
                && ((RecyclerView) home.findViewById(R.id.pending_visitors_rv_list)).getAdapter() != null);
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        View amit = null;
        // The loop has no upper bound and ends only when a row shows the wanted visitor name.
        for (int i = 0; amit == null; i++) {
            View row = AppHarness.row(list, i);
            amit = "Amit Verma".equals(text(row, R.id.pending_requests_tv_visitor_name)) ? row : null;
        }
        amit.findViewById(R.id.pending_requests_iv_edit).performClick();
        // The edit screen is started with the same intent the list launched for a result.
        EditRequestActivity edit = AppHarness.start(EditRequestActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        // Both the employee adapter and the shared CreateAppointmentFragment.settings must be
        // loaded before the host is typed and visitors are added.
        AppHarness.waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edit_request_atv_employee)).getAdapter() != null
                && CreateAppointmentFragment.settings != null);

        // the parking rates open from their link
        AppHarness.click(edit, R.id.edit_request_tv_show_parking_dtls);
        latestDialogWith(R.id.parking_details_rv_list).findViewById(R.id.parking_details_btn_close).performClick();

        // The host is typed in the "name - id" form the employee field offers.
        AppHarness.type(edit, R.id.edit_request_atv_employee, "Vikram Shah - BDB1002");

        // a valid pincode does not let Amit's number pass for another visitor; then a photo from the gallery
        Dialog add = addVisitor(edit, "9820012363", "Kiran", "ABCDE1234F");
        // This number belongs to a visitor already on the request, so the submit is refused and
        // the dialog stays open even though the pincode is valid.
        add.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.add_visitor_et_mobile)).setText("9812345678");
        add.findViewById(R.id.add_visitor_iv_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        File png = new File(edit.getCacheDir(), "kiran.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picture appears only after the result is handled, so submit waits for the drawable.
        AppHarness.waitUntil(() -> ((ImageView) add.findViewById(R.id.add_visitor_iv_pic)).getDrawable() != null);
        add.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertFalse(add.isShowing());

        // a second visitor, who picks no photo
        Dialog second = addVisitor(edit, "9812345679", "Meena", "");
        second.findViewById(R.id.add_visitor_btn_submit).performClick();
        assertFalse(second.isShowing());

        AppHarness.click(edit, R.id.toolbar_iv_done);
        // Saving asks for confirmation; its positive button completes the save and finishes the
        // activity.
        latestDialogWith(R.id.dialog_message_btn_positive).findViewById(R.id.dialog_message_btn_positive).performClick();
        assertTrue(edit.isFinishing());
        // photo uploads run one after another, so a task queued now ends after them
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        AppHarness.waitUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        synchronized (server.store()) {
            JsonObject saved = server.store().appointment(119);
            assertEquals("Vikram", saved.get("HostFirstName").getAsString());
            // Only the visitor who picked a photo has one stored under the visitor id the server
            // assigned.
            assertNotNull(server.store().photo("AppointmentVisitorId", visitorId(saved, "Kiran")));
            assertNull(server.store().photo("AppointmentVisitorId", visitorId(saved, "Meena")));
        }
        // Log lines tagged BODY must not contain the mobile number of the visitor added with a
        // photo.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BODY")) {
            assertFalse(item.msg.contains("9812345678"));
        }
    }
}
