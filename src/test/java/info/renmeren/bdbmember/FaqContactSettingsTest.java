/*
 * Drives the signed-in home screen through its drawer and checks three screens against a freshly
 * seeded stub server: the FAQ list with its expandable answers, the language spinner in Settings,
 * and the parking-rates popup on the create-appointment screen. Each test resets the server, signs
 * in, and then reaches its screen through open, which selects a drawer item and waits until the
 * content frame holds a fragment of the wanted class. Expected values are copied out of the
 * server's store rather than hard-coded, so the assertions follow whatever the stub seeds. The
 * language test changes the JVM default locale and the application's configuration, and
 * restoreLocale puts the locale back after each test.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.fragments.FaqsFragment;
import info.renmeren.bdbmember.fragments.SettingsFragment;
import info.renmeren.bdbmember.util.SPbean;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.SplashActivity;
import stubs.server.MemberApiServer;

/** Issue 18 (and issue 5's Settings screen): FAQs, the language setting and the parking-rates popup. */
@RunWith(RobolectricTestRunner.class)
public class FaqContactSettingsTest {

    /**
     * Read when the test instance is built, before any test body runs, so it holds the locale that
     * was in force before this test changed anything.
     */
    private final Locale startLocale = Locale.getDefault();

    /** A language chosen here must not leak into later tests in this JVM. */
    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    /**
     * Calls onNavigationItemSelected directly, so the drawer never has to be opened. The fragment
     * transaction may finish later, so the method polls the content frame until it holds an
     * instance of type and then returns it cast. If a fragment of another class stays in the
     * frame, the outcome depends on how waitUntil gives up.
     */
    private static <T extends Fragment> T open(HomeActivity home, int itemId, Class<T> type) {
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        AppHarness.waitUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void faqListsTheServersMemberQuestionsAndATapOpensAndClosesTheAnswer() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        List<JsonObject> faqs = new ArrayList<>();
        // The filtered copy is made while holding the store's monitor, so it is not read while the
        // store is being changed.
        synchronized (server.store()) {
            for (JsonObject f : server.store().faqs) {
                // Only entries whose Audience is exactly "BDB Member" are expected in the list. An
                // entry with no Audience field would make get return null and throw here.
                if ("BDB Member".equals(f.get("Audience").getAsString())) {
                    faqs.add(f);
                }
            }
        }

        FaqsFragment screen = open(home, R.id.menu_faq, FaqsFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.faqs_rv_list);
        // Waits for at least one laid-out row, not just an adapter, because row 0 is read next.
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(faqs.size(), list.getAdapter().getItemCount());

        View row = list.getChildAt(0);
        TextView question = row.findViewById(R.id.tvQuestions);
        View answer = row.findViewById(R.id.ll_description);
        assertEquals(faqs.get(0).get("Question").getAsString(), question.getText().toString());
        assertEquals(faqs.get(0).get("Description").getAsString(),
                ((TextView) row.findViewById(R.id.tvfaqDescription)).getText().toString());
        // Answers start collapsed.
        assertEquals(View.GONE, answer.getVisibility());

        // Each tap on the question card toggles the answer panel: it is visible after the first
        // tap and gone after the second.
        row.findViewById(R.id.cvQuestions).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        row.findViewById(R.id.cvQuestions).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // a scrolled list reuses an open row's holder for another question: it comes closed
        row.findViewById(R.id.cvQuestions).performClick();
        // The row's answer is left open and its holder is rebound to position 1. This shows that
        // binding, and not another tap, closes the panel.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void choosingALanguageInSettingsRestartsTheAppInItAndKeepsItForTheNextStart() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        SettingsFragment screen = open(home, R.id.menu_settings, SettingsFragment.class);
        Spinner languages = screen.getView().findViewById(R.id.settings_sp_language);
        // Position 0 shows "English" by default. Position 1 is the other language, whose saved
        // code is checked below as "hi".
        assertEquals("English", languages.getSelectedItem());

        languages.setSelection(1);
        // The condition is already true, so the call is made only for the work waitUntil does
        // before checking. This lets the effects of the selection take place before the started
        // activity is read.
        AppHarness.waitUntil(() -> true);
        Intent next = AppHarness.nextStarted(home);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The choice is saved under the key held in R.string.language_code. The "" default means a
        // missing preference fails the comparison.
        assertEquals("hi", new SPbean(home).getPreference(home.getString(R.string.language_code), ""));

        // The next start of the app begins in English, as a new process does, and must pick up the choice.
        Locale.setDefault(Locale.ENGLISH);
        // Both the default locale and the application's resources are set back to English. A Hindi
        // splash screen can then come only from the saved preference, not from configuration left
        // over from HomeActivity.
        Resources appResources = RuntimeEnvironment.getApplication().getResources();
        Configuration english = new Configuration(appResources.getConfiguration());
        english.locale = Locale.ENGLISH;
        appResources.updateConfiguration(english, appResources.getDisplayMetrics());

        // Built from the intent that HomeActivity fired; setup runs the activity through create,
        // start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        TextView welcome = splash.findViewById(R.id.tvWelcome);
        assertEquals("hi", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals(splash.getString(R.string.splash_tv_bottom_text), welcome.getText().toString());
        // Checks the text actually contains a Devanagari word. Without this, the test would pass
        // if both getString and the view fell back to the English string together.
        assertTrue(welcome.getText().toString().contains("स्वागत"));
    }

    @Test
    public void parkingRatesLinkOfTheCreateScreenListsTheServersRates() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The screen is opened only after the static CreateAppointmentFragment.settings has been
        // loaded following sign-in.
        AppHarness.waitUntil(() -> CreateAppointmentFragment.settings != null);
        CreateAppointmentFragment screen = open(home, R.id.menu_create_appointment, CreateAppointmentFragment.class);
        AppHarness.waitUntil(() -> true);

        screen.getView().findViewById(R.id.create_appointment_tv_show_parking_dtls).performClick();
        // The popup, its list and its first laid-out row all appear asynchronously, so all three
        // are polled for before any of them is read.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.parking_details_rv_list) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.parking_details_rv_list)).getChildCount() > 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView rates = popup.findViewById(R.id.parking_details_rv_list);
        List<JsonObject> expected;
        synchronized (server.store()) {
            expected = new ArrayList<>(server.store().parkingRates);
        }
        assertEquals(expected.size(), rates.getAdapter().getItemCount());
        View first = rates.getChildAt(0);
        assertEquals(expected.get(0).get("Name").getAsString(),
                ((TextView) first.findViewById(R.id.item_parking_tv_parking_type)).getText().toString());
        // The rate is shown with two decimals, so a stored "12.5" is expected as "12.50".
        // Locale.ROOT keeps a period as the decimal mark whatever the default locale is.
        assertEquals(String.format(Locale.ROOT, "%.2f", Double.parseDouble(expected.get(0).get("Rate").getAsString())),
                ((TextView) first.findViewById(R.id.item_parking_tv_parking_details)).getText().toString());

        popup.findViewById(R.id.parking_details_btn_close).performClick();
        // The close button must dismiss the popup, not just hide its content.
        assertFalse(popup.isShowing());
    }
}
