/*
 * Gson maps the server's shared JSON envelope onto this class: error and success flags, a message,
 * an untyped payload, a validation flag, a login token and a record count, each read through a
 * getter.
 */
package info.renmeren.bdbmember.retrofit;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    @Nullable

    @SerializedName("HasError")
    @Expose
    private boolean hasError;

    @Nullable
    @SerializedName("IsSuccess")
    @Expose
    private boolean isSuccess;

    @Nullable
    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * Gson fills this from whatever JSON value objData holds, building a map for a JSON object, so
     * callers must convert or cast it themselves.
     */
    @Nullable
    @SerializedName("objData")
    @Expose
    private Object data;

    @Nullable
    @SerializedName("SLValidation")
    @Expose
    private boolean slValidation;

    @Nullable
    @SerializedName("LoginToken")
    @Expose
    private String loginToken;

    /**
     * A key missing from the JSON leaves a primitive field at false or 0, because Gson only sets
     * properties it finds.
     */
    @Nullable
    @SerializedName("TotalRecords")
    @Expose
    private int totalRecords;


    public boolean hasError() {
        return hasError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public boolean slValidation() {
        return slValidation;
    }

    public String getLoginToken() {
        return loginToken;
    }

    @Nullable
    public int getTotalRecords() {
        return totalRecords;
    }
}
