package info.renmeren.bdbmember;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app from its launcher against a running member API server and saves a PNG of each
 * screen it reaches under target/. Not part of the test run; see README, section "Start":
 * mvn -B -q test -Dtest=AppStart -Dbdbmember.server=http://127.0.0.1:8080 [-Dmember=BDB1001 -Dpassword=Secret123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        if (System.getProperty("bdbmember.server") == null) {
            throw new IllegalStateException("give the server: -Dbdbmember.server=http://127.0.0.1:8080");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        String member = System.getProperty("member");
        String password = System.getProperty("password");
        while (true) {
            Intent next = nextScreen(screen, Duration.ofSeconds(10));
            if (next == null) {
                break;
            }
            screen = open(next);
            if (screen.findViewById(R.id.login_btn_login) != null && member != null && password != null) {
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                ((EditText) screen.findViewById(R.id.login_et_username)).setText(member);
                ((EditText) screen.findViewById(R.id.login_et_password)).setText(password);
                ((CheckBox) screen.findViewById(R.id.login_cb_terms)).setChecked(true);
                member = null;
                screen.findViewById(R.id.login_btn_login).performClick();
            }
        }
        System.out.println("AppStart: stayed on " + screen.getClass().getSimpleName());
    }

    /** Starts a screen as the system would, lets it run for two seconds and saves it as a PNG. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(Duration.ofSeconds(2));
        save(activity);
        return activity;
    }

    /** The next screen of the app the given one starts within the time, or null. */
    private static Intent nextScreen(Activity activity, Duration within) {
        long end = System.currentTimeMillis() + within.toMillis();
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
            run(Duration.ofMillis(100));
        }
        return null;
    }

    /** Lets the app run for a while: the main looper's clock moves on with the wall clock. */
    private static void run(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void save(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", String.format("app-start-%d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppStart: " + activity.getClass().getSimpleName() + " saved as " + file);
    }
}
