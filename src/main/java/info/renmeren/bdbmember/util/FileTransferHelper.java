package info.renmeren.bdbmember.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.constant.ApiKeyConstant;
import info.renmeren.bdbmember.constant.AppConstant;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uploads a visitor photo or a VIP request document to the server's upload handlers. Each call
 * blocks until the server has answered, so it must run off the main thread.
 */
public class FileTransferHelper implements AppConstant, ApiKeyConstant {

    private static final String TAG = FileTransferHelper.class.getSimpleName();
    private static final String FILE_PART = "file";

    private static OkHttpClient client;

    /**
     * Sends the photo for the visitor with that id: a favourite visitor's id when
     * isFavouriteVisitor, else a VIP request's id when isVip, else an appointment visitor's id.
     * True when the server took it.
     */
    public static boolean uploadFile(Context context, String id, String bdbId, File file, boolean isFavouriteVisitor, boolean isVip) {
        String idKey = isFavouriteVisitor ? FAV_VISITOR_ID : isVip ? VIP_VISITOR_APPOINTMENT_ID : VISITOR_ID;
        return upload(context, BuildConfig.UPLOAD_IMAGE, idKey, id, bdbId, file);
    }

    /**
     * Sends the document (a PDF) of the VIP request with that id. True when the server took it.
     */
    public static boolean uploadDocument(Context context, String vipVisitorRequestId, String bdbId, File file) {
        return upload(context, BuildConfig.UPLOAD_DOCUMENT, VIP_VISITOR_REQUEST_ID, vipVisitorRequestId, bdbId, file);
    }

    /**
     * Posts the session values, the id, the BDB id and the file as one multipart form. The
     * server took the file when it answers 2xx and, if its answer is the usual JSON envelope, that
     * envelope does not say IsSuccess false.
     */
    private static boolean upload(Context context, String url, String idKey, String id, String bdbId, File file) {
        if (file == null || !file.isFile()) {
            Log.d(TAG, "No file to upload: " + file);
            return false;
        }
        try {
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(contentType == null ? "application/octet-stream" : contentType), file);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(UD_ID, text(Dependices.getDeviceImei(context)))
                    .addFormDataPart(FCM_ID, text(Dependices.getDeviceToken(context)))
                    .addFormDataPart(LOGIN_TOKEN, text(Dependices.getApiToken(context)))
                    .addFormDataPart(API_KEY, STR_API_KEY)
                    .addFormDataPart(REQUEST_TYPE, STR_REQUEST_TYPE)
                    .addFormDataPart(idKey, text(id))
                    .addFormDataPart(BDB_ID, text(bdbId))
                    .addFormDataPart(FILE_PART, file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = getClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "Upload refused: " + response.code());
                    return false;
                }
                ResponseBody responseBody = response.body();
                return isNotRefused(responseBody == null ? "" : responseBody.string());
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isNotRefused(String answer) {
        try {
            JsonElement element = new JsonParser().parse(answer);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has(IS_SUCCESS) && object.get(IS_SUCCESS).isJsonPrimitive()) {
                    return object.get(IS_SUCCESS).getAsBoolean();
                }
            }
        } catch (RuntimeException e) {
            // Not JSON: the status alone tells.
        }
        return true;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(70, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
