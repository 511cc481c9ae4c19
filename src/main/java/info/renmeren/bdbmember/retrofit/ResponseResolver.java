/*
 * Turns Retrofit's callback into success and failure hooks that subclasses implement. When asked,
 * it shows a loading dialog from the constructor and dismisses it once the call ends either way. A
 * 2xx response with a body is cast to CommonResponse. If its message equals the session-expired
 * constant, the invalid-session popup opens; any other message goes to success. Non-2xx responses,
 * transport failures and anything thrown while resolving all become an APIError sent to fireError,
 * which may show an alert and then calls failure.
 */
package info.renmeren.bdbmember.retrofit;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import info.renmeren.bdbmember.MyApplication;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Response resolver.
 *
 * @param <T> the type parameter
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private static final String RESOLVE_NETWORK_ERROR = "Resolve Network Error = ";
    /**
     * Held weakly so a pending call does not keep the screen reachable; get() can return null by
     * the time a response arrives, which fireError checks before building a dialog.
     */
    private WeakReference<Context> weakContext = null;
    private Boolean showLoading = false;
    private Boolean showError = false;

    /**
     * Instantiates a new Response resolver.
     *
     * @param context the context
     */
    public ResponseResolver(Context context) {
        // With this constructor both flags stay false, so no loading dialog appears and fireError
        // never shows an alert.
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * Instantiates a new Response resolver.
     *
     * @param context     the context
     * @param showLoading the show loading
     */
    public ResponseResolver(Context context, Boolean showLoading) {

        this.weakContext = new WeakReference<>(context);
        this.showLoading = showLoading;
        // The dialog opens as soon as the resolver is built, not when the call is enqueued;
        // onResponse and onFailure close it.
        if (showLoading) {
            ProgressDialog.showProgressDialog(context, Util.getCurrentResource(context).getString(R.string.loading));
        }
    }

    /**
     * Instantiates a new Response resolver.
     *
     * @param context     the context
     * @param showLoading the show loading
     * @param showError   the show error
     */
    public ResponseResolver(Context context, Boolean showLoading, Boolean showError) {
        this.weakContext = new WeakReference<>(context);
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading) {
            ProgressDialog.showProgressDialog(context, Util.getCurrentResource(context).getString(R.string.loading));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Dismissal happens on every response, whether or not this resolver opened a dialog.
            ProgressDialog.dismissProgressDialog();
            resolve(call, response);
        } catch (Throwable e) {
            e.printStackTrace();
            // Anything thrown by resolve or by the hooks it reaches, such as a ClassCastException
            // when T is not CommonResponse, is rebuilt into an APIError from the raw response and
            // reported through fireError.
            fireError(ErrorUtils.parseError(response));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        ProgressDialog.dismissProgressDialog();
        // Transport failures carry code 900, the same value APIError reports for a zero code, with
        // a message chosen from the exception type.
        fireError(new APIError(900, resolveNetworkError(throwable)));
    }


    private void resolve(Call<T> call, Response<T> response) {

        if (response.isSuccessful() && response.body() != null) {
            // This cast makes CommonResponse, or a subclass of it, the only workable T.
            CommonResponse baseModel = (CommonResponse) response.body();

            if (baseModel.getMessage() == null) {
                success(response.body());
            } else if (baseModel.getMessage().equals(AppConstant.SESSION_EXPIRED_MSG)) {
                // A session-expired message ends handling here: the popup is shown and neither
                // success nor failure runs for this call.
                Helper.showInvalidSessionPopup(weakContext.get());
            } else {
                success(response.body());
            }

        } else {
            // Reached for non-2xx codes or a missing body; the HTTP code and reason phrase pass
            // through, e.g. 404 with Not Found gives APIError(404, "Not Found").
            APIError apiError = new APIError(response.code(), response.message());
            fireError(apiError);
        }
    }

    /**
     * Fire error.
     *
     * @param apiError the api error
     */
    public void fireError(APIError apiError) {
        // An alert needs three things: showError is set, the context is still alive, and the
        // status is not 401. For example, a timeout error with code 900 shows the alert, but a 401
        // does not.
        if (showError &&
                weakContext.get() != null &&
                checkAuthorizationError(apiError)) {

            new CustomAlertDialog.Builder(weakContext.get())
                    .setMessage(apiError.getMessage())
                    .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }).show();

        }
        // failure runs whether or not an alert was shown.
        failure(apiError);
    }

    /**
     * Check authorization error boolean.
     *
     * @param apiError the api error
     * @return the boolean
     */
    public Boolean checkAuthorizationError(APIError apiError) {
        // Returns false only for 401, which suppresses the generic alert for that status.
        if (apiError.getStatusCode() == 401) {
            return false;
        }
        return true;
    }

    /**
     * Uses the application context rather than the weak one, so a message is produced even after
     * the screen is gone. Unknown host and refused connection both map to the no-internet text, a
     * timeout to the server-failure text, and a JSON syntax error to the parsing text. Anything
     * else maps to the unexpected-error text.
     */
    private String resolveNetworkError(Throwable cause) {
        if (cause instanceof UnknownHostException) {

            return Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.error_internet_not_connected);

        } else if (cause instanceof SocketTimeoutException) {

            return Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.remote_server_failed_message);
        } else if (cause instanceof ConnectException) {

            return Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.error_internet_not_connected);
        } else if (cause instanceof JsonSyntaxException) {

            return Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.parsing_error);
        } else {
            return Util.getCurrentResource(MyApplication.getAppContext()).getString(R.string.unexpected_error);
        }
    }

    /**
     * on success
     *
     * @param body response body
     */
    public abstract void success(T body);

    /**
     * on failure
     *
     * @param apiError apiError
     */
    public abstract void failure(APIError apiError);
}
