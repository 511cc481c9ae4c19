/*
 * Tests favourite visitors end to end against the stub server. It covers starring a visitor on the
 * create-appointment screen, listing and removing favourites on the drawer's favourites screen,
 * and picking a favourite into the add-visitor dialog through FavoritesActivity. Each test resets
 * the server and reaches the create screen and its visitor dialog through CreateAppointmentTest
 * helpers. It then acts on the views, waits for the server store to change, and asserts both what
 * is shown and what is stored. A star's state is read from the drawable resource it was created
 * from, through Robolectric's shadow, and favouritesOf counts the matching favourites in the store
 * under its lock.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.viratallottee.FavoritesActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** The row view at a position, laying the list out first. */
    static View row(RecyclerView list, int position) {
        // Under Robolectric the list is not laid out on its own. It is measured at exactly 1080 px
        // wide and at most 4000 px tall, then laid out at that measured height, which creates
        // holders for the rows that fit. If position has no holder,
        // findViewHolderForAdapterPosition returns null and the .itemView call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns 0 when no favourite has that mobile number. Every favourite in the store must carry
     * a Mobile field, or get returns null and the comparison throws.
     */
    static int favouritesOf(Store store, String mobile) {
        synchronized (store) {
            int n = 0;
            for (JsonObject f : store.favourites) {
                if (mobile.equals(f.get("Mobile").getAsString())) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * The latest dialog must be the message dialog; otherwise findViewById returns null and the
     * cast text read throws.
     */
    static void closeMessage(String expected) {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(expected, ((TextView) popup.findViewById(R.id.dialog_message_tv_message)).getText().toString());
        popup.findViewById(R.id.dialog_message_btn_positive).performClick();
    }

    @Test
    public void starredVisitorIsListedUnderFavouritesAndCanBeRemovedThere() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = CreateAppointmentTest.openCreateAppointment();
        Dialog d = CreateAppointmentTest.openVisitorDialog(home);
        ((EditText) d.findViewById(R.id.add_visitor_et_mobile)).setText("9820055501");
        ((EditText) d.findViewById(R.id.add_visitor_et_first_name)).setText("Anil");
        ((EditText) d.findViewById(R.id.add_visitor_et_last_name)).setText("Mehta");
        // proofField returns the ID-proof input whose label is "PAN Card No.".
        CreateAppointmentTest.proofField(d, "PAN Card No.").setText("ABCDE9876F");
        d.findViewById(R.id.add_visitor_btn_submit).performClick();

        ImageView star = row(home.findViewById(R.id.create_appointment_rv_visitors), 0).findViewById(R.id.list_visitors_iv_fav);
        star.performClick();
        // Waits for exactly one stored favourite with this number, and then for the success
        // message dialog, before reading it.
        AppHarness.waitUntil(() -> favouritesOf(server.store(), "9820055501") == 1);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv_message) != null);
        closeMessage(home.getString(R.string.visitor_add_favorite_success));
        // A filled star means the visitor is now a favourite.
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        NavigationView nav = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_fav));
        AppHarness.waitUntil(() -> home.findViewById(R.id.favorites_rv_list) != null);
        RecyclerView list = home.findViewById(R.id.favorites_rv_list);
        // The list is expected to hold three entries: the favourite just added plus the two the
        // fresh store already holds, the same two the next test lists.
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View anil = row(list, 0);
        assertEquals("Anil Mehta", ((TextView) anil.findViewById(R.id.list_fav_visitors_tv_name)).getText().toString());
        AppHarness.waitForPhoto(row(list, 1).findViewById(R.id.list_fav_visitors_iv_pic));

        // Removing from this screen asks for confirmation in a dialog that uses the logout
        // dialog's views. Yes must remove the favourite from both the list, which goes down to 2,
        // and the store.
        anil.findViewById(R.id.list_fav_visitors_iv_fav).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_remove_favourite_tv_message),
                ((TextView) confirm.findViewById(R.id.dialog_logout_tv_message)).getText().toString());
        confirm.findViewById(R.id.dialog_logout_btn_yes).performClick();
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(0, favouritesOf(server.store(), "9820055501"));
    }

    @Test
    public void pickedFavouriteFillsTheNewVisitorAndItsStarRemovesIt() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = CreateAppointmentTest.openCreateAppointment();
        Dialog d = CreateAppointmentTest.openVisitorDialog(home);
        synchronized (server.store()) {
            // The field is removed under the lock before the favourites screen loads, so the
            // record it receives has no ISDCode.
            server.store().favourite(51).remove("ISDCode"); // saved without it: the dialog keeps its own
        }

        d.findViewById(R.id.add_visitor_fl_add_favorite).performClick();
        // The dialog starts FavoritesActivity for a result. The recorded intent is used both to
        // build that activity and, later, to route its result back with receiveResult.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        FavoritesActivity favourites = AppHarness.start(FavoritesActivity.class, request);
        RecyclerView list = favourites.findViewById(R.id.activity_favorites_rv_list);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View neha = row(list, 0);
        assertEquals("Neha Shah", ((TextView) neha.findViewById(R.id.list_fav_visitors_tv_name)).getText().toString());
        neha.performClick();
        // Tapping a row must finish with result code 10103. The code and the result intent are
        // then delivered to home, as the system would deliver them.
        assertEquals(10103, shadowOf(favourites).getResultCode());
        shadowOf(home).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());

        // The dialog's fields are filled from the picked favourite's record.
        assertEquals("Neha", ((TextView) d.findViewById(R.id.add_visitor_et_first_name)).getText().toString());
        assertEquals("9820012345", ((TextView) d.findViewById(R.id.add_visitor_et_mobile)).getText().toString());
        assertEquals("ABCDE1234F", CreateAppointmentTest.proofField(d, "PAN Card No.").getText().toString());
        ImageView photo = d.findViewById(R.id.add_visitor_iv_pic);
        AppHarness.waitForPhoto(photo);
        d.findViewById(R.id.add_visitor_btn_submit).performClick();

        ImageView star = row(home.findViewById(R.id.create_appointment_rv_visitors), 0).findViewById(R.id.list_visitors_iv_fav);
        // A visitor filled from a favourite is already starred, so this tap removes the favourite.
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        AppHarness.waitUntil(() -> {
            synchronized (server.store()) {
                // Polls under the lock until favourite 51 is gone. The check that 52 still exists
                // shows that only the picked favourite was removed.
                return server.store().favourite(51) == null;
            }
        });
        assertNotNull(server.store().favourite(52));
    }

    @Test
    public void authenticatedFavouriteGivenAnotherNumberIsAddedAsTyped() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = CreateAppointmentTest.openCreateAppointment();
        Dialog d = CreateAppointmentTest.openVisitorDialog(home);
        d.findViewById(R.id.add_visitor_fl_add_favorite).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        FavoritesActivity favourites = AppHarness.start(FavoritesActivity.class, request);
        RecyclerView list = favourites.findViewById(R.id.activity_favorites_rv_list);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick(); // Ravi Kumar, an authenticated visitor
        shadowOf(home).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        // Picking an authenticated favourite locks the name field, so seeing it disabled shows
        // that the result has been applied.
        AppHarness.waitUntil(() -> !d.findViewById(R.id.add_visitor_et_first_name).isEnabled());
        EditText mobile = d.findViewById(R.id.add_visitor_et_mobile);
        mobile.setText("9820055509");
        // Setting the text does not fire a focus loss in the test, so the listener is called as if
        // the field had been left. The lookup it starts shows ProgressDialog, which is waited out
        // before submitting.
        mobile.getOnFocusChangeListener().onFocusChange(mobile, false);
        AppHarness.waitUntil(() -> !ProgressDialog.isShowing());
        d.findViewById(R.id.add_visitor_btn_submit).performClick();
        View added = row(home.findViewById(R.id.create_appointment_rv_visitors), 0);
        // A visible edit icon shows that the newly typed number was added as an editable visitor.
        assertEquals(View.VISIBLE, added.findViewById(R.id.list_visitors_iv_edit).getVisibility());
    }

    @Test
    public void starTappedAgainAddsAndRemovesAgainAndEachPhotoGoesToItsOwnVisitor() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        Store store = server.store();
        // The appointment this test creates is appended to the store, so it will sit at this
        // index.
        int before = store.appointments.size();
        HomeActivity home = CreateAppointmentTest.openCreateAppointment();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The appointment runs tomorrow from 10:30 to 11:45.
        CreateAppointmentTest.pickDate(home, R.id.create_appointment_et_start_date, tomorrow);
        CreateAppointmentTest.pickTime(home, R.id.create_appointment_et_start_time, 10, 30);
        CreateAppointmentTest.pickTime(home, R.id.create_appointment_et_end_time, 11, 45);
        Dialog d = CreateAppointmentTest.openVisitorDialog(home);
        ((EditText) d.findViewById(R.id.add_visitor_et_mobile)).setText("9820055501");
        ((EditText) d.findViewById(R.id.add_visitor_et_first_name)).setText("Anil");
        ((EditText) d.findViewById(R.id.add_visitor_et_last_name)).setText("Mehta");
        ((EditText) d.findViewById(R.id.add_visitor_et_email)).setText("anil@mehta.example");
        // Tapping the picture opens a chooser. Item 1 starts an activity for a result, which is
        // answered with RESULT_OK and a file Uri from CreateAppointmentTest.photoFile.
        d.findViewById(R.id.add_visitor_iv_pic).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(CreateAppointmentTest.photoFile(home))));
        AppHarness.waitUntil(() -> ((ImageView) d.findViewById(R.id.add_visitor_iv_pic)).getDrawable() != null);
        d.findViewById(R.id.add_visitor_btn_submit).performClick();

        // the photo uploads wait, so the favourite's is still on its way when the appointment's starts
        List<Runnable> uploads = new ArrayList<>();
        // From here on, paused AsyncTasks are added to uploads instead of running, so every photo
        // upload stays pending until the list is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        ImageView star = row(home.findViewById(R.id.create_appointment_rv_visitors), 0).findViewById(R.id.list_visitors_iv_fav);
        // Index 0 is the empty star and index 1 the filled star, so stars[n] is the icon expected
        // when n favourites exist.
        int[] stars = {R.drawable.ic_star_border_black_24dp, R.drawable.ic_star_black_24dp};
        // Five taps alternately add and remove the favourite. After each tap, both the icon and
        // the stored count must equal n (1, 0, 1, 0, 1), so the loop ends with one favourite.
        for (int n : new int[]{1, 0, 1, 0, 1}) {
            star.performClick();
            AppHarness.waitUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == stars[n]);
            assertEquals(n, favouritesOf(store, "9820055501"));
        }
        home.sIvDone.performClick();
        // Submitting the appointment queues further uploads. All queued tasks are run together
        // only once the expected number is reached, so the favourite's and the appointment's
        // uploads are in flight at the same time.
        AppHarness.waitUntil(() -> uploads.size() == 4);
        uploads.forEach(Runnable::run);
        // A mail to the visitor's address is taken as the sign that the appointment has been fully
        // processed.
        AppHarness.waitUntil(() -> {
            synchronized (store) {
                return !store.mailsTo("anil@mehta.example").isEmpty();
            }
        });
        synchronized (store) {
            // The new appointment's first visitor must have a photo stored under its own
            // AppointmentVisitorId. This shows that the appointment's upload was not sent under
            // the favourite's ID.
            JsonObject anil = store.appointments.get(before).getAsJsonArray("AppointmentVstr").get(0).getAsJsonObject();
            assertNotNull(store.photo("AppointmentVisitorId", anil.get("AppointmentVisitorId").getAsInt()));
        }
    }
}
