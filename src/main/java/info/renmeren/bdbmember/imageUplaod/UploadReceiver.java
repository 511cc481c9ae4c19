/*
 * Android broadcast receiver that publishes a public PROCESS_RESPONSE string constant and takes no
 * action when an intent arrives.
 */
package info.renmeren.bdbmember.imageUplaod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadReceiver extends BroadcastReceiver {
    public static final String PROCESS_RESPONSE = "PROCESS_RESPONSE";
    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
