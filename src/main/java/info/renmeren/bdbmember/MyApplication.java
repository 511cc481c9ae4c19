/*
 * Sets up the app: wraps the base context through LocaleHelper with "en" as the default language,
 * starts Foreground tracking, and keeps the instance in a static field so any code can reach the
 * application context.
 */
package info.renmeren.bdbmember;

import android.app.Application;
import android.content.Context;

import info.renmeren.bdbmember.util.Foreground;
import info.renmeren.bdbmember.util.LocaleHelper;

public class MyApplication extends Application {
	private static MyApplication myApplication;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
	}

	public static MyApplication getApplication() {
		return myApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Foreground.init(this);
		myApplication = this;
	}

	/**
	 * Call this only after onCreate has run, because the static instance is null until then.
	 */
	public static Context getAppContext() {
		return getApplication().getApplicationContext();
	}
}
