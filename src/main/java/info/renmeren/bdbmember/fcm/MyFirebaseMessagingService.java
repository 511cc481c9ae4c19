/*
 * Handles incoming Firebase data messages: each one is saved as a NotificationResponse appended to
 * the stored notification list, and the list shown by NotificationsFragment is then reloaded on
 * the main thread. If the app is in the foreground, the message data goes out as an in-app
 * broadcast; otherwise showNotification posts a system notification that opens HomeActivity. The
 * static NotificationManager is set only by showNotification, which ties clearNotification to it.
 */
package info.renmeren.bdbmember.fcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.NotificationsFragment;
import info.renmeren.bdbmember.model.NotificationDetails;
import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Foreground;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getName();

    private JSONObject jsonObject;
    private Dialog dialog;
    private Intent intent;
    /**
     * It is static so clearNotification can reach it without an instance, and it stays null until
     * showNotification has run once in this process.
     */
    private static NotificationManager notificationManager;

    /**
     * Cancels every notification this app has posted, and does nothing before the first call to
     * showNotification.
     */
    public static void clearNotification() {
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Any failure, such as no member signed in, is logged by the catch below, and the message is
     * then dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            Log.d(TAG, getString(R.string.log_fcm_message_id) + remoteMessage.getMessageId());
            Log.d(TAG, getString(R.string.log_fcm_notification_message) + remoteMessage.getNotification());
            Log.d(TAG, getString(R.string.log_fcm_data) + remoteMessage.getData());
            Log.d(TAG, getString(R.string.log_fcm_data_message) + remoteMessage.getData().get("Message"));

            UserDetails userDetails = Dependices.getUserDetails(getApplicationContext());
            // The data map is turned into JSON and back, so Gson fills the NotificationDetails
            // fields whose names match the map keys and ignores any other keys.
            String jsonData = new Gson().toJson(remoteMessage.getData());
            NotificationDetails notificationDetails = new Gson().fromJson(jsonData, NotificationDetails.class);
            // The boolean argument is false for each new entry, and the time comes from
            // DateTimeUtil at the moment of receipt, not from the message.
            NotificationResponse notificationResponse = new NotificationResponse(notificationDetails.getMessage(), false, userDetails.getBDBId(), DateTimeUtil.getCurrentDateTimeInUIFormat());

            // The whole list is read, appended to and written back as a single JSON string, so
            // entries stay in arrival order. If no list is saved yet, a new one-element list is
            // stored instead.
            ArrayList<NotificationResponse> notificationResponses = Dependices.getNotificationDetails(getApplicationContext());
            if (notificationResponses != null) {
                notificationResponses.add(notificationResponse);

                Dependices.saveNotificationDetails(getApplicationContext(), new Gson().toJson(notificationResponses));
            } else {
                ArrayList<NotificationResponse> newNotificationResponses = new ArrayList<>();
                newNotificationResponses.add(notificationResponse);
                Dependices.saveNotificationDetails(getApplicationContext(), new Gson().toJson(newNotificationResponses));
            }

            if (NotificationsFragment.class != null) {

                // Reloads from storage so the list shown matches what was just saved. The list's
                // views are touched on the main thread; messages arrive on a worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This is a static setter, so the list is refreshed without this service
                        // holding a fragment reference.
                        NotificationsFragment.setNotificationsListAdapter(Dependices.getNotificationDetails(getApplicationContext()));
                    }
                });
            }

            Log.d(TAG, "Stared Pref Data = " + new Gson().toJson(Dependices.getNotificationDetails(getApplicationContext())));


            if (Foreground.get(getApplication()).isForeground()) {
                Intent broadcastIntent = new Intent(AppConstant.NOTIFICATION_RECEIVED);
                Bundle bundle = new Bundle();

                // Each data pair is copied as a string extra, so receivers can read raw values by
                // key as well as the parsed object added below.
                for (String key : remoteMessage.getData().keySet()) {
                    Log.e("Key", "" + key);
                    Log.e("Value", "" + remoteMessage.getData().get(key));

                    bundle.putString(key, remoteMessage.getData().get(key));

                }

                if (remoteMessage.getData() != null) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(remoteMessage.getData());
                    NotificationDetails parsedDetails = gson.fromJson(jsonString, NotificationDetails.class);

                    // Storing it as a Parcelable requires NotificationDetails to implement
                    // Parcelable, and receivers read it under NOTIFICATION_INTENT.
                    bundle.putParcelable(AppConstant.NOTIFICATION_INTENT, parsedDetails);
                }

                broadcastIntent.putExtras(bundle);
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process for the NOTIFICATION_RECEIVED action.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                showNotification(remoteMessage.getData());
            }

        } catch (Exception e) {
            Log.e(TAG, "Message dropped", e);
        }
    }

    /**
     * Parses the data as above, but only the message text reaches the notification; the tap intent
     * carries just a marker extra.
     */
    public void showNotification(Map<String, String> data) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(data);
        NotificationDetails notificationDetails = gson.fromJson(jsonString, NotificationDetails.class);
        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // The key and the value are both the enum name, which lets HomeActivity test for the extra
        // to tell it was opened from a notification.
        notificationIntent.putExtra(AppConstant.INTENTS.NOTIFICATION_DETAILS.toString(), AppConstant.INTENTS.NOTIFICATION_DETAILS.toString());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
        // notification and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources resources = getResources();
        Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationDetails.getMessage()))
                .setSmallIcon(R.mipmap.ic_notification_new)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(notificationDetails.getMessage())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each notification replaces the one before it, so only the latest
        // message is shown; setAutoCancel removes it when tapped.
        notificationManager.notify(0, notification);

    }
}
