/*
 * Robolectric tests check the dashboard reached after signing in. One compares its four count
 * tiles with the counts the stub server's store computes for the member. The other counts live
 * timer threads before and after leaving the dashboard, to show its periodic poll stops.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardCountsTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void loginReachesHomeWithTheCountsTheServerHolds() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The tiles are expected to show exactly these store counts; the pending-requests value is
        // 3 in a fresh store.
        JsonObject counts = server.store().counts(AppHarness.MEMBER, 3);
        // The tiles are empty until the counts request returns, so a non-empty pending tile means
        // all tiles are filled.
        AppHarness.waitUntil(() -> !text(home, R.id.dashboard_tv_pending_visitors).isEmpty());

        assertEquals(counts.get("RequestPending").getAsString(), text(home, R.id.dashboard_tv_pending_visitors));
        assertEquals(counts.get("TodaysAppointment").getAsString(), text(home, R.id.dashboard_tv_scheduled_appointment));
        assertEquals(counts.get("TotalVisitorInPremises").getAsString(), text(home, R.id.dashboard_tv_visitors_premises));
        assertEquals(counts.get("TotalVisitorLeftPremises").getAsString(), text(home, R.id.dashboard_tv_visitors_logged_out));
        assertEquals("3", text(home, R.id.dashboard_tv_pending_visitors));
    }

    @Test
    public void leavingTheDashboardStopsItsTenMinutePoll() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        AppHarness.waitUntil(() -> !text(home, R.id.dashboard_tv_pending_visitors).isEmpty());
        long polls = timers();
        NavigationView nav = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_history));
        // Exactly one timer thread must end; comparing against the count taken before leaves other
        // timers in the process out of the result.
        AppHarness.waitUntil(() -> timers() == polls - 1);
    }

    /** The live timer threads (each dashboard runs its poll on one). */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this counts every
        // live timer thread in the process, not just the dashboard's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }
}
