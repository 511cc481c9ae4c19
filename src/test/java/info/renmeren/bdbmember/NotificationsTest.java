/*
 * Runs push handling end to end under Robolectric. push() hands a message to the messaging service
 * off the main thread and waits for it to return. stored() reads the notification list the app
 * persists, tray() and trayText() read what was posted to the notification manager, and rows()
 * reads the rows the home screen's list has laid out. Tests run in name order, so the background
 * push comes before any test opens the Notifications screen. The last test clears the stored user
 * to check the path where no member is signed in.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import info.renmeren.bdbmember.fcm.MyFirebaseMessagingService;
import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.SplashActivity;

/**
 * Issue 17: a push is stored and shown; the Notifications screen lists the member's own, newest first.
 * The push test runs first: the Notifications screen keeps its views in static fields, so only before that
 * screen has been opened in the process does a push meet them null (the slip the push test guards).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationsTest {

    /**
     * The application Robolectric sets up for the current test; every storage read and
     * system-service lookup here goes through it.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void push(String message) throws Exception {
        // setupService builds the service and runs its creation lifecycle, so onMessageReceived
        // meets a service in the state the system would give it.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The call runs on a pool thread, as the messaging library delivers messages off the main
        // thread, and get() blocks until it returns so storing is done before any assertion; the
        // single "Message" key forms the data payload.
        CompletableFuture.runAsync(() -> service.onMessageReceived(new RemoteMessage(Collections.singletonMap("Message", message)))).get();
        AppHarness.waitUntil(() -> true);
    }

    private static List<NotificationResponse> stored() {
        ArrayList<NotificationResponse> list = Dependices.getNotificationDetails(app());
        // A null from storage becomes an empty list, so callers can take size() before anything
        // was ever saved.
        return list == null ? new ArrayList<NotificationResponse>() : list;
    }

    private static ShadowNotificationManager tray() {
        // The cast to NotificationManager is what lets shadowOf pick the notification-manager
        // shadow.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String trayText() {
        // Reads the body text of the notification at index 0; the foreground test expects this to
        // be the latest push after several have been posted.
        return tray().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Texts of the rows the Notifications screen shows, top to bottom. */
    private static List<String> rows(HomeActivity home) {
        // The list can appear only after the home screen has loaded its fragment, so reading waits
        // until the view exists.
        AppHarness.waitUntil(() -> home.findViewById(R.id.notifications_rv_list) != null);
        RecyclerView list = home.findViewById(R.id.notifications_rv_list);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so the result holds the rows on screen rather than the
        // adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_tv_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aPushInTheBackgroundIsStoredPostedAndItsTapOpensTheList() throws Exception {
        AppHarness.freshServer();
        AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The member leaves the app: no screen stays in front.
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        // The count is taken first because entries saved earlier in the same process stay in
        // storage; the check is then for exactly one more.
        int before = stored().size();

        push("Your visitor is at the gate");

        assertEquals(before + 1, stored().size());
        // The new entry is expected at the end of the stored list, at the index equal to the old
        // size.
        NotificationResponse saved = stored().get(before);
        assertEquals("Your visitor is at the gate", saved.getText());
        assertEquals(AppHarness.MEMBER, saved.getBdbId());
        assertEquals(1, tray().size());
        assertEquals("Your visitor is at the gate", trayText());

        // The notification's PendingIntent is unwrapped to the Intent it would send, and starting
        // HomeActivity with that Intent acts as the tap.
        Intent tap = shadowOf(tray().getNotification(0).contentIntent).getSavedIntent();
        HomeActivity home = AppHarness.start(HomeActivity.class, tap);
        // Row 0 is the top of the list, where the newest push belongs.
        assertEquals("Your visitor is at the gate", rows(home).get(0));
    }

    @Test
    public void bDrawerNotificationsListsOnlyTheMembersNewestFirst() throws Exception {
        AppHarness.freshServer();
        // A second member signs in and receives a push first, so that stored entry carries another
        // id and must be left out of the list shown after the switch.
        AppHarness.signIn("BDB2001", "Globex123");
        push("For another member");
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        push("First");
        push("Second");
        // In the foreground the broadcast reaches the screen in front, which posts the notification.
        assertEquals("Second", trayText());

        NavigationView drawer = home.findViewById(R.id.home_nv_menus);
        // Going through the activity's own listener opens the list as a tap on the drawer item
        // would.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_notification));
        // Two rows, not three: the push stored under the other member's id is filtered out.
        AppHarness.waitUntil(() -> rows(home).size() == 2);

        // Newest first: the later push "Second" sits above "First".
        assertEquals(List.of("Second", "First"), rows(home));
        push("Third"); // with the list open
        assertEquals("Third", trayText());
        // The open list is expected to pick up the new push without being reopened.
        AppHarness.waitUntil(() -> rows(home).contains("Third"));
    }

    @Test
    public void cTrayMessageAtLaunchIsStoredAndHomeOpensOnNotifications() throws Exception {
        AppHarness.freshServer();
        AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        int before = stored().size();

        // A launch Intent carrying a "message" extra is built directly, as the launch screen would
        // receive it when started from a tray notification.
        Intent launch = new Intent(app(), SplashActivity.class).putExtra("message", "Meeting moved to 4 pm");
        SplashActivity splash = AppHarness.start(SplashActivity.class, launch);
        // nextStarted returns the Intent the splash screen starts next, which must point at
        // HomeActivity.
        Intent next = AppHarness.nextStarted(splash);

        assertEquals(before + 1, stored().size());
        assertEquals("Meeting moved to 4 pm", stored().get(before).getText());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = AppHarness.start(HomeActivity.class, next);
        assertEquals("Meeting moved to 4 pm", rows(home).get(0));
    }

    @Test
    public void dAPushWithNoMemberSignedInIsNotStoredAndIsLogged() throws Exception {
        // With no stored user, there is no member id to file the push under.
        Dependices.clearUserDetails(app());
        int before = stored().size();
        push("For nobody");
        assertEquals(before, stored().size());
        // The newest log entry under the service's class name must be at ERROR level; if no entry
        // exists at all, the index -1 throws and the test errors instead of failing the assertion.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag(MyFirebaseMessagingService.class.getName())
                .get(ShadowLog.getLogsForTag(MyFirebaseMessagingService.class.getName()).size() - 1).type);
    }
}
