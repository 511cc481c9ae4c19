/*
 * Launch screen that checks the network and Play Services, records any push message it was started
 * with, and then moves to the home or login screen. onCreate runs init, which registers this
 * activity as the FCM token callback and applies the saved language. It then appends an incoming
 * "message" extra to the stored notification list. A timer started in onResume and the token
 * callback both lead to showNextScreen, which is synchronized and guarded by movedOn so that only
 * one screen opens per resume. Home opens when a stored user has changed their password; login
 * opens otherwise.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fcm.FCMTokenInterface;
import info.renmeren.bdbmember.fcm.MyFirebaseInstanceIdService;
import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.SPbean;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements FCMTokenInterface {

    /**
     * Duration of wait
     **/
    private static final long TIME_JUMP = 1000;
    /**
     * Set to this in onCreate and used to read the saved language preference.
     */
    Context context;
    private Timer mTimer = null;
    /**
     * Counted up by the timer thread and read by onTokenReceived. onResume resets it to zero.
     */
    private int timeInSec = 0;
    private Dialog mDialog;
    /**
     * True when the launch carried a message for a stored user; it makes the home screen open with
     * the notification extra.
     */
    boolean notified = false;
    // Set once the network and Play Services checks pass; until then the timer does not move on.
    private volatile boolean checksPassed = false;
    // Set by the first move to the next screen after each resume, so that no second one follows.
    private boolean movedOn = false;
    /**
     * Looked up only after both start checks pass.
     */
    TextView tvWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        init();

        // Null when the launch intent carries no extras.
        Bundle bundle = getIntent().getExtras();


        if (bundle != null) {
            // The message is kept only for a stored user: the list shows each user only their own.
            if (bundle.getString("message") != null && Dependices.getUserDetails(getApplicationContext()) != null) {
                notified = true;
                String notificationMsg = "";
                notificationMsg = bundle.getString("message");

                UserDetails userDetails = Dependices.getUserDetails(getApplicationContext());

                // Built from the message text, the stored user's id and the current time in UI
                // format.
                NotificationResponse notificationResponse = new NotificationResponse(notificationMsg, false, userDetails.getBDBId(), DateTimeUtil.getCurrentDateTimeInUIFormat());
                ArrayList<NotificationResponse> notificationResponses = new ArrayList<>();
                // The stored list replaces the empty one created just above. When nothing is
                // stored, the else branch starts a new list. Both branches serialize the whole
                // list with Gson and save it, so each notified launch adds one entry.
                notificationResponses = Dependices.getNotificationDetails(getApplicationContext());
                if (notificationResponses != null) {
                    notificationResponses.add(notificationResponse);

                    Gson gson = new Gson();

                    String json = gson.toJson(notificationResponses);
                    Dependices.saveNotificationDetails(getApplicationContext(), json);
                } else {
                    notificationResponses = new ArrayList<>();
                    notificationResponses.add(notificationResponse);
                    Gson gson = new Gson();
                    String json = gson.toJson(notificationResponses);
                    Dependices.saveNotificationDetails(getApplicationContext(), json);
                }
            }
        }
    }

    /**
     * Works like the reset screen's retry loop for the network. checksPassed is set only when the
     * network and Play Services checks both pass; until then the timer keeps counting but never
     * moves on.
     */
    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }).show();
        } else {
            if (checkPlayServices()) {
                checksPassed = true;
                // After this call, onTokenReceived and onFailure are delivered to this activity.
                MyFirebaseInstanceIdService.setCallback(this);
                tvWelcome = findViewById(R.id.tvWelcome);
                setSelectedLanguage();
            }
        }
    }

    private void setSelectedLanguage() {
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Reads the saved language code with an empty default; an empty value skips the change.
        String selectedLanguage = new SPbean(context).getPreference(getResources().getString(R.string.language_code), "");
        // Applies the saved language only when it differs from the current locale. It updates the
        // default locale and the resource configuration, then reloads the welcome text so it shows
        // in that language.
        if (!"".equals(selectedLanguage) && !config.locale.getLanguage().equals(selectedLanguage)) {
            Locale locale = new Locale(selectedLanguage);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            tvWelcome.setText(getResources().getString(R.string.splash_tv_bottom_text));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onTokenReceived(String token) {
        Dependices.saveDeviceToken(this, token);
        // Saves the token first. If the timer has already passed its fourth tick, it was waiting
        // only for the token, so the timer is cancelled and the next screen opens at once.
        // Otherwise a later tick finds the saved token and moves on.
        if (timeInSec > 3) {
            mTimer.cancel();
            showNextScreen();
        }
    }

    private synchronized void showNextScreen() {
        // The timer thread and the token callback may both get here; only the first moves on.
        if (movedOn) {
            return;
        }
        movedOn = true;
        if (Dependices.getUserDetails(this) != null && Dependices.getUserDetails(this).isPasswordChanged()) {

            // The extra uses the NOTIFICATION_DETAILS name as both key and value.
            if (notified) {
                startActivity(new Intent(this, HomeActivity.class).putExtra(AppConstant.INTENTS.NOTIFICATION_DETAILS.toString(), AppConstant.INTENTS.NOTIFICATION_DETAILS.toString()));
            } else {
                startActivity(new Intent(this, HomeActivity.class));
            }

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onFailure() {
        // Token failures retry registration on the UI thread unless the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseInstanceIdService.retry(SplashActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer restarts on every resume and ticks once per second starting at once, so the
        // earliest move is on the fifth tick, about 4 seconds in, and only if the start checks have
        // passed and a device token has already been saved.
        timeInSec = 0;
        movedOn = false;
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // If the checks or the token are still missing, the count keeps rising each
                // second. For example, a token saved about ten seconds in is picked up on the next
                // tick. Cancelling from inside run stops any further ticks.
                if (timeInSec > 3 && checksPassed && !Dependices.getDeviceToken(SplashActivity.this).isEmpty()) {
                    mTimer.cancel();
                    showNextScreen();
                } else
                    timeInSec++;
            }
        }, 0, TIME_JUMP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts a new timer.
        stopTimer();
    }

    /**
     * Returns true only for SUCCESS. For an error the user can resolve, it shows the Play Services
     * dialog with REQ_CODE_PLAY_SERVICES_RESOLUTION; for any other error, it shows a dialog whose
     * OK button finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, REQ_CODE_PLAY_SERVICES_RESOLUTION).show();
            } else {
                // Any earlier dialog, such as the no-network one, is dismissed before this one is
                // shown.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = new CustomAlertDialog.Builder(this)
                        .setMessage(R.string.error_device_not_supported)
                        .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        }).show();
            }
            return false;
        }
        return true;
    }

}
