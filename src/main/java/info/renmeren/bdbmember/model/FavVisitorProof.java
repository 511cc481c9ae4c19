/*
 * Describes one identity proof stored for a favorite visitor: its own id, the FavoriteVisitorId it
 * belongs to, an IdProofId, and then the name, number, file data, extension and modification
 * fields. It is Serializable, with a single nine-argument constructor and a setter for every
 * field, and none of them validates or converts its input. IdProofDoc carries the file data
 * itself, so an instance can be far larger than its other fields suggest.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class FavVisitorProof implements Serializable {
    /**
     * The constructor takes the three ints first, in the order FavoriteVisitorProofId,
     * FavoriteVisitorId, IdProofId. Because they share a type, a swapped pair compiles and
     * silently stores ids in the wrong fields.
     */
    private int FavoriteVisitorProofId ;
    private int FavoriteVisitorId ;
    private int IdProofId ;
    private String IdProofName;// ID Proof Name/Description (e.g Passport,Driving Licence,etc.)
    private String IdProofNo;
    private String IdProofDoc;//File data
    private String IdProofExt;//Extension-Doc name with extension
    private String ModifiedBy;
    private String ModifiedDate;

    public int getFavoriteVisitorProofId() {
        return FavoriteVisitorProofId;
    }

    public void setFavoriteVisitorProofId(int favoriteVisitorProofId) {
        FavoriteVisitorProofId = favoriteVisitorProofId;
    }

    public int getFavoriteVisitorId() {
        return FavoriteVisitorId;
    }

    public void setFavoriteVisitorId(int favoriteVisitorId) {
        FavoriteVisitorId = favoriteVisitorId;
    }

    public int getIdProofId() {
        return IdProofId;
    }

    public void setIdProofId(int idProofId) {
        IdProofId = idProofId;
    }

    public String getIdProofName() {
        return IdProofName;
    }

    public void setIdProofName(String idProofName) {
        IdProofName = idProofName;
    }

    public String getIdProofNo() {
        return IdProofNo;
    }

    public void setIdProofNo(String idProofNo) {
        IdProofNo = idProofNo;
    }

    public String getIdProofDoc() {
        return IdProofDoc;
    }

    public void setIdProofDoc(String idProofDoc) {
        IdProofDoc = idProofDoc;
    }

    public String getIdProofExt() {
        return IdProofExt;
    }

    public void setIdProofExt(String idProofExt) {
        IdProofExt = idProofExt;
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
     * Includes IdProofDoc in full, so the resulting string grows with the document's file data.
     */
    @Override
    public String toString() {
        return "FavVisitorProof{" +
                "FavoriteVisitorProofId=" + FavoriteVisitorProofId +
                ", FavoriteVisitorId=" + FavoriteVisitorId +
                ", IdProofId=" + IdProofId +
                ", IdProofName='" + IdProofName + '\'' +
                ", IdProofNo='" + IdProofNo + '\'' +
                ", IdProofDoc='" + IdProofDoc + '\'' +
                ", IdProofExt='" + IdProofExt + '\'' +
                ", ModifiedBy='" + ModifiedBy + '\'' +
                ", ModifiedDate='" + ModifiedDate + '\'' +
                '}';
    }

    /**
     * The six strings follow the ids in field order, ending with ModifiedBy and then ModifiedDate.
     * Every reference is stored exactly as given, null included.
     */
    public FavVisitorProof(int favoriteVisitorProofId, int favoriteVisitorId, int idProofId, String idProofName, String idProofNo, String idProofDoc, String idProofExt, String modifiedBy, String modifiedDate) {
        this.FavoriteVisitorProofId = favoriteVisitorProofId;
        this.FavoriteVisitorId = favoriteVisitorId;
        this.IdProofId = idProofId;
        this.IdProofName = idProofName;
        this.IdProofNo = idProofNo;
        this.IdProofDoc = idProofDoc;
        this.IdProofExt = idProofExt;
        this.ModifiedBy = modifiedBy;
        this.ModifiedDate = modifiedDate;
    }
}
