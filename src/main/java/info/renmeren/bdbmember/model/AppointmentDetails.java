/*
 * Holds one appointment record as plain mutable fields: times and notes, allottee and host contact
 * data, request status, parking and vehicle details, ids and counts, flags for group, VIP,
 * editable and cancelable states, and a list of visitors. Objects are built either through the
 * all-fields constructor or from an Android Parcel, then read or changed through getters and
 * setters that each touch one field with no checks. Implementing Serializable lets the whole
 * object, visitor list included, pass through Java serialization. The Parcel constructor reads
 * values in a fixed order that whatever filled the parcel must match.
 */
package info.renmeren.bdbmember.model;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetails implements Serializable{

    /**
     * Start and end times are kept as raw strings; nothing in this class parses or validates them,
     * so their format is whatever the caller supplies.
     */
    private String ApptStartDateTime;

    private String ApptEndDateTime;

    private String ApptNote;

    private String ApptSubject;

    private String ApptRemarks;

    private String ModifiedDate;

    private String AllotteeName;

    private String AllotteeOfficeNo;

    private String AllotteeQBCNo;


    /**
     * The host's phone number is split into ISDCode and HostMobile, which are stored and returned
     * separately; nothing here joins them.
     */
    private String HostFirstName;
    private String HostLastName;
    private String HostEmail;
    private String ISDCode;
    private String HostMobile;

    private String ApptRequestedOn;

    private String ApptRequestedFrom;

    /**
     * Request status, its remarks and its change time are three independent strings; setting one
     * does not update the others.
     */
    private String HostReqStatus;
    private String HostReqStatusRemarks;
    private String HostReqStatusModifiedDateTime;

    /**
     * Package-private, like the other primitive and list fields, so classes in the same package
     * can read or write it directly without going through the accessors.
     */
    boolean VisitorParkingRequired;

    private String VehicleRegistrationNo;

    private String ApptRequestedBy;

    private String BDBId;

    private String OnBehalfBDBId;

    private String CompanyName;

    /**
     * Starts at 0 and stays 0 unless a constructor or setAppointmentId assigns it, so a 0 id
     * cannot tell an unassigned object apart from a real id of 0.
     */
    int AppointmentId=0;

    int NoOfVisitors;

    int CompanyId;

    int ApptGroupId;

    boolean IsGroupAppointment;
    boolean IsRequestApptEditable;

    boolean IsVIPAppointment;
    boolean IsUpcomingApptCancelable;
    public boolean isUpcomingApptEditable() {
        return IsUpcomingApptEditable;
    }

    public void setUpcomingApptEditable(boolean upcomingApptEditable) {
        IsUpcomingApptEditable = upcomingApptEditable;
    }

    /**
     * Declared after its accessors, which Java allows because field order inside a class does not
     * limit access from methods.
     */
    boolean IsUpcomingApptEditable;





    /**
     * Shared by reference: the constructor, getter and setter all pass the same ArrayList, so
     * changes a caller makes to it show up here. Under Java serialization every VisitorDetails in
     * it is serialized too and must itself be Serializable.
     */
    ArrayList<VisitorDetails> AppointmentVstr;

    public int getApptGroupId() {
        return ApptGroupId;
    }

    public void setApptGroupId(int apptGroupId) {
        ApptGroupId = apptGroupId;
    }



    public boolean isUpcomingApptCancelable() {
        return IsUpcomingApptCancelable;
    }

    public void setUpcomingApptCancelable(boolean upcomingApptCancelable) {
        IsUpcomingApptCancelable = upcomingApptCancelable;
    }

    /**
     * Returns the same field as getVisitorParkingRequired; both names exist and give identical
     * results.
     */
    public boolean isVisitorParkingRequired() {
        return VisitorParkingRequired;
    }

    public boolean isVIPAppointment() {
        return IsVIPAppointment;
    }

    public void setVIPAppointment(boolean VIPAppointment) {
        IsVIPAppointment = VIPAppointment;
    }



    /**
     * Setters throughout store the argument unchanged, including null or an empty string.
     */
    public String getApptStartDateTime() {
        return ApptStartDateTime;
    }

    public void setApptStartDateTime(String apptStartDateTime) {
        ApptStartDateTime = apptStartDateTime;
    }

    public String getApptEndDateTime() {
        return ApptEndDateTime;
    }

    public void setApptEndDateTime(String apptEndDateTime) {
        ApptEndDateTime = apptEndDateTime;
    }

    public String getApptNote() {
        return ApptNote;
    }

    public void setApptNote(String apptNote) {
        ApptNote = apptNote;
    }

    public String getApptSubject() {
        return ApptSubject;
    }

    public void setApptSubject(String apptSubject) {
        ApptSubject = apptSubject;
    }

    public String getApptRemarks() {
        return ApptRemarks;
    }

    public void setApptRemarks(String apptRemarks) {
        ApptRemarks = apptRemarks;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public String getAllotteeName() {
        return AllotteeName;
    }

    public void setAllotteeName(String allotteeName) {
        AllotteeName = allotteeName;
    }

    public String getAllotteeOfficeNo() {
        return AllotteeOfficeNo;
    }

    public void setAllotteeOfficeNo(String allotteeOfficeNo) {
        AllotteeOfficeNo = allotteeOfficeNo;
    }

    public String getAllotteeQBCNo() {
        return AllotteeQBCNo;
    }

    public void setAllotteeQBCNo(String allotteeQBCNo) {
        AllotteeQBCNo = allotteeQBCNo;
    }

    /**
     * Assigns every field from its argument with no checks, copies or null handling. Parameter
     * order differs from field declaration order, for example appointmentVstr sits between
     * isGroupAppointment and isUpcomingApptEditable, and many neighbouring parameters share a
     * type, so swapping two String or boolean arguments still compiles and silently fills the
     * wrong fields.
     */
    public AppointmentDetails(String apptStartDateTime, String apptEndDateTime, String apptNote, String apptSubject, String apptRemarks, String modifiedDate, String allotteeName, String allotteeOfficeNo, String allotteeQBCNo, String hostFirstName, String hostLastName, String hostEmail, String ISDCode, String hostMobile, String apptRequestedOn, String apptRequestedFrom, String hostReqStatus, String hostReqStatusRemarks, String hostReqStatusModifiedDateTime, boolean visitorParkingRequired, String vehicleRegistrationNo, String apptRequestedBy, String BDBId, String onBehalfBDBId, String companyName, int appointmentId,int noOfVisitors,int companyId,int apptGroupId,boolean isGroupAppointment,ArrayList<VisitorDetails> appointmentVstr,boolean isUpcomingApptEditable,boolean isRequestApptEditable,boolean isVIPAppointment,boolean isUpcomingApptCancelable) {
        ApptStartDateTime = apptStartDateTime;
        ApptEndDateTime = apptEndDateTime;
        ApptNote = apptNote;
        ApptSubject = apptSubject;
        ApptRemarks = apptRemarks;
        ModifiedDate = modifiedDate;
        AllotteeName = allotteeName;
        AllotteeOfficeNo = allotteeOfficeNo;
        AllotteeQBCNo = allotteeQBCNo;
        HostFirstName = hostFirstName;
        HostLastName = hostLastName;
        HostEmail = hostEmail;
        // this. is needed here and at BDBId because the parameter has the same name as the field
        // and would otherwise shadow it.
        this.ISDCode = ISDCode;
        HostMobile = hostMobile;
        ApptRequestedOn = apptRequestedOn;
        ApptRequestedFrom = apptRequestedFrom;
        HostReqStatus = hostReqStatus;
        HostReqStatusRemarks = hostReqStatusRemarks;
        HostReqStatusModifiedDateTime = hostReqStatusModifiedDateTime;
        VisitorParkingRequired = visitorParkingRequired;
        VehicleRegistrationNo = vehicleRegistrationNo;
        ApptRequestedBy = apptRequestedBy;
        this.BDBId = BDBId;
        OnBehalfBDBId = onBehalfBDBId;
        CompanyName = companyName;
        AppointmentId=appointmentId;
        NoOfVisitors=noOfVisitors;
        CompanyId=companyId;
        ApptGroupId=apptGroupId;
        IsGroupAppointment=isGroupAppointment;
        AppointmentVstr=appointmentVstr;
        IsUpcomingApptEditable=isUpcomingApptEditable;
        IsRequestApptEditable=isRequestApptEditable;
        IsVIPAppointment=isVIPAppointment;
        IsUpcomingApptCancelable=isUpcomingApptCancelable;
    }

    public String getHostFirstName() {
        return HostFirstName;
    }

    public void setHostFirstName(String hostFirstName) {
        HostFirstName = hostFirstName;
    }

    public String getHostLastName() {
        return HostLastName;
    }

    public void setHostLastName(String hostLastName) {
        HostLastName = hostLastName;
    }

    public String getHostEmail() {
        return HostEmail;
    }

    public void setHostEmail(String hostEmail) {
        HostEmail = hostEmail;
    }

    public String getISDCode() {
        return ISDCode;
    }

    public void setISDCode(String ISDCode) {
        this.ISDCode = ISDCode;
    }

    public String getHostMobile() {
        return HostMobile;
    }

    public void setHostMobile(String hostMobile) {
        HostMobile = hostMobile;
    }

    public String getApptRequestedOn() {
        return ApptRequestedOn;
    }

    public void setApptRequestedOn(String apptRequestedOn) {
        ApptRequestedOn = apptRequestedOn;
    }

    public String getApptRequestedFrom() {
        return ApptRequestedFrom;
    }

    public void setApptRequestedFrom(String apptRequestedFrom) {
        ApptRequestedFrom = apptRequestedFrom;
    }

    public String getHostReqStatus() {
        return HostReqStatus;
    }

    public void setHostReqStatus(String hostReqStatus) {
        HostReqStatus = hostReqStatus;
    }

    public String getHostReqStatusRemarks() {
        return HostReqStatusRemarks;
    }

    public void setHostReqStatusRemarks(String hostReqStatusRemarks) {
        HostReqStatusRemarks = hostReqStatusRemarks;
    }

    public String getHostReqStatusModifiedDateTime() {
        return HostReqStatusModifiedDateTime;
    }

    public void setHostReqStatusModifiedDateTime(String hostReqStatusModifiedDateTime) {
        HostReqStatusModifiedDateTime = hostReqStatusModifiedDateTime;
    }

    public boolean getVisitorParkingRequired() {
        return VisitorParkingRequired;
    }

    public void setVisitorParkingRequired(boolean visitorParkingRequired) {
        VisitorParkingRequired = visitorParkingRequired;
    }

    public String getVehicleRegistrationNo() {
        return VehicleRegistrationNo;
    }

    public void setVehicleRegistrationNo(String vehicleRegistrationNo) {
        VehicleRegistrationNo = vehicleRegistrationNo;
    }

    public String getApptRequestedBy() {
        return ApptRequestedBy;
    }

    public void setApptRequestedBy(String apptRequestedBy) {
        ApptRequestedBy = apptRequestedBy;
    }

    public String getBDBId() {
        return BDBId;
    }

    public void setBDBId(String BDBId) {
        this.BDBId = BDBId;
    }

    public String getOnBehalfBDBId() {
        return OnBehalfBDBId;
    }

    public void setOnBehalfBDBId(String onBehalfBDBId) {
        OnBehalfBDBId = onBehalfBDBId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public int getAppointmentId() {
        return AppointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        AppointmentId = appointmentId;
    }

    /**
     * NoOfVisitors is stored on its own and is not derived from the size of AppointmentVstr, so
     * the two can disagree unless callers keep them in step.
     */
    public int getNoOfVisitors() {
        return NoOfVisitors;
    }

    public void setNoOfVisitors(int noOfVisitors) {
        NoOfVisitors = noOfVisitors;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public boolean isGroupAppointment() {
        return IsGroupAppointment;
    }

    public void setGroupAppointment(boolean groupAppointment) {
        IsGroupAppointment = groupAppointment;
    }

    /**
     * Returns the stored list itself, or null if none was given, so callers should check before
     * iterating.
     */
    public ArrayList<VisitorDetails> getAppointmentVstr() {
        return AppointmentVstr;
    }

    public void setAppointmentVstr(ArrayList<VisitorDetails> appointmentVstr) {
        AppointmentVstr = appointmentVstr;
    }

    public boolean isRequestApptEditable() {
        return IsRequestApptEditable;
    }

    public void setRequestApptEditable(boolean requestApptEditable) {
        IsRequestApptEditable = requestApptEditable;
    }



    /**
     * Rebuilds the object by reading values strictly in sequence: 19 strings from
     * ApptStartDateTime to HostReqStatusModifiedDateTime, one byte for parking, five strings from
     * VehicleRegistrationNo to CompanyName, four ints, then five bytes for the group,
     * request-editable, VIP, cancelable and upcoming-editable flags. Inserting, removing or
     * reordering one read shifts every later value into the wrong field.
     */
    protected AppointmentDetails(Parcel in) {
        AppointmentId = 0;
        ApptStartDateTime = in.readString();
        ApptEndDateTime = in.readString();
        ApptNote = in.readString();
        ApptSubject = in.readString();
        ApptRemarks = in.readString();
        ModifiedDate = in.readString();
        AllotteeName = in.readString();
        AllotteeOfficeNo = in.readString();
        AllotteeQBCNo = in.readString();
        HostFirstName = in.readString();
        HostLastName = in.readString();
        HostEmail = in.readString();
        ISDCode = in.readString();
        HostMobile = in.readString();
        ApptRequestedOn = in.readString();
        ApptRequestedFrom = in.readString();
        HostReqStatus = in.readString();
        HostReqStatusRemarks = in.readString();
        HostReqStatusModifiedDateTime = in.readString();
        // A boolean travels as a byte; any nonzero byte reads as true, so 1 gives true and 0 gives
        // false.
        VisitorParkingRequired = in.readByte() != 0;
        VehicleRegistrationNo = in.readString();
        ApptRequestedBy = in.readString();
        BDBId = in.readString();
        OnBehalfBDBId = in.readString();
        CompanyName = in.readString();
        // Overwrites the 0 assigned at the top of the constructor with the parcel's value.
        AppointmentId = in.readInt();
        NoOfVisitors = in.readInt();
        CompanyId = in.readInt();
        ApptGroupId = in.readInt();
        IsGroupAppointment = in.readByte() != 0;
        IsRequestApptEditable = in.readByte() != 0;
        IsVIPAppointment = in.readByte() != 0;
        IsUpcomingApptCancelable = in.readByte() != 0;
        IsUpcomingApptEditable = in.readByte() != 0;
    }


}
