/*
 * Callback pair: onTokenReceived passes a token string, and onFailure signals that none came.
 */
package info.renmeren.bdbmember.fcm;

public interface FCMTokenInterface {

    void onTokenReceived(String token);

    void onFailure();
}
