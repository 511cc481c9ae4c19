/*
 * Checks the meeting-history screen opened from the drawer: paging on scroll, the status and VIP
 * filters applied with Go, recovery after a page fails to load, and the details screens for a
 * meeting and its visitors. history builds the expected rows from the stub server's appointments
 * using the same date window and latest-first order as the screen. List positions can therefore be
 * compared directly to store entries. go recognises a new result by a replaced adapter,
 * scrollUntil keeps scrolling to the end until every page is in, and openMeeting turns a row tap
 * into the started MeetingDetailsActivity.
 */
package info.renmeren.bdbmember;

import static info.renmeren.bdbmember.AppHarness.row;
import static info.renmeren.bdbmember.AppHarness.text;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.MeetingDetailsActivity;
import info.renmeren.bdbmember.viratallottee.VisitorDetailsActivity;
import stubs.server.MemberApiServer;
import stubs.server.Store;

/** Meeting history: the paged, filtered list from the drawer, and a meeting's details. */
@RunWith(RobolectricTestRunner.class)
public class MeetingHistoryTest {

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.meeting_history_rv_list);
    }

    private static RecyclerView openFromDrawer(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_history));
        // The list view may exist before its adapter is set, so both are waited for.
        AppHarness.waitUntil(() -> list(home) != null && list(home).getAdapter() != null);
        return list(home);
    }

    /** Goes on with the filters on screen, waited for until a new list is shown. */
    private static RecyclerView go(HomeActivity home) {
        // The current adapter is kept so that completion is detected by identity: after Go, the
        // list must hold a different adapter object. If Go reused the same adapter, this wait
        // would never succeed.
        RecyclerView.Adapter<?> shown = list(home).getAdapter();
        home.findViewById(R.id.meeting_history_go).performClick();
        AppHarness.waitUntil(() -> list(home).getAdapter() != shown);
        return list(home);
    }

    /** Scrolls to the end until the list holds all the rows, the last a meeting and not the loading row (pages come in on scrolling). */
    private static void scrollUntil(RecyclerView rv, int rows) {
        // Each poll scrolls to the last item, which brings in the next page. The wait ends only
        // when the count is right and the last item has a meeting's view type. For example, 20
        // meetings plus a loading row also make 21 items, but item 20 is then the loading row, so
        // the wait continues.
        AppHarness.waitUntil(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rv.getAdapter().getItemCount() == rows && rv.getAdapter().getItemViewType(rows - 1) == rv.getAdapter().getItemViewType(0);
        });
    }

    /** Taps the list's row at the index: the meeting details screen it opens. */
    private static MeetingDetailsActivity openMeeting(HomeActivity home, RecyclerView rv, int index) {
        row(rv, index).performClick();
        return Robolectric.buildActivity(MeetingDetailsActivity.class, AppHarness.nextStarted(home)).setup().get();
    }

    /** The member's meetings in the default window (today-8 .. today+10) that pass the filter, latest first. */
    private static List<JsonObject> history(MemberApiServer server, Predicate<JsonObject> filter) {
        // Both ends of the window are inclusive: a meeting 8 days ago counts, one 9 days ago does
        // not. Days are taken in the system zone from Store.start, and the reversed comparator
        // puts the latest start first.
        LocalDate today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : server.store().appointments) {
            LocalDate day = LocalDateTime.ofInstant(Store.start(a), ZoneId.systemDefault()).toLocalDate();
            if (Store.involves(a, AppHarness.MEMBER) && !day.isBefore(today.minusDays(8)) && !day.isAfter(today.plusDays(10))
                    && filter.test(a)) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparing(Store::start).reversed());
        return rows;
    }

    /**
     * A meeting counts as VIP if any of its visitors is flagged, or else if the appointment itself
     * is. Every visitor must carry an IsVIPVisitor field, or the call throws.
     */
    private static boolean vip(JsonObject a) {
        for (JsonElement v : a.getAsJsonArray("AppointmentVstr")) {
            if (v.getAsJsonObject().get("IsVIPVisitor").getAsBoolean()) {
                return true;
            }
        }
        return a.get("IsVIPAppointment").getAsBoolean();
    }

    @Test
    public void pagesOnScrollAndFiltersByStatusAndVip() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        List<JsonObject> all = history(server, a -> true);
        // The fresh store gives 21 meetings in the window.
        assertEquals(21, all.size());
        // A status picked without Go is not the shown list's: its further pages stay unfiltered.
        ((Spinner) home.findViewById(R.id.meeting_history_sp_status)).setSelection(2);
        // All 21 rows arrive even though a status is selected, which shows that later pages ignore
        // a filter that has not been applied.
        scrollUntil(rv, all.size());
        // The last row's start time is formatted with the same English pattern the screen uses, in
        // the system zone.
        String lastStart = DateTimeFormatter.ofPattern("dd MMM yyyy - hh:mm a", Locale.ENGLISH)
                .format(LocalDateTime.ofInstant(Store.start(all.get(all.size() - 1)), ZoneId.systemDefault()));
        assertEquals(home.getString(R.string.start_time) + lastStart, text(row(rv, all.size() - 1), R.id.meeting_history_tv_start_time));

        ((Spinner) home.findViewById(R.id.meeting_history_sp_status)).setSelection(2);
        rv = go(home);
        // Status position 2 is expected to give exactly the meetings whose status is "Cancelled".
        List<JsonObject> cancelled = history(server, a -> Store.status(a).equals("Cancelled"));
        assertEquals(cancelled.size(), rv.getAdapter().getItemCount());

        ((Spinner) home.findViewById(R.id.meeting_history_sp_status)).setSelection(0);
        ((Switch) home.findViewById(R.id.meeting_history_swt_vip)).setChecked(true);
        rv = go(home);
        assertEquals(history(server, MeetingHistoryTest::vip).size(), rv.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailsToLoadComesOnALaterScroll() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        // The sessions are copied before the stop, so the server started later can accept the
        // session the app already holds.
        Map<String, String> sessions = new HashMap<>(server.store().sessions);
        server.stop();
        // With the server stopped, scrolling to the end makes the next page fail, and an error
        // dialog is shown and dismissed.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_positive).performClick();
        // A new server is started and given the old sessions; the later scroll must then load the
        // missing page.
        AppHarness.freshServer().store().sessions.putAll(sessions);
        rv.scrollToPosition(0); // at the end a further drag scrolls nothing: back up, then down again
        scrollUntil(rv, history(server, a -> true).size());
    }

    @Test
    public void aRowOpensTheMeetingWhoseVisitorsOpenTheirDetails() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        List<JsonObject> all = history(server, a -> true);
        scrollUntil(rv, all.size());
        // Because the expected list uses the screen's order, an appointment's index in it is also
        // its row position.
        MeetingDetailsActivity details = openMeeting(home, rv, all.indexOf(server.store().appointment(106)));

        assertEquals("Approved", ((TextView) details.findViewById(R.id.meeting_details_tv_status)).getText().toString());
        RecyclerView came = details.findViewById(R.id.rvLoggedinVisitorReport);
        // This list holds only the visitors who came: two for meeting 106.
        assertEquals(2, came.getAdapter().getItemCount());
        View ravi = row(came, 0);
        assertEquals("Ravi Kumar", text(ravi, R.id.list_visitors_tv_name));
        // LoginTime is stored without a zone. It is read as UTC and shown in the system zone, and
        // the expected text is built the same way.
        Instant in = LocalDateTime.parse(server.store().visitOf(507).get("LoginTime").getAsString()).toInstant(ZoneOffset.UTC);
        assertEquals(details.getString(R.string.premiseTime) + DateTimeFormatter.ofPattern("dd MMM yyyy - hh:mm a", Locale.ENGLISH)
                .format(LocalDateTime.ofInstant(in, ZoneId.systemDefault())), text(ravi, R.id.list_visitors_tv_bdb_premise_time));
        AppHarness.waitForPhoto((ImageView) ravi.findViewById(R.id.list_visitors_iv_pic));

        // Meeting 113: Nikhil came, Ritu did not; her row opens her details.
        MeetingDetailsActivity other = openMeeting(home, rv, all.indexOf(server.store().appointment(113)));
        // Visitors who did not come are shown in a separate LinearLayout, with one child per
        // absent visitor.
        LinearLayout absent = other.findViewById(R.id.meeting_details_ll_visitors);
        assertEquals(1, absent.getChildCount());
        absent.getChildAt(0).performClick();
        // Tapping an absent visitor starts VisitorDetailsActivity, which is built from the intent
        // that was fired.
        VisitorDetailsActivity ritu = Robolectric.buildActivity(VisitorDetailsActivity.class,
                AppHarness.nextStarted(other)).setup().get();
        assertEquals("Ritu Jain", text(ritu.getWindow().getDecorView(), R.id.visitor_details_tv_name));
    }

    @Test
    public void attendedVisitorsShowTheirNumberAfterItsIsdCodeOrAlone() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        synchronized (server.store()) {
            // The second visitor of meeting 106 loses its ISDCode under the lock before sign-in,
            // so the screen loads that visitor without it.
            server.store().appointment(106).getAsJsonArray("AppointmentVstr").get(1).getAsJsonObject().remove("ISDCode");
        }
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        RecyclerView rv = openFromDrawer(home);
        List<JsonObject> all = history(server, a -> true);
        scrollUntil(rv, all.size());
        MeetingDetailsActivity details = openMeeting(home, rv, all.indexOf(server.store().appointment(106)));
        RecyclerView came = details.findViewById(R.id.rvLoggedinVisitorReport);
        // A visitor with an ISD code is shown as the code, a hyphen and the number; a visitor
        // without one is shown as the number alone.
        assertEquals("91-9876543210", text(row(came, 0), R.id.list_visitors_tv_mobile));
        assertEquals("9820012350", text(row(came, 1), R.id.list_visitors_tv_mobile));
    }
}
