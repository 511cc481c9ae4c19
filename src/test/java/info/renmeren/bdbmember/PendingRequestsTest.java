/*
 * Drives the pending visitor requests screens against the stub MemberApiServer. Each test signs
 * in, opens the list from the drawer or the dashboard tile, and acts on a row through the confirm
 * or reject dialog. It then checks both the UI (list size through shown, the drawer counter
 * through drawerCount) and the server's store (status, visitorStatus, mailed). Every read of
 * server.store() is synchronized on the store object, which is the same lock one test holds to
 * delay the server's answer. snehasRequest builds the request-details Intent, which two tests then
 * alter before opening the screen.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorPhoto;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.RequestDetailsActivity;
import info.renmeren.bdbmember.viratallottee.VisitorDetailsActivity;
import stubs.server.MemberApiServer;

/** Issue 11: the member's pending visitor requests, approved or rejected from the list and from the request details. */
@RunWith(RobolectricTestRunner.class)
public class PendingRequestsTest {

    @Test
    public void approveAndRejectFromTheListChangeTheServerAndTheListAndCounterFollow() throws Exception {
        // freshServer returns the stub server, so its store can be inspected after each action.
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_pending_visitor));
        // shown stays 0 until the list is visible with an adapter, so this waits out the loading
        // of all three seeded requests.
        AppHarness.waitUntil(() -> shown(home) == 3);
        View amit = row(home, "Amit Verma");
        assertEquals("Asha Rao - BDB1001", ((TextView) amit.findViewById(R.id.pending_requests_tv_host_name)).getText().toString());
        // The label is followed by a two-digit day, a three-letter month, a four-digit year, then
        // a 12-hour time with AM or PM.
        assertTrue(((TextView) amit.findViewById(R.id.pending_requests_tv_start_time)).getText().toString()
                .matches(home.getString(R.string.start_time) + "\\d{2} \\w{3} \\d{4} - \\d{2}:\\d{2} [AP]M"));

        row(home, "Amit Verma").findViewById(R.id.pending_requests_iv_approve).performClick();
        // The confirm dialog is found by its yes button, whose id the dialog layouts share, and
        // pressing it sends the approval.
        dialogWith(R.id.dialog_logout_btn_yes).findViewById(R.id.dialog_logout_btn_yes).performClick();
        closeMessage(home.getString(R.string.appt_approved_success));
        AppHarness.waitUntil(() -> shown(home) == 2);
        // The approval changes the appointment's host status and also its first visitor's status.
        assertEquals("Approved", status(server, 119));
        assertEquals("Approved", visitorStatus(server, 119));
        // The server's mail may arrive after the popup, so the outbox is polled rather than
        // checked once.
        AppHarness.waitUntil(() -> mailed(server, "amit@verma-pharma.example", 119));

        row(home, "Sneha Kulkarni").findViewById(R.id.pending_requests_iv_cancel).performClick();
        // The reject dialog is the only one carrying a remark field, which tells it apart from the
        // confirm dialog.
        Dialog reject = dialogWith(R.id.dialog_delete_et_remark);
        reject.findViewById(R.id.dialog_logout_btn_yes).performClick();
        // A reject with an empty remark keeps the dialog open and sends nothing, so the server
        // still holds the request as pending.
        assertTrue("a reject without a remark stays open", reject.isShowing());
        assertEquals("Pending", status(server, 120));
        ((EditText) reject.findViewById(R.id.dialog_delete_et_remark)).setText("Not available that day");
        reject.findViewById(R.id.dialog_logout_btn_yes).performClick();
        closeMessage(home.getString(R.string.appt_rejected_success));
        AppHarness.waitUntil(() -> shown(home) == 1);
        // Both fields are read under one lock, so they come from the same state of the store.
        synchronized (server.store()) {
            JsonObject a = server.store().appointment(120);
            assertEquals("Cancelled", a.get("HostReqStatus").getAsString());
            assertEquals("Not available that day", a.get("HostReqStatusRemarks").getAsString());
        }
        assertEquals("Cancelled", visitorStatus(server, 120));
        AppHarness.waitUntil(() -> mailed(server, "sneha@kulkarni-legal.example", 120));

        // Leaving the list returns to the dashboard, whose drawer counter should now count the one
        // request left.
        home.onBackPressed();
        AppHarness.waitUntil(() -> "1".equals(drawerCount(home)));
    }

    @Test
    public void visitorApprovedInTheDetailsIsSavedAndTheListRefreshesOnReturn() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The tile receives a down and up pair of touch events (see tap) rather than a
        // performClick call.
        tap(home.findViewById(R.id.dashboard_rl_pending_visitors));
        AppHarness.waitUntil(() -> shown(home) == 3);

        row(home, "Sneha Kulkarni").findViewById(R.id.pending_requests_ll_show_details).performClick();
        // The row starts the details screen for a result, which is how the list learns it must
        // refresh.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RequestDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric does not launch the started Intent, so the details screen is built from it;
        // setup runs it through create, start and resume.
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, open).setup().get();
        ViewGroup visitors = details.findViewById(R.id.meeting_details_ll_visitors);
        assertEquals(2, visitors.getChildCount());

        // Approves the first visitor row of the request, which has two visitors.
        visitors.getChildAt(0).findViewById(R.id.list_visitors_iv_approve).performClick();
        dialogWith(R.id.dialog_logout_btn_yes).findViewById(R.id.dialog_logout_btn_yes).performClick();
        closeMessage(details.getString(R.string.visitor_approved_success));
        synchronized (server.store()) {
            // Only the approved visitor changes; the second visitor on the same request stays
            // pending.
            assertEquals("Approved", server.store().visitor(525).get("ReqStatus").getAsString());
            assertEquals("Pending", server.store().visitor(526).get("ReqStatus").getAsString());
        }
        // The request itself turns approved even though one of its visitors is still pending.
        assertEquals("Approved", status(server, 120));
        // Varun is still to be decided, so the screen stays with his row offering approve.
        assertEquals(View.VISIBLE, ((ViewGroup) details.findViewById(R.id.meeting_details_ll_visitors)).getChildAt(1)
                .findViewById(R.id.list_visitors_iv_approve).getVisibility());

        assertEquals(10104, shadowOf(details).getResultCode());
        // Robolectric does not pass results between the two activities, so the details screen's
        // code and data are handed to the list by hand.
        shadowOf(home).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // After the result, the list drops to two rows and the drawer counter reads 2.
        AppHarness.waitUntil(() -> shown(home) == 2 && "2".equals(drawerCount(home)));
    }

    @Test
    public void anApprovalAnsweredAfterTheListWasLeftIsStillReported() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_pending_visitor));
        AppHarness.waitUntil(() -> shown(home) == 3);
        row(home, "Amit Verma").findViewById(R.id.pending_requests_iv_approve).performClick();
        synchronized (server.store()) { // the server answers once the list is left
            // The yes press happens while this thread holds the store lock, so the stub cannot
            // answer yet; the back press and the idle loop let the list close first.
            dialogWith(R.id.dialog_logout_btn_yes).findViewById(R.id.dialog_logout_btn_yes).performClick();
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released the answer arrives, and its popup must still show although the
        // list that asked is gone.
        closeMessage(home.getString(R.string.appt_approved_success));
        assertEquals("Approved", status(server, 119));
    }

    /** Sneha Kulkarni's request as the pending list hands it to the request details. */
    private static Intent snehasRequest() throws Exception {
        // Each call starts a fresh server, so every caller begins from the seeded requests.
        AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        tap(home.findViewById(R.id.dashboard_rl_pending_visitors));
        AppHarness.waitUntil(() -> shown(home) == 3);
        row(home, "Sneha Kulkarni").findViewById(R.id.pending_requests_ll_show_details).performClick();
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    @Test
    public void requestDetailsShowAVisitorWithoutStatusAndARequestWithoutVisitorList() throws Exception {
        Intent open = snehasRequest();
        String key = AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString();
        AppointmentDetails request = (AppointmentDetails) open.getSerializableExtra(key);
        // Clearing the first visitor's status checks that both rows are still drawn; putExtra then
        // replaces the extra in the reused Intent.
        request.getAppointmentVstr().get(0).setReqStatus(null);
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, open.putExtra(key, request)).setup().get();
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.meeting_details_ll_visitors)).getChildCount());
        // A request whose visitor list is null must give a screen with no visitor rows rather than
        // failing.
        request.setAppointmentVstr(null);
        details = Robolectric.buildActivity(RequestDetailsActivity.class, open.putExtra(key, request)).setup().get();
        assertEquals(0, ((ViewGroup) details.findViewById(R.id.meeting_details_ll_visitors)).getChildCount());
    }

    @Test
    public void visitorDetailsShowAPhotoTakenHereAtTheViewsSizeAndNoEmptyProofList() throws Exception {
        Intent open = snehasRequest();
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, open).setup().get();
        ((ViewGroup) details.findViewById(R.id.meeting_details_ll_visitors)).getChildAt(0).performClick();
        Intent visitor = AppHarness.nextStarted(details);
        String key = AppConstant.INTENTS.CLICKED_VISITOR_DETAILS.toString();
        // a visitor added on this device: no id yet, a camera photo, a proof without its number
        VisitorDetails sneha = (VisitorDetails) visitor.getSerializableExtra(key);
        sneha.setAppointmentVisitorId(0);
        File file = new File(details.getCacheDir(), "camera.png");
        // A 3000 by 2000 image, larger than the view, is written to the cache directory so the
        // screen loads the photo from a file path.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "png", file);
        sneha.setAppointmentVstrPhoto(new VisitorPhoto(0, 0, file.getPath(), null));
        sneha.setApptVstrIdProofs(new ArrayList<>(List.of(new VisitorProof(0, 0, 1, "PAN Card", " ", null, null, null, null))));
        VisitorDetailsActivity screen = Robolectric.buildActivity(VisitorDetailsActivity.class, visitor.putExtra(key, sneha)).setup().get();

        ImageView pic = screen.findViewById(R.id.visitor_details_iv_pic);
        AppHarness.waitForPhoto(pic);
        // The loaded bitmap must be no wider than the view, so the photo is scaled down to the
        // view's size rather than kept at full size.
        assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() <= pic.getWidth());
        // The only proof has a blank number, so the proof label is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.visitor_details_tv_proof_label).getVisibility());
        pic.performClick();
        // Tapping the photo opens a dialog with the full-size image, which is waited for in the
        // same way.
        AppHarness.waitForPhoto((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivDisplayOriginal));
    }

    /** Whether the server's outbox holds a mail about the appointment to the address. */
    private static boolean mailed(MemberApiServer server, String to, int appointmentId) {
        synchronized (server.store()) {
            // A mail matches when its "About" field is "Appointment " followed by the id, for
            // example "Appointment 119" for the first approval.
            return server.store().mailsTo(to).stream().anyMatch(m -> m.get("About").getAsString().equals("Appointment " + appointmentId));
        }
    }

    /** The number of requests the pending list holds (0 while it is not there yet). */
    private static int shown(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        // A missing list, a missing adapter or a hidden list all count as 0, so a wait such as
        // shown == 2 cannot pass while the list is being swapped.
        return list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    /** The row whose first visitor is the one named, scrolled into view. */
    private static View row(HomeActivity home, String firstVisitor) {
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only has holders for positions it has laid out, so each position is
            // scrolled to and a 20 ms frame is run before the lookup.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out the row
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View row = holder == null ? null : holder.itemView;
            // Rows are matched on the text of their visitor-name view.
            if (row != null && firstVisitor.equals(((TextView) row.findViewById(R.id.pending_requests_tv_visitor_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no pending row for " + firstVisitor);
    }

    /** A press and a release on the view, as a finger gives it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart at point (1,1), well under the long-press delay,
        // so the view handles them as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Dialog dialogWith(int viewId) {
        // The search runs from the newest dialog back, and dismissed dialogs stay in the shown
        // list, hence the isShowing check.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** Waits for the server's answer in the message popup, checks it and presses OK. */
    private static void closeMessage(String expected) {
        // A one-element array lets the lambda store the dialog it finds, since a lambda can only
        // capture effectively final locals.
        Dialog[] popup = new Dialog[1];
        AppHarness.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The loop keeps overwriting, so the last showing match in the list, the newest,
                // is the one pressed.
                if (d.isShowing() && d.findViewById(R.id.dialog_message_btn_positive) != null) {
                    popup[0] = d;
                }
            }
            return popup[0] != null;
        });
        assertEquals(expected, ((TextView) popup[0].findViewById(R.id.dialog_message_tv_message)).getText().toString());
        popup[0].findViewById(R.id.dialog_message_btn_positive).performClick();
        AppHarness.waitUntil(() -> true);
    }

    private static String drawerCount(HomeActivity home) {
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        // The counter is the menu item's action view; assertNotNull gives a clear failure if the
        // item has none.
        TextView counter = (TextView) drawer.getMenu().findItem(R.id.menu_pending_visitor).getActionView();
        assertNotNull(counter);
        return counter.getText().toString();
    }

    private static String status(MemberApiServer server, int appointmentId) {
        synchronized (server.store()) {
            return server.store().appointment(appointmentId).get("HostReqStatus").getAsString();
        }
    }

    private static String visitorStatus(MemberApiServer server, int appointmentId) {
        synchronized (server.store()) {
            // Reads the status of the first entry in the appointment's AppointmentVstr array.
            return server.store().appointment(appointmentId).getAsJsonArray("AppointmentVstr").get(0).getAsJsonObject()
                    .get("ReqStatus").getAsString();
        }
    }
}
