/*
 * Robolectric tests that drive the sign-in screens the way a member would: login, forgot password,
 * forced password change, profile, logout, the splash screen and the language switch. Robolectric
 * records started intents instead of opening screens, so each test acts on one screen, reads the
 * next started intent, and builds that screen itself through follow. setUp runs before every test
 * and asks AppHarness for a fresh server, so steps such as a changed password are not carried
 * between tests. The helpers shows, waitForText and popupSaying search live view trees for a given
 * text, and tests poll with waitUntil until that text appears or leaves.
 */
package info.renmeren.bdbmember;

import static info.renmeren.bdbmember.AppHarness.click;
import static info.renmeren.bdbmember.AppHarness.nextStarted;
import static info.renmeren.bdbmember.AppHarness.type;
import static info.renmeren.bdbmember.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

import info.renmeren.bdbmember.fcm.MyFirebaseInstanceIdService;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.viratallottee.ForgotPasswordActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.LoginActivity;
import info.renmeren.bdbmember.viratallottee.ResetPasswordActivity;
import info.renmeren.bdbmember.viratallottee.SplashActivity;

/** Issue 8: the sign-in jobs as a new member does them, from the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a test that changes server data (the forced password change)
        // starts from whatever freshServer sets up rather than from an earlier test's changes.
        AppHarness.freshServer();
        // Granting these through the shadow application makes permission checks report them as
        // granted, so no screen stops at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Depth-first search of the view tree: a TextView whose whole text equals the given text
     * decides the answer by isShown(), which also needs every ancestor visible; otherwise a
     * ViewGroup's children are tried in order. EditText is a TextView, so typed input also counts
     * as shown text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A snackbar (or any text) with this message on the activity's screen, waited for until it has left again:
     * a snackbar queued behind another is held only weakly and may be collected before it shows.
     */
    private static void waitForText(Activity activity, int resId) {
        // Resolved through the activity, so after a language change the string is looked up in the
        // chosen language.
        String text = activity.getString(resId);
        waitUntil(() -> shows(activity.getWindow().getDecorView(), text));
        // Because the wait also covers the message leaving, a later waitForText in the same test
        // cannot pass on this message still being on screen.
        waitUntil(() -> !shows(activity.getWindow().getDecorView(), text));
    }

    /** The message popup on screen now (CustomAlertDialog / Helper.showErrorPopup). */
    private static Dialog popupSaying(String message) {
        waitUntil(() -> {
            // The latest dialog must be showing and carry the message somewhere in its window; a
            // dialog that is still closing or says something else keeps the loop waiting.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), message);
        });
        // Read again after the wait; callers click a button by id on the returned dialog, which is
        // the dialog just checked unless a newer one opened in between.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fails unless the next started intent names exactly the expected class, then builds that
     * activity with the intent and runs it through create, start and resume via setup().
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen opens in a fresh task, so Back finds none of the member's old screens behind it. */
    private static void assertClearsTheTask(Intent next) {
        // Only these two flags are masked out, so other flags on the intent do not matter; the
        // check fails if either one is missing.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, next.getFlags() & fresh);
    }

    /**
     * Ticks the terms box as well, so a click on login reaches the server; a test that needs it
     * unticked clears it afterwards.
     */
    private static LoginActivity fillLogin(String bdbId, String password) {
        LoginActivity login = AppHarness.start(LoginActivity.class);
        type(login, R.id.login_et_username, bdbId);
        type(login, R.id.login_et_password, password);
        ((CheckBox) login.findViewById(R.id.login_cb_terms)).setChecked(true);
        return login;
    }

    @Test
    public void logInLandsOnHome() {
        LoginActivity login = fillLogin(AppHarness.MEMBER, AppHarness.PASSWORD);
        click(login, R.id.login_btn_login);
        follow(login, HomeActivity.class);
        // The id is read back from what the app stored after login, which shows the login saved
        // the member's details and not only changed screens.
        assertEquals(AppHarness.MEMBER, Dependices.getUserDetails(login).getBDBId());
    }

    @Test
    public void logInRefusesIncompleteFormsAndWrongPasswords() {
        // Each step below fills only the field the previous message complained about, which pins
        // the order of the checks: empty id, then empty password, then unticked terms, then the
        // server's rejection.
        LoginActivity login = fillLogin("", "");
        ((CheckBox) login.findViewById(R.id.login_cb_terms)).setChecked(false);
        click(login, R.id.login_btn_login);
        waitForText(login, R.string.error_userid_field_empty);

        type(login, R.id.login_et_username, AppHarness.MEMBER);
        click(login, R.id.login_btn_login);
        waitForText(login, R.string.error_password_field_empty);

        type(login, R.id.login_et_password, "Wrong123");
        click(login, R.id.login_btn_login);
        // With both fields filled but terms unticked the app shows a popup rather than a snackbar;
        // OK dismisses it before the next click.
        popupSaying(login.getString(R.string.error_terms_conditions_unchecked)).findViewById(R.id.dialog_message_btn_positive).performClick();

        ((CheckBox) login.findViewById(R.id.login_cb_terms)).setChecked(true);
        click(login, R.id.login_btn_login);
        popupSaying("Invalid BDB id or password").findViewById(R.id.dialog_message_btn_positive).performClick();
        // After a rejected password both fields are emptied, no screen is started and nothing is
        // stored for the member.
        assertEquals("", ((TextView) login.findViewById(R.id.login_et_username)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.login_et_password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Dependices.getUserDetails(login));
    }

    @Test
    public void forgotPasswordShowsTheServersMessageOrTheAppsError() {
        LoginActivity login = AppHarness.start(LoginActivity.class);
        click(login, R.id.login_tv_forgot);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);

        // An id the server does not know produces the app's own error text, shown as a snackbar.
        type(forgot, R.id.forgot_pass_et_user_id, "BDB9999");
        click(forgot, R.id.forgot_pass_btn_reset);
        waitForText(forgot, R.string.error_forgot_password_invalid_userid);

        // For a known id the server's reply text is shown word for word in a popup, and OK on that
        // popup finishes the forgot-password screen.
        type(forgot, R.id.forgot_pass_et_user_id, AppHarness.MEMBER);
        click(forgot, R.id.forgot_pass_btn_reset);
        popupSaying("A temporary password has been sent to a***@acme-trading.example")
                .findViewById(R.id.dialog_message_btn_positive).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void firstLoginForcesAPasswordChangeThenTheNewPasswordLogsIn() {
        // This account's first login is sent to the reset screen instead of home.
        LoginActivity login = fillLogin("BDB1002", "Welcome1");
        click(login, R.id.login_btn_login);
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);

        // Save is pressed first with every field empty, so the empty old-password check is the
        // first one reached.
        click(reset, R.id.reset_pass_btn_save);
        waitForText(reset, R.string.error_old_password_field_empty);
        type(reset, R.id.reset_pass_et_old_password, "Welcome1");
        type(reset, R.id.reset_pass_et_password, "New12");
        click(reset, R.id.reset_pass_btn_save);
        // A five-character new password is refused with the length message.
        waitForText(reset, R.string.error_password_must_be_greater_than_5_character);
        type(reset, R.id.reset_pass_et_password, "Fresh2024");
        // Password and confirmation differ only in their last character, which is enough to show
        // the mismatch message.
        type(reset, R.id.reset_pass_et_cpassword, "Fresh2025");
        click(reset, R.id.reset_pass_btn_save);
        waitForText(reset, R.string.error_password_mismatch);

        type(reset, R.id.reset_pass_et_cpassword, "Fresh2024");
        click(reset, R.id.reset_pass_btn_save);
        // The success popup uses the logout dialog's yes button; pressing it signs the member out.
        popupSaying(reset.getString(R.string.dialog_password_changed_successfully_tv_message))
                .findViewById(R.id.dialog_logout_btn_yes).performClick();
        // The stored member is cleared, and the login screen opens in a cleared task so Back
        // cannot return to the signed-in screens.
        assertNull(Dependices.getUserDetails(reset));
        assertClearsTheTask(shadowOf(reset).peekNextStartedActivity());
        follow(reset, LoginActivity.class);

        // A second login with the new password reaches home, so the server accepted the change.
        LoginActivity again = fillLogin("BDB1002", "Fresh2024");
        click(again, R.id.login_btn_login);
        follow(again, HomeActivity.class);
    }

    @Test
    public void profileShowsTheStoredMemberAndPhotoAndOpensChangePassword() {
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // The profile opens from a field on the home screen, and its views appear only after the
        // click has been processed, hence the wait.
        home.rlViewProfile.performClick();
        waitUntil(() -> home.findViewById(R.id.profile_tv_name) != null);

        // Each field shows the seeded member's stored value unchanged, for example the mobile as
        // country code, a hyphen and the number.
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.profile_tv_name)).getText().toString());
        assertEquals("asha.rao@acme-trading.example", ((TextView) home.findViewById(R.id.profile_tv_email)).getText().toString());
        assertEquals("91-9820011001", ((TextView) home.findViewById(R.id.profile_tv_mobile)).getText().toString());
        assertEquals("Acme Trading Pvt Ltd", ((TextView) home.findViewById(R.id.profile_tv_company)).getText().toString());
        assertEquals("Female", ((TextView) home.findViewById(R.id.profile_tv_gender)).getText().toString());
        ImageView pic = home.findViewById(R.id.profile_iv_user_pic);
        AppHarness.waitForPhoto(pic);

        // Change password from the profile opens the same reset screen that the forced change
        // uses.
        click(home, R.id.profile_btn_change_password);
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void profileWithoutAStoredPhotoShowsThePlaceholder() {
        // This seeded member has no stored photo.
        HomeActivity home = AppHarness.signIn("BDB1003", "Meera@123");
        home.rlViewProfile.performClick();
        waitUntil(() -> home.findViewById(R.id.profile_iv_user_pic) != null);
        ImageView pic = home.findViewById(R.id.profile_iv_user_pic);
        // Drawables loaded from one resource share a ConstantState, so comparing it identifies the
        // placeholder without comparing pixels.
        Drawable.ConstantState placeholder = home.getResources().getDrawable(R.drawable.ph_dummy_image).getConstantState();
        // Polled because the image may be set some time after the profile view appears.
        waitUntil(() -> pic.getDrawable() != null && placeholder.equals(pic.getDrawable().getConstantState()));
    }

    @Test
    public void logOutAsksFirstAndNoRestoresTheDrawerSelection() {
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        NavigationView drawer = home.findViewById(R.id.home_nv_menus);

        // The drawer checks the tapped item before its action runs; setCheckedItem reproduces
        // that, so the test can see whether the selection is put back.
        drawer.setCheckedItem(R.id.menu_logout);
        drawer.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        // No closes the question, checks the dashboard item again and leaves the member signed in.
        popupSaying(home.getString(R.string.dialog_logout_tv_message)).findViewById(R.id.dialog_logout_btn_no).performClick();
        assertTrue(drawer.getMenu().findItem(R.id.menu_dash).isChecked());
        assertNotNull(Dependices.getUserDetails(home));

        drawer.setCheckedItem(R.id.menu_logout);
        drawer.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        Dialog logout = popupSaying(home.getString(R.string.dialog_logout_tv_message));
        // Yes closes the dialog, clears the stored member and sets the API token to an empty
        // string, then opens the login screen in a cleared task.
        logout.findViewById(R.id.dialog_logout_btn_yes).performClick();
        assertFalse(logout.isShowing());
        assertNull(Dependices.getUserDetails(home));
        assertEquals("", Dependices.getApiToken(home));
        assertClearsTheTask(shadowOf(home).peekNextStartedActivity());
        follow(home, LoginActivity.class);
    }

    @Test
    public void aTrayMessageWithNobodySignedInOpensTheLoginOnceAndALaterTokenNothingMore() {
        // Launched with a message extra, the way a tapped tray notification starts the app.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("message", "Gate closes at 6");
        SplashActivity splash = AppHarness.start(SplashActivity.class, launch);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // With nobody signed in the message is not stored for later.
        assertNull(Dependices.getNotificationDetails(splash));
        // A token refresh after the login screen opened must not start any further screen;
        // nextStarted has already consumed the login intent, so a null here means nothing new.
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashPausedStopsItsTimerAndResumedStartsItAgain() {
        // The thread set from before is kept so the timer thread started by the splash screen can
        // be picked out; java.util.Timer names its threads Timer- followed by a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        // Pausing must end the timer thread, and no screen may be started while paused.
        splash.pause();
        waitUntil(() -> !timer.isAlive());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Resuming starts the count again and the splash screen then moves on to login.
        splash.resume();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
    }

    @Test
    public void splashOfflineStaysAtItsMessageThoughATokenOfAnEarlierRunIsStored() throws Exception {
        Dependices.saveDeviceToken(RuntimeEnvironment.getApplication(), "token-of-an-earlier-run");
        // A null active network makes the device report itself offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = AppHarness.start(SplashActivity.class);
        popupSaying(splash.getString(R.string.error_internet_not_connected));
        Field ticks = SplashActivity.class.getDeclaredField("timeInSec");
        ticks.setAccessible(true);
        // The wait ends when a screen is started or the private timeInSec counter passes 5, so the
        // test gives the timer time to move on without waiting forever.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ticks(ticks, splash) > 5);
        // Offline, the splash screen stays on its message even though a device token is stored.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The seconds the splash screen's timer has counted. */
    private static int ticks(Field ticks, SplashActivity splash) {
        // setAccessible was called before, so getInt normally succeeds; the checked exception is
        // turned into AssertionError because the waitUntil lambda cannot throw it.
        try {
            return ticks.getInt(splash);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void changeLanguageRelabelsTheLoginScreen() {
        LoginActivity login = AppHarness.start(LoginActivity.class);
        click(login, R.id.login_tv_change_language);
        // The language chooser is an AlertDialog list, and it may appear after the click has been
        // processed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The list offers three languages; clickOnItem(2) picks the third entry.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        // The button label changes first; the link text and the id hint are then expected in the
        // same language.
        waitUntil(() -> "લૉગિન".equals(((TextView) login.findViewById(R.id.login_btn_login)).getText().toString()));
        assertEquals("ભાષા બદલો", ((TextView) login.findViewById(R.id.login_tv_change_language)).getText().toString());
        assertEquals("BDB આઈડી", ((TextView) login.findViewById(R.id.login_et_username)).getHint().toString());
        // Changing the language also starts the splash screen again.
        Intent restart = nextStarted(login);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The id field is still empty, so the click shows the empty-id message, and it too appears
        // in the chosen language.
        click(login, R.id.login_btn_login);
        waitUntil(() -> shows(login.getWindow().getDecorView(), "કૃપા કરીને તમારી BDB આઈડી દાખલ કરો"));
    }
}
