package info.renmeren.bdbmember.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is in front: it counts the activities between onResume
 * and onPause, the same span in which a screen listens for in-app notifications.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    private final Application application;
    private int resumedActivities = 0;

    private Foreground(Application application) {
        this.application = application;
    }

    /**
     * Starts watching the app's activities; called once from the Application.
     */
    public static Foreground init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        return init(application);
    }

    public boolean isForeground() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
