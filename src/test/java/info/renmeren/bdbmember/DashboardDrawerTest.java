/*
 * Robolectric tests cover the dashboard's refresh, its tiles, the navigation drawer, the drawer
 * header and the Back key. The refresh test adds a hundred appointments to the stub store and
 * checks that tiles and drawer counters show the store's new counts, with the large one capped as
 * "100+". The navigation test taps each tile through the window, selects each drawer item and the
 * profile link, and after each checks the fragment shown, the toolbar title and the toolbar
 * actions on show, then presses Back and expects the dashboard alone on the back stack. A final
 * Back on the dashboard shows the bottom bar's message and stays on the dashboard.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.AllAppointmentsFragment;
import info.renmeren.bdbmember.fragments.ContactFragment;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.fragments.CreateVipAppointmentFragment;
import info.renmeren.bdbmember.fragments.FaqsFragment;
import info.renmeren.bdbmember.fragments.FavoritesFragment;
import info.renmeren.bdbmember.fragments.HomeFragment;
import info.renmeren.bdbmember.fragments.MeetingHistoryFragment;
import info.renmeren.bdbmember.fragments.NotificationsFragment;
import info.renmeren.bdbmember.fragments.PendingVisitorFragment;
import info.renmeren.bdbmember.fragments.ProfileFragment;
import info.renmeren.bdbmember.fragments.SettingsFragment;
import info.renmeren.bdbmember.fragments.VipPendingStatusFragment;
import info.renmeren.bdbmember.fragments.VisitorLoggedOutFragment;
import info.renmeren.bdbmember.fragments.VisitorOnPremiseFragment;
import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;
import stubs.server.Store;

/** Issue 9: the dashboard's counts and refresh, its tiles, the drawer, the header and Back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrawerTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static NavigationView drawer(HomeActivity home) {
        return home.findViewById(R.id.home_nv_menus);
    }

    private static String counter(HomeActivity home, int itemId) {
        // Each counted drawer item carries a TextView as its action view, which holds the count.
        return ((TextView) drawer(home).getMenu().findItem(itemId).getActionView()).getText().toString();
    }

    private static String count(JsonObject counts, String key) {
        return counts.get(key).getAsString();
    }

    /**
     * Signs in and returns once the pending-visitors tile is filled, which marks the dashboard's
     * counts as loaded.
     */
    private static HomeActivity dashboard() throws Exception {
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        AppHarness.waitUntil(() -> !text(home, R.id.dashboard_tv_pending_visitors).isEmpty());
        return home;
    }

    @Test
    public void refreshShowsTheServersNewCountsOnTilesAndDrawer() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = dashboard();
        Store store = server.store();
        JsonObject before = store.counts(AppHarness.MEMBER, 3);
        assertEquals(count(before, "RequestPending"), counter(home, R.id.menu_pending_visitor));
        assertEquals(count(before, "VIPVisitorRequest"), counter(home, R.id.menu_pending_vip_appointment));
        assertEquals(count(before, "TotalScheduledAppointment"), counter(home, R.id.menu_schedule_appointment));

        // 100 appointments for today are made elsewhere (another device of the member).
        JsonObject after;
        // The store is changed and recounted under its lock so the app's requests do not read it
        // half-updated.
        synchronized (store) {
            LocalDate today = LocalDate.now(ZoneId.systemDefault());
            // Copies the member's first appointment for today; get(0) throws if the fresh store
            // holds none.
            JsonObject sample = store.upcomingFor(AppHarness.MEMBER, today, today).get(0);
            for (int i = 0; i < 100; i++) {
                // A deep copy keeps the hundred entries from sharing the sample's nested objects,
                // and each gets a new id from the store.
                JsonObject copy = sample.deepCopy();
                copy.addProperty("AppointmentId", store.nextId("appointment"));
                store.appointments.add(copy);
            }
            after = store.counts(AppHarness.MEMBER, 3);
        }
        assertTrue(after.get("TotalScheduledAppointment").getAsInt() > 100);

        AppHarness.click(home, R.id.toolbar_iv_refresh);
        // The progress dialog is checked right after the click, before the wait lets the refresh
        // complete and close it.
        assertTrue("refresh loads with a progress dialog", ProgressDialog.isShowing());
        // The scheduled tile changing to today's new count is the sign that the refresh has
        // landed.
        AppHarness.waitUntil(() -> text(home, R.id.dashboard_tv_scheduled_appointment)
                .equals(count(after, "TodaysAppointment")));
        assertEquals(count(after, "RequestPending"), text(home, R.id.dashboard_tv_pending_visitors));
        assertEquals(count(after, "TotalVisitorInPremises"), text(home, R.id.dashboard_tv_visitors_premises));
        assertEquals(count(after, "TotalVisitorLeftPremises"), text(home, R.id.dashboard_tv_visitors_logged_out));
        // The balance tile shows the same count as the in-premises tile.
        assertEquals(count(after, "TotalVisitorInPremises"), text(home, R.id.dashboard_tv_balance_visitors));
        // The drawer counter caps its text: the total is above 100 here, so it reads "100+"
        // instead of the number.
        assertEquals("100+", counter(home, R.id.menu_schedule_appointment));
        assertEquals(count(after, "RequestPending"), counter(home, R.id.menu_pending_visitor));
    }

    /** A finger down and up on the middle of the view, through the window as a tap arrives. */
    private static void tap(HomeActivity home, View view) {
        // The tap lands on the view's centre in window coordinates: a view at (0, 200) that is 400
        // by 100 is tapped at (200, 250). Dispatching to the decor view sends the events through
        // the window's hit testing, unlike performClick on the view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = home.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.waitUntil(() -> true);
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The toolbar actions on show, in a fixed order. */
    private static String icons(HomeActivity home) {
        // Builds a space-separated list of the visible actions in a fixed order, so for example
        // search and vip read "search vip"; with none visible the result is "".
        StringBuilder s = new StringBuilder();
        if (home.sIvRefresh.getVisibility() == View.VISIBLE) s.append("refresh ");
        if (home.sIvDone.getVisibility() == View.VISIBLE) s.append("done ");
        if (home.sIvSearch.getVisibility() == View.VISIBLE) s.append("search ");
        if (home.swt_vip.getVisibility() == View.VISIBLE) s.append("vip ");
        if (home.sIvFilter.getVisibility() == View.VISIBLE) s.append("filter ");
        return s.toString().trim();
    }

    /**
     * Maps a position in the drawer title array to the actions its screen shows, e.g. 3 gives
     * "search vip" and 14 gives "search"; any position not listed, including -1 for the profile,
     * expects none.
     */
    private static String expectedIcons(int position) {
        switch (position) {
            case 0: return "refresh";
            case 1: case 13: return "done";
            case 3: case 11: case 12: return "search vip";
            case 14: return "search";
            default: return "";
        }
    }

    private static void assertScreen(HomeActivity home, Class<?> type, int position) {
        AppHarness.waitUntil(() -> type.isInstance(shown(home)));
        // Position -1 stands for the profile screen, whose title comes from its own string, not
        // from the drawer array.
        String title = position == -1 ? home.getString(R.string.profile_tv_header)
                : home.getResources().getStringArray(R.array.list_nav_dawer)[position];
        assertEquals(title, text(home, R.id.toolbar_tv_header));
        assertEquals(type.getSimpleName(), expectedIcons(position), icons(home));
    }

    private static void backToDashboard(HomeActivity home) {
        home.onBackPressed();
        // A back stack of one entry means the dashboard is the only screen left.
        AppHarness.waitUntil(() -> shown(home) instanceof HomeFragment
                && home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertScreen(home, HomeFragment.class, 0);
        assertTrue(drawer(home).getMenu().findItem(R.id.menu_dash).isChecked());
    }

    private static boolean showsText(View view, String text) {
        // A matching TextView counts only if it and all its ancestors are visible; other views are
        // searched depth-first through their children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tilesDrawerItemsAndHeaderOpenTheirScreensAndBackReturnsToTheDashboard() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = dashboard();

        // Each row gives the tile's view id, the screen it must open and that screen's position in
        // the drawer title array.
        Object[][] tiles = {
                {R.id.dashboard_rl_pending_visitors, PendingVisitorFragment.class, 2},
                {R.id.dashboard_rl_scheduled_appointment, AllAppointmentsFragment.class, 3},
                {R.id.dashboard_rl_notifications, NotificationsFragment.class, 6},
                {R.id.dashboard_rl_visitors_premises, VisitorOnPremiseFragment.class, 11},
                {R.id.dashboard_rl_visitors_logged_out, VisitorLoggedOutFragment.class, 12},
        };
        for (Object[] tile : tiles) {
            tap(home, home.findViewById((Integer) tile[0]));
            assertScreen(home, (Class<?>) tile[1], (Integer) tile[2]);
            // Two entries are the dashboard plus the opened screen; a tap handled twice would
            // leave three.
            assertEquals("one screen a tap", 2, home.getSupportFragmentManager().getBackStackEntryCount());
            // Screens opened from a tile receive an IS_FROM_DASHBOARD argument set to true, except
            // the two excluded here.
            if (tile[1] != NotificationsFragment.class && tile[1] != PendingVisitorFragment.class) {
                assertTrue(shown(home).getArguments().getBoolean("IS_FROM_DASHBOARD"));
            }
            backToDashboard(home);
        }

        // Each row gives a drawer item id, the screen it opens and its title position; the
        // dashboard item comes last.
        Object[][] items = {
                {R.id.menu_create_appointment, CreateAppointmentFragment.class, 1},
                {R.id.menu_create_vip_appointment, CreateVipAppointmentFragment.class, 13},
                {R.id.menu_pending_vip_appointment, VipPendingStatusFragment.class, 14},
                {R.id.menu_pending_visitor, PendingVisitorFragment.class, 2},
                {R.id.menu_schedule_appointment, AllAppointmentsFragment.class, 3},
                {R.id.menu_history, MeetingHistoryFragment.class, 4},
                {R.id.menu_fav, FavoritesFragment.class, 5},
                {R.id.menu_notification, NotificationsFragment.class, 6},
                {R.id.menu_faq, FaqsFragment.class, 7},
                {R.id.menu_contact_us, ContactFragment.class, 8},
                {R.id.menu_settings, SettingsFragment.class, 9},
                {R.id.menu_dash, HomeFragment.class, 0},
        };
        for (Object[] item : items) {
            MenuItem menuItem = drawer(home).getMenu().findItem((Integer) item[0]);
            home.onNavigationItemSelected(menuItem);
            assertScreen(home, (Class<?>) item[1], (Integer) item[2]);
            if (item[1] == ContactFragment.class) {
                View screen = shown(home).getView();
                // The contact screen must show each of these constant lines in a visible text
                // view.
                for (String line : new String[]{AppConstant.BDB_MARKER_ADDRESS, AppConstant.BDB_LOCATION_ADDRESS,
                        AppConstant.BDB_PHONE, AppConstant.BDB_EMAIL, AppConstant.BDB_WEBSITE}) {
                    assertTrue(line, showsText(screen, line));
                }
            }
            backToDashboard(home);
        }

        drawer(home).getHeaderView(0).findViewById(R.id.drawer_rl_view_profile).performClick();
        assertScreen(home, ProfileFragment.class, -1);
        backToDashboard(home);

        // Back on the dashboard alone shows the bottom bar's message, and the dashboard stays in
        // place.
        home.onBackPressed();
        AppHarness.waitUntil(() -> showsText(home.getWindow().getDecorView(), home.getString(R.string.bottom_bar_tv_mesage)));
        assertTrue(shown(home) instanceof HomeFragment);
    }
}
