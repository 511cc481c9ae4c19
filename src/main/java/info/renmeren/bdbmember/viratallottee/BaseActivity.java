/*
 * Common base for the app's activities: it wraps each context for Calligraphy fonts, gives
 * subclasses an empty click handler, and turns local "notification_received" broadcasts into
 * system notifications while the activity is in the foreground. The receiver is built in onCreate,
 * registered in onResume and unregistered in onPause, so only a resumed activity reacts, and each
 * registration is paired with an unregistration.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.ApiKeyConstant;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.NotificationDetails;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements AppConstant,ApiKeyConstant,View.OnClickListener{

    private BroadcastReceiver notificationReceiver;
    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity so that the same instance is registered and unregistered;
        // subclasses call super.onCreate so that it exists before onResume.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showNotificationDialog(context,intent.getExtras());
            }
        };
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter("notification_received"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);

    }

    /**
     * Empty by default; subclasses override it and call super first.
     */
    @Override
    public void onClick(View v) {

    }

    public void showNotificationDialog(Context context, Bundle extras) {

       // The broadcast extras must hold a parcelable NotificationDetails under
       // "notification_intent"; only its message is used.
       NotificationDetails notificationDetails = extras.getParcelable("notification_intent");
                showNotification(notificationDetails.getMessage());

    }

    public void showNotification(String message) {

        // Tapping the notification opens HomeActivity, with the NOTIFICATION_DETAILS key set to
        // its own name as a marker value.
        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        notificationIntent.putExtra(INTENTS.NOTIFICATION_DETAILS.toString(), INTENTS.NOTIFICATION_DETAILS.toString());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources resources = getResources();
        // BigTextStyle lets long messages expand past one line; DEFAULT_ALL and PRIORITY_MAX ask
        // for the default sound, vibration and lights at the highest priority.
        Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(R.mipmap.ic_notification_new)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pi)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, notification);
    }
}
