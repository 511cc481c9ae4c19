package info.renmeren.bdbmember.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of a push message, read by Gson from its key/value map (the text is under the key
 * "Message"), and passed on in a Bundle to the screen that shows it.
 */
public class NotificationDetails implements Parcelable {
    private String Message;

    public String getMessage() {
        return Message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Message);
    }

    protected NotificationDetails(Parcel in) {
        this.Message = in.readString();
    }

    public static final Parcelable.Creator<NotificationDetails> CREATOR = new Parcelable.Creator<NotificationDetails>() {
        @Override
        public NotificationDetails createFromParcel(Parcel source) {
            return new NotificationDetails(source);
        }

        @Override
        public NotificationDetails[] newArray(int size) {
            return new NotificationDetails[size];
        }
    };
}
