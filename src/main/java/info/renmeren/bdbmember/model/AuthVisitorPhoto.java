/*
 * Carries one visitor photo record, two int ids plus photo and modified-by strings, between
 * Android components as a Parcelable. writeToParcel emits the fields as int, int, string, string,
 * and the Parcel constructor reads them back in that same order, with CREATOR linking unparceling
 * to that constructor.
 */
package info.renmeren.bdbmember.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthVisitorPhoto implements Parcelable {
    private int AuthenticatedVisitorPhotoId;
    private int AuthenticatedVisitorId;
    private String Photo;
    private String ModifiedBy;

    public int getAuthenticatedVisitorPhotoId() {
        return AuthenticatedVisitorPhotoId;
    }

    public void setAuthenticatedVisitorPhotoId(int authenticatedVisitorPhotoId) {
        AuthenticatedVisitorPhotoId = authenticatedVisitorPhotoId;
    }

    public int getAuthenticatedVisitorId() {
        return AuthenticatedVisitorId;
    }

    public void setAuthenticatedVisitorId(int authenticatedVisitorId) {
        AuthenticatedVisitorId = authenticatedVisitorId;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getModifiedBy() {
        return ModifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        ModifiedBy = modifiedBy;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the Parcel constructor exactly; a new field has to be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.AuthenticatedVisitorPhotoId);
        dest.writeInt(this.AuthenticatedVisitorId);
        dest.writeString(this.Photo);
        dest.writeString(this.ModifiedBy);
    }

    /**
     * Leaves both ids at 0 and both strings null until the setters run.
     */
    public AuthVisitorPhoto() {
    }

    protected AuthVisitorPhoto(Parcel in) {
        this.AuthenticatedVisitorPhotoId = in.readInt();
        this.AuthenticatedVisitorId = in.readInt();
        this.Photo = in.readString();
        this.ModifiedBy = in.readString();
    }

    public static final Parcelable.Creator<AuthVisitorPhoto> CREATOR = new Parcelable.Creator<AuthVisitorPhoto>() {
        @Override
        public AuthVisitorPhoto createFromParcel(Parcel source) {
            return new AuthVisitorPhoto(source);
        }

        // Allocates an array of the requested size with every slot null.
        @Override
        public AuthVisitorPhoto[] newArray(int size) {
            return new AuthVisitorPhoto[size];
        }
    };

    public AuthVisitorPhoto(int authenticatedVisitorPhotoId, int authenticatedVisitorId, String photo, String modifiedBy) {
        AuthenticatedVisitorPhotoId = authenticatedVisitorPhotoId;
        AuthenticatedVisitorId = authenticatedVisitorId;
        Photo = photo;
        ModifiedBy = modifiedBy;
    }
}
