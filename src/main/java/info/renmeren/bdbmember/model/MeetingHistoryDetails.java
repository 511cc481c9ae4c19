/*
 * Holds one appointment record: start and end times, subject, note and remarks, office, member
 * name and contact details, request and host status text, company and vehicle data, counts, flags,
 * and two nested visitor report lists. Every value is set once through the single constructor and
 * read through getters, and there are no setters. The class is Serializable, which requires every
 * element in the two lists to be Serializable as well, or writing fails with
 * NotSerializableException.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingHistoryDetails implements Serializable {

    /**
     * The constructor always overwrites the initializer of 0. This field, RowNum, the counts and
     * the boolean flags are package-private, so code in the same package can change them without
     * an accessor.
     */
    int AppointmentId=0 ;
    int RowNum;
    private String ApptStartDateTime;
    private String ApptEndDateTime;
    private String ApptNote;
    private String ApptSubject;
    private String ApptRemarks;
    private String OfficeName;
    private String OfficeNo;
    private String OfficeQBCNo;
    private String MemberFirstName;
    private String MemberLastName;
    private String MemberEmail;
    private String MemberISDCode;
    private String MemberMobileNo;
    private String ApptRequestedOn;
    private String ApptRequestedFrom;
    private String HostReqStatus;
    private String HostReqStatusRemarks;
    private String ApptRequestedBy;
    private String BdbId;
    private String CreatedBy;
    private String CompanyName;
    private String VehicleRegistrationNo;
    private String AppointmentStatus;
     int NoOfVisitors;
     int CompanyId;
     boolean VisitorParkingRequired;
    boolean IsGroupAppointment;
    boolean IsRequestApptEditable;
    boolean IsUpcomingApptEditable;
    /**
     * Both lists are stored by reference and returned as-is by their getters. A caller that adds
     * or removes entries therefore changes this record's list for every other holder. Either list
     * is null if null was passed in.
     */
    ArrayList<VisitorDetails> ApptVstrHistoryReport;
    ArrayList<ApptLoginVstrHistoryReport> ApptLoginVstrHistoryReport;
    boolean IsVIPAppointment;
    private String OnBehalfBDBId;

    /**
     * Parameters do not follow field order. The 24 strings come first, with OnBehalfBDBId last
     * among them. Next come the four ints (appointmentId, rowNum, noOfVisitors, companyId), then
     * five booleans with isVipAppointment between isRequestApptEditable and
     * isUpcomingApptEditable, and finally the two lists. Neighbouring parameters share a type, so
     * a swap compiles; passing rowNum before appointmentId, for example, makes getAppointmentId
     * return the row number.
     */
    public MeetingHistoryDetails(String apptStartDateTime, String apptEndDateTime, String apptNote, String apptSubject, String apptRemarks, String officeName, String officeNo, String officeQBCNo, String memberFirstName, String memberLastName, String memberEmail, String memberISDCode, String memberMobileNo, String apptRequestedOn, String apptRequestedFrom, String hostReqStatus, String hostReqStatusRemarks, String apptRequestedBy, String bdbId, String createdBy, String companyName, String vehicleRegistrationNo, String appointmentStatus,String OnBehalfBDBId, int appointmentId, int rowNum, int noOfVisitors, int companyId, boolean visitorParkingRequired, boolean isGroupAppointment, boolean isRequestApptEditable,boolean isVipAppointment, boolean isUpcomingApptEditable, ArrayList<VisitorDetails> apptVstrHistoryReport, ArrayList<info.renmeren.bdbmember.model.ApptLoginVstrHistoryReport> apptLoginVstrHistoryReport) {
        RowNum = rowNum;
        this. ApptStartDateTime = apptStartDateTime;
        this.ApptEndDateTime = apptEndDateTime;
        this.ApptNote = apptNote;
        this.ApptSubject = apptSubject;
        this.ApptRemarks = apptRemarks;
        this.OfficeName = officeName;
        this.OfficeNo = officeNo;
        this.OfficeQBCNo = officeQBCNo;
        this.MemberFirstName = memberFirstName;
        this.MemberLastName = memberLastName;
        this.MemberEmail = memberEmail;
        this.MemberISDCode= memberISDCode;
        this.MemberMobileNo = memberMobileNo;
        this.ApptRequestedOn = apptRequestedOn;
        this.ApptRequestedFrom = apptRequestedFrom;
        this.HostReqStatus = hostReqStatus;
        this.HostReqStatusRemarks = hostReqStatusRemarks;
        this.ApptRequestedBy = apptRequestedBy;
        this.BdbId = bdbId;
        this.CreatedBy = createdBy;
        this.CompanyName  = companyName;
        this.VehicleRegistrationNo= vehicleRegistrationNo;
        this.AppointmentStatus = appointmentStatus;
        this.AppointmentId = appointmentId;
        this.NoOfVisitors = noOfVisitors;
        this.CompanyId = companyId;
        this.VisitorParkingRequired = visitorParkingRequired;
        this.IsGroupAppointment = isGroupAppointment;
        this.IsRequestApptEditable = isRequestApptEditable ;
        this.IsUpcomingApptEditable = isUpcomingApptEditable ;
        this.ApptVstrHistoryReport = apptVstrHistoryReport;
        this.ApptLoginVstrHistoryReport = apptLoginVstrHistoryReport;
        this.IsVIPAppointment = isVipAppointment;
        this.OnBehalfBDBId = OnBehalfBDBId;
     }

    public String getOnBehalfBDBId() {
        return OnBehalfBDBId;
    }

    public boolean isVIPAppointment() {
        return IsVIPAppointment;
    }

    public int getRowNum() {
        return RowNum;
    }

    public String getApptStartDateTime() {
        return ApptStartDateTime;
    }

    public String getApptEndDateTime() {
        return ApptEndDateTime;
    }

    public String getApptNote() {
        return ApptNote;
    }

    public String getApptSubject() {
        return ApptSubject;
    }

    public String getApptRemarks() {
        return ApptRemarks;
    }

    public String getOfficeName() {
        return OfficeName;
    }

    public String getOfficeNo() {
        return OfficeNo;
    }

    public String getOfficeQBCNo() {
        return OfficeQBCNo;
    }

    public String getMemberFirstName() {
        return MemberFirstName;
    }

    public String getMemberLastName() {
        return MemberLastName;
    }

    public String getMemberEmail() {
        return MemberEmail;
    }

    public String getMemberISDCode() {
        return MemberISDCode;
    }

    public String getMemberMobileNo() {
        return MemberMobileNo;
    }

    public String getApptRequestedOn() {
        return ApptRequestedOn;
    }

    public String getApptRequestedFrom() {
        return ApptRequestedFrom;
    }

    public String getHostReqStatus() {
        return HostReqStatus;
    }

    public String getHostReqStatusRemarks() {
        return HostReqStatusRemarks;
    }

    public String getApptRequestedBy() {
        return ApptRequestedBy;
    }

    public String getBdbId() {
        return BdbId;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getVehicleRegistrationNo() {
        return VehicleRegistrationNo;
    }

    public String getAppointmentStatus() {
        return AppointmentStatus;
    }

    public int getAppointmentId() {
        return AppointmentId;
    }

    public int getNoOfVisitors() {
        return NoOfVisitors;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    /**
     * The boolean getters are plain reads. Their values stay as constructed unless code in the
     * same package writes the fields directly.
     */
    public boolean isVisitorParkingRequired() {
        return VisitorParkingRequired;
    }

    public boolean isGroupAppointment() {
        return IsGroupAppointment;
    }

    public boolean isRequestApptEditable() {
        return IsRequestApptEditable;
    }

    public boolean isUpcomingApptEditable() {
        return IsUpcomingApptEditable;
    }

    public ArrayList<VisitorDetails> getApptVstrHistoryReport() {
        return ApptVstrHistoryReport;
    }

    /**
     * The fully qualified name refers to the same class as the element type on the field
     * declaration. The field itself is also named ApptLoginVstrHistoryReport.
     */
    public ArrayList<info.renmeren.bdbmember.model.ApptLoginVstrHistoryReport> getApptLoginVstrHistoryReport() {
        return ApptLoginVstrHistoryReport;
    }

}
