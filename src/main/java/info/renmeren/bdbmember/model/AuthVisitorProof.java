/*
 * Holds one identity document attached to a visitor: two int ids, the document content and number,
 * its type and description, and the ModifiedBy and ModifiedDate values. It implements Android's
 * Parcelable so instances can be put into a Parcel, for example inside an Intent or Bundle.
 * writeToParcel flattens the eight fields, and CREATOR rebuilds an object through the protected
 * Parcel constructor, which must read them back in the same order. The remaining methods are
 * getters and setters that do no validation.
 */
package info.renmeren.bdbmember.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthVisitorProof implements Parcelable {
    private  int AuthenticatedVisitorDocumentId;
    private  int AuthenticatedVisitorId;
    private  String Document;
    private  String DocumentNo;
    private  String Type;
    private  String Description;
    private  String ModifiedBy;
    private  String ModifiedDate;

    public int getAuthenticatedVisitorDocumentId() {
        return AuthenticatedVisitorDocumentId;
    }

    public void setAuthenticatedVisitorDocumentId(int authenticatedVisitorDocumentId) {
        AuthenticatedVisitorDocumentId = authenticatedVisitorDocumentId;
    }

    public int getAuthenticatedVisitorId() {
        return AuthenticatedVisitorId;
    }

    public void setAuthenticatedVisitorId(int authenticatedVisitorId) {
        AuthenticatedVisitorId = authenticatedVisitorId;
    }

    public String getDocument() {
        return Document;
    }

    public void setDocument(String document) {
        Document = document;
    }

    public String getDocumentNo() {
        return DocumentNo;
    }

    public void setDocumentNo(String documentNo) {
        DocumentNo = documentNo;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getModifiedBy() {
        return ModifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        ModifiedBy = modifiedBy;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only case this flag reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two ints first and then the six strings in declaration order. The Parcel
     * constructor reads in exactly this sequence, so adding, removing or reordering a write
     * without the matching read shifts every later field. A null string is written and read back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.AuthenticatedVisitorDocumentId);
        dest.writeInt(this.AuthenticatedVisitorId);
        dest.writeString(this.Document);
        dest.writeString(this.DocumentNo);
        dest.writeString(this.Type);

        dest.writeString(this.Description);
        dest.writeString(this.ModifiedBy);
        dest.writeString(this.ModifiedDate);

    }
    /**
     * Leaves both ids at 0 and every string null until the setters fill them.
     */
    public AuthVisitorProof() {
    }
    /**
     * Used by CREATOR. It consumes exactly what writeToParcel produced: two readInt calls, then
     * six readString calls.
     */
    protected AuthVisitorProof(Parcel in) {

        this.AuthenticatedVisitorDocumentId = in.readInt();
        this.AuthenticatedVisitorId = in.readInt();
        this.Document = in.readString();
        this.DocumentNo = in.readString();
        this.Type = in.readString();
        this.Description = in.readString();
        this.ModifiedBy = in.readString();
        this.ModifiedDate = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unmarshalling. newArray
     * returns an array of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<AuthVisitorProof> CREATOR = new Parcelable.Creator<AuthVisitorProof>() {
        @Override
        public AuthVisitorProof createFromParcel(Parcel source) {
            return new AuthVisitorProof(source);
        }

        @Override
        public AuthVisitorProof[] newArray(int size) {
            return new AuthVisitorProof[size];
        }
    };

    public AuthVisitorProof(int authenticatedVisitorDocumentId, int authenticatedVisitorId, String document, String documentNo, String type, String description, String modifiedBy, String modifiedDate) {
        this.AuthenticatedVisitorDocumentId = authenticatedVisitorDocumentId;
        this.AuthenticatedVisitorId = authenticatedVisitorId;
        this.Document = document;
        this.DocumentNo = documentNo;
        this.Type = type;
        this.Description = description;
        this.ModifiedBy = modifiedBy;
        this.ModifiedDate = modifiedDate;
    }

}
