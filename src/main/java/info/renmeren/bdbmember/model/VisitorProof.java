/*
 * Carries one identity-proof record for a visitor, linking a proof-record id, a visitor id and a
 * proof-type id to the proof's name, number, document, extension and modification details. Every
 * value is set at once through a nine-argument constructor and can then be read or changed with
 * plain getters and setters. It is Serializable, so instances can go through Java object
 * serialization.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class VisitorProof implements Serializable {

    /**
     * There are three int ids and six Strings. Because they are primitive, the ids default to 0
     * and can never be null, so an unknown id cannot be told apart from 0.
     */
    private int AppointmentVisitorProofId;
    private int AppointmentVisitorId;
    private int IdProofId;
    private String IdProofName;
    private String IdProofNo;
    /**
     * The document and its extension are kept as two separate opaque strings that are never read
     * or checked here. Code that uses the document must take the extension from IdProofExt.
     */
    private String IdProofDoc;
    private String IdProofExt;
    /**
     * The modifier and modification date are free text. The setters store any value, null
     * included, without checking format or order.
     */
    private String ModifiedBy;
    private String ModifiedDate;

    public int getAppointmentVisitorProofId() {
        return AppointmentVisitorProofId;
    }

    public void setAppointmentVisitorProofId(int appointmentVisitorProofId) {
        AppointmentVisitorProofId = appointmentVisitorProofId;
    }

    public int getAppointmentVisitorId() {
        return AppointmentVisitorId;
    }

    public void setAppointmentVisitorId(int appointmentVisitorId) {
        AppointmentVisitorId = appointmentVisitorId;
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
     * The parameters are positional, and the first three ints and the six Strings come in the same
     * order as the fields. Swapping two Strings, such as idProofNo and idProofDoc, still compiles
     * but stores each value in the wrong field.
     */
    public VisitorProof( int appointmentVisitorProofId,
                         int appointmentVisitorId,
                         int idProofId,
                         String idProofName,
                         String idProofNo,
                         String idProofDoc,
                         String idProofExt,
                         String modifiedBy,
                         String modifiedDate) {

        // Each argument is assigned as given, with no validation or null checks, so the object
        // holds exactly what the caller passed in.
        AppointmentVisitorProofId = appointmentVisitorProofId;
        AppointmentVisitorId = appointmentVisitorId;
        IdProofId = idProofId;
        IdProofName = idProofName;
        IdProofNo = idProofNo;
        IdProofDoc = idProofDoc;
        IdProofExt = idProofExt;
        ModifiedBy = modifiedBy;
        ModifiedDate = modifiedDate;

    }

}
