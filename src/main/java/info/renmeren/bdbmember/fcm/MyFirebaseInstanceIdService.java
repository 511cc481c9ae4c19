package info.renmeren.bdbmember.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Gets the device's push token and hands it to the one registered FCMTokenInterface (the splash
 * screen, which keeps it). Every answer reaches the callback on the main thread, after the call
 * that asked for it has returned.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Wait before a new try, so that a host that retries on each failure does not spin.
     */
    private static final long RETRY_DELAY_MS = 1000;

    private static FCMTokenInterface mCallback;

    /**
     * Registers the callback and, when it is a Context (a screen), asks for the token at once;
     * otherwise the callback is told that no token is in hand yet, so that it calls retry.
     */
    public static void setCallback(FCMTokenInterface callback) {
        mCallback = callback;
        if (callback instanceof Context) {
            fetchToken(((Context) callback).getApplicationContext(), 0);
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Asks again for the token a little later; the answer goes to the registered callback.
     */
    public static void retry(Context context) {
        fetchToken(context.getApplicationContext(), RETRY_DELAY_MS);
    }

    @Override
    public void onTokenRefresh() {
        sendToken(FirebaseInstanceId.getInstance(this).getToken());
    }

    private static void fetchToken(final Context appContext, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    token = FirebaseInstanceId.getInstance(appContext).getToken();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                sendToken(token);
            }
        }, delayMs);
    }

    private static void sendToken(String token) {
        FCMTokenInterface callback = mCallback;
        if (callback == null) {
            return;
        }
        if (token != null && !token.isEmpty()) {
            callback.onTokenReceived(token);
        } else {
            callback.onFailure();
        }
    }
}
