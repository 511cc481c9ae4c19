package info.renmeren.bdbmember;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.LoginActivity;
import stubs.server.MemberApiServer;

/** Runs the member API stand-in for the tests and plays the host's part: starts screens, waits, follows. */
public final class AppHarness {
    public static final String MEMBER = "BDB1001";
    public static final String PASSWORD = "Secret123";
    private static int port;
    private static MemberApiServer server;

    private AppHarness() {
    }

    /** A fresh server with the seed's data on the one port the app was pointed at. */
    public static MemberApiServer freshServer() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("bdbmember.server", "http://127.0.0.1:" + port);
        }
        if (server != null) {
            server.stop();
        }
        // The seed's times lie hours around the server's start; in a zone where the run began about noon, each
        // test's "today" holds the same of them at any hour. One zone for the run, as the app's formats keep theirs.
        long runStart = ManagementFactory.getRuntimeMXBean().getStartTime();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Instant.ofEpochMilli(runStart).atZone(ZoneOffset.UTC).getHour())));
        server = MemberApiServer.start(port, Paths.get("stubs/server/seed.json"));
        forgetSnackbars();
        return server;
    }

    /**
     * Robolectric drops the main looper's messages after each test, a showing snackbar's timeout among them, so the
     * design library's snackbar queue would keep that one as current and queue the next test's snackbars behind it,
     * where they are held only weakly and may be collected before they show. Empties the queue.
     */
    private static void forgetSnackbars() throws Exception {
        Class<?> manager = Class.forName("android.support.design.widget.SnackbarManager");
        Method instance = manager.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Object queue = instance.invoke(null);
        for (String name : new String[]{"mCurrentSnackbar", "mNextSnackbar"}) {
            Field field = manager.getDeclaredField(name);
            field.setAccessible(true);
            field.set(queue, null);
        }
    }

    /**
     * Lets the app run until the condition holds: each turn the main looper does its work (Retrofit answers, posted
     * work), the other threads (server, OkHttp, Picasso, timers) get a moment, and the app's clock moves on 50 ms.
     * Gives up after 60 s of the app's time, however fast or slow the machine is.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int turn = 0; turn < 1200; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("condition not met in 60 s of the app's time");
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen of the app the given one starts, waited for (permission requests pass by). */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getPackageName().equals(activity.getPackageName());
        });
        return next[0];
    }

    /** The row at the position of a list, scrolled to and waited for. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Logs the member in through the login screen, as a person would, and opens the home screen. */
    public static HomeActivity signIn(String bdbId, String password) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_et_username, bdbId);
        type(login, R.id.login_et_password, password);
        ((CheckBox) login.findViewById(R.id.login_cb_terms)).setChecked(true);
        click(login, R.id.login_btn_login);
        Intent home = nextStarted(login);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** Waits for Picasso to put a loaded photo into the view (it hands results over in batches a moment later). */
    public static void waitForPhoto(android.widget.ImageView view) {
        waitUntil(() -> view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }
}
