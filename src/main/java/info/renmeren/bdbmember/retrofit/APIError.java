/*
 * Holds an error code and message for failure callbacks; a code of 0 is reported as 900, and a
 * null message becomes the localized unexpected-error string.
 */
package info.renmeren.bdbmember.retrofit;

import info.renmeren.bdbmember.MyApplication;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.util.Util;

public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public int getStatusCode(){

        return statusCode == 0 ? 900 : statusCode;
    }

    public String getMessage() {
        return message == null ? Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.unexpected_error) : message;
    }
}
