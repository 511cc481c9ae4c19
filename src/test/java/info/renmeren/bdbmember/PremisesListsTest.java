/*
 * Checks the two dashboard lists of today's visitors, those inside the premises and those logged
 * out, against the stub server. tap opens a list from its tile. names and row read rows by
 * scrolling each position into view and letting a frame pass, so rows beyond the screen are
 * covered. search drives the toolbar's search field and the icon at its right end. The VIP switch,
 * the search bar and the search back button are reached through HomeActivity's fields.
 */
package info.renmeren.bdbmember;

import static info.renmeren.bdbmember.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.renmeren.bdbmember.viratallottee.HomeActivity;
import stubs.server.MemberApiServer;

/** Issue 16: today's visitors inside the premises and those gone out, from the dashboard tiles, searched and VIP-filtered. */
@RunWith(RobolectricTestRunner.class)
public class PremisesListsTest {

    /**
     * The shown time form: a two-digit day, a three-letter month, a four-digit year, a dash, then
     * hh:mm and AM or PM.
     */
    private static final String TIME = "\\d{2} \\w{3} \\d{4} - \\d{2}:\\d{2} [AP]M";

    @Test
    public void visitorsOnPremisesAreListedWithTheirTimesAndNarrowedBySearchAndVip() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        synchronized (server.store()) {
            // One visitor's ISD code is removed before sign-in. That row must show the bare
            // number, while another row shows the code, a space and the number.
            server.store().appointment(122).getAsJsonArray("AppointmentVstr").get(0).getAsJsonObject().remove("ISDCode");
        }
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        tap(home.findViewById(R.id.dashboard_rl_visitors_premises));
        int list = R.id.fragment_visitor_on_premises_rv;
        // The list is read through names, which gives an empty result until all rows are laid out,
        // so three names means the whole list has loaded.
        AppHarness.waitUntil(() -> names(home, list, R.id.onPremise_tv_visitor_name).size() == 3);
        assertTrue(names(home, list, R.id.onPremise_tv_visitor_name).containsAll(List.of("Ravi Kumar", "Karan Malhotra", "Peter Fernandes")));
        View ravi = row(home, list, R.id.onPremise_tv_visitor_name, "Ravi Kumar");
        assertEquals("91 9876543210", text(ravi, R.id.onPremise_tv_visitor_mobile));
        assertEquals("Asha Rao - BDB1001", text(ravi, R.id.onPremise_tv_person_to_meet));
        assertTrue(text(ravi, R.id.onPremise_tv_bdb_logintime).matches(home.getString(R.string.bdb_start_time) + TIME));
        assertTrue(text(ravi, R.id.onPremise_tv_office_login_time).matches(home.getString(R.string.office_start_time) + TIME));
        assertEquals("9820012367", text(row(home, list, R.id.onPremise_tv_visitor_name, "Peter Fernandes"), R.id.onPremise_tv_visitor_mobile));
        // the holder that showed Karan (VIP), bound again for Ravi as a scrolled list reuses it, takes the plain colour
        RecyclerView rv = home.findViewById(list);
        int raviAt = names(home, list, R.id.onPremise_tv_visitor_name).indexOf("Ravi Kumar");
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(home, list, R.id.onPremise_tv_visitor_name, "Karan Malhotra"));
        // Rebinding the holder that showed the VIP visitor to a plain visitor's position checks
        // that the VIP colour set earlier is replaced on rebind.
        rv.getAdapter().bindViewHolder(holder, raviAt);
        assertEquals(home.getResources().getColor(R.color.layout_el_row_bg),
                ((ColorDrawable) holder.itemView.findViewById(R.id.llVisitorOnPremisesBackground).getBackground()).getColor());

        // A name search is expected to narrow the list to the one matching visitor.
        search(home, "Peter");
        AppHarness.waitUntil(() -> names(home, list, R.id.onPremise_tv_visitor_name).equals(List.of("Peter Fernandes")));
        // With the VIP switch on and the search text cleared, only the VIP visitor remains.
        home.swt_vip.setChecked(true);
        search(home, "");
        AppHarness.waitUntil(() -> names(home, list, R.id.onPremise_tv_visitor_name).equals(List.of("Karan Malhotra")));

        // The search back button undoes both filters: all three rows return, the switch turns off
        // and the main layout is shown again.
        home.ivSearchBack.performClick();
        AppHarness.waitUntil(() -> names(home, list, R.id.onPremise_tv_visitor_name).size() == 3);
        assertFalse(home.swt_vip.isChecked());
        assertEquals(View.VISIBLE, home.rlMain.getVisibility());
    }

    @Test
    public void visitorsLoggedOutAreListedWithTheirTimesAndSearchBackRestoresThem() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        tap(home.findViewById(R.id.dashboard_rl_visitors_logged_out));
        int list = R.id.fragment_visitor_loggedOut_rv;
        // Only one visitor has logged out in the seeded data.
        AppHarness.waitUntil(() -> names(home, list, R.id.loggedOut_tv_visitor_name).equals(List.of("Neha Shah")));
        View neha = row(home, list, R.id.loggedOut_tv_visitor_name, "Neha Shah");
        assertTrue(text(neha, R.id.loggedOut_tv_bdb_logintime).matches(home.getString(R.string.bdb_start_time) + TIME));
        assertTrue(text(neha, R.id.loggedOut_tv_bdb_loggout_time).matches(home.getString(R.string.bdb_loggout_time) + TIME));
        assertTrue(text(neha, R.id.loggedOut_tv_office_loggout_time).matches(home.getString(R.string.office_loggout_time) + TIME));

        search(home, "Ravi");
        // A search with no match hides the list and shows this message view instead.
        TextView message = home.findViewById(R.id.fragment_visitor_loggedOut);
        AppHarness.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No visitors found", message.getText().toString());

        home.ivSearchBack.performClick();
        AppHarness.waitUntil(() -> names(home, list, R.id.loggedOut_tv_visitor_name).equals(List.of("Neha Shah")));
    }

    /** The toolbar's search icon, the text, then a tap on the icon at the right of the search field. */
    private static void search(HomeActivity home, String text) {
        // The search bar is opened only when it is hidden, so repeated calls reuse the bar that is
        // already open.
        if (home.llSearch.getVisibility() != View.VISIBLE) {
            home.sIvSearch.performClick();
        }
        home.etSearch.setText(text);
        // A frame passes before etSearch's edges are read, so getRight reflects the laid-out
        // field.
        frame();
        // x is one pixel inside the field's right edge, aimed at the search icon drawn there; the
        // tap must land on the icon, not the text.
        float x = home.etSearch.getRight() - 1;
        long now = SystemClock.uptimeMillis();
        home.etSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        home.etSearch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A press and a release on the view, as a finger gives it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Lets a frame pass so the screen lays out what changed. */
    private static void frame() {
        // Advances the main looper by 20 ms, running whatever layout and posted work falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The visitor names the list shows, scrolled through from the top; empty while the list is hidden or being replaced. */
    private static List<String> names(HomeActivity home, int listId, int nameId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = home.findViewById(listId);
        // A missing or hidden list gives a null adapter, so the loop never runs and the result is
        // empty.
        RecyclerView.Adapter<?> shown = list == null || list.getVisibility() != View.VISIBLE ? null : list.getAdapter();
        for (int i = 0; shown != null && i < shown.getItemCount(); i++) {
            View row = rowAt(list, i);
            // If any row is not laid out, or the adapter is replaced while scrolling, the partial
            // names are dropped, so a wait never sees a mix of old and new rows.
            if (row == null || list.getAdapter() != shown) {
                return new ArrayList<>();
            }
            names.add(text(row, nameId));
        }
        return names;
    }

    private static View row(HomeActivity home, int listId, int nameId, String name) {
        RecyclerView list = home.findViewById(listId);
        // Each position is scrolled into view in turn; no match throws an AssertionError naming
        // the visitor.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && name.equals(text(row, nameId))) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** The row at the position, scrolled into view; null if the list has not laid it out. */
    private static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the frame after it makes the holder for that
        // position available to the lookup.
        list.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
