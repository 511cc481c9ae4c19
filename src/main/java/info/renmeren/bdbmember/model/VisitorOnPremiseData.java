/*
 * Holds one visitor's on-premise record as a flat JSON mapping object that Gson fills by
 * reflection, matching each annotated field to a case-sensitive JSON key. Every field except
 * isVipVisitor is a boxed Integer or Boolean or a String, so a key missing from the payload leaves
 * that field null rather than zero or false. Dates, times, codes and statuses are all kept as raw
 * strings, with no parsing, validation or cross-field checks. The getters and setters only read
 * and write fields and play no part in how Gson maps JSON. Renaming a Java field is harmless, but
 * editing a SerializedName string changes which JSON key it binds to.
 */
package info.renmeren.bdbmember.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Java supplies the no-argument one; Gson uses it and then sets
 * fields one by one, leaving any field whose key is absent at its default.
 */
public class VisitorOnPremiseData {
    /**
     * The SerializedName string, not the Java field name, is the JSON key. Expose only matters
     * when Gson is built with excludeFieldsWithoutExposeAnnotation; since every field here carries
     * it, both Gson setups read and write the same set of keys.
     */
    @SerializedName("RowNum")
    @Expose
    private Integer rowNum;
    /**
     * Integer rather than int, so a payload without this key can be told apart from one that sends
     * 0.
     */
    @SerializedName("LoginVisitorId")
    @Expose
    private Integer loginVisitorId;
    @SerializedName("VisitorLogId")
    @Expose
    private Integer visitorLogId;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("Email")
    @Expose
    private String email;
    /**
     * Kept as a String so that a leading plus sign or leading zeros survive; an int would drop
     * them, and a value with a plus sign would not parse as an int at all.
     */
    @SerializedName("ISDCode")
    @Expose
    private String iSDCode;
    @SerializedName("Mobile")
    @Expose
    private String mobile;
    @SerializedName("Company")
    @Expose
    private String company;
    /**
     * A String for the same reason as iSDCode: leading zeros in the code stay intact. It is stored
     * apart from phone, so callers must join the two themselves.
     */
    @SerializedName("STDCode")
    @Expose
    private String sTDCode;
    @SerializedName("Phone")
    @Expose
    private String phone;
    @SerializedName("Address1")
    @Expose
    private String address1;
    @SerializedName("Address2")
    @Expose
    private String address2;
    @SerializedName("Address3")
    @Expose
    private String address3;
    @SerializedName("City")
    @Expose
    private String city;
    @SerializedName("State")
    @Expose
    private String state;
    @SerializedName("Country")
    @Expose
    private String country;
    /**
     * An opaque string that is stored and returned unchanged; nothing in this class reads or
     * checks its content.
     */
    @SerializedName("QRCode")
    @Expose
    private String qRCode;
    @SerializedName("Gender")
    @Expose
    private String gender;
    /**
     * Age is text, not a number. A value such as "34" is not checked or converted, so any
     * arithmetic or comparison must parse it first and cope with text that is not numeric.
     */
    @SerializedName("Age")
    @Expose
    private String age;
    /**
     * Login and logout times are raw strings with no parsing, so nothing here ensures that
     * logOutTime comes after loginTime, or that either one is present.
     */
    @SerializedName("LoginTime")
    @Expose
    private String loginTime;
    @SerializedName("LogOutTime")
    @Expose
    private String logOutTime;
    @SerializedName("BDBCardNo")
    @Expose
    private String bDBCardNo;
    @SerializedName("AllotteeLoginTime")
    @Expose
    private String allotteeLoginTime;
    @SerializedName("AllotteeLogoutTime")
    @Expose
    private String allotteeLogoutTime;
    @SerializedName("LogInBy")
    @Expose
    private String logInBy;
    @SerializedName("LogInBDBId")
    @Expose
    private String logInBDBId;
    @SerializedName("LogOutBy")
    @Expose
    private String logOutBy;
    @SerializedName("LogOutBDBId")
    @Expose
    private String logOutBDBId;
    /**
     * The key must match the incoming JSON exactly as written here. A key that differs in case or
     * spelling is not matched, so this field stays null, and Gson ignores the unmatched key
     * without raising an error.
     */
    @SerializedName("AllotteeLogInUseName")
    @Expose
    private String allotteeLogInUseName;
    @SerializedName("AllotteeLogInBDBId")
    @Expose
    private String allotteeLogInBDBId;
    @SerializedName("AllotteeLogOutUserName")
    @Expose
    private String allotteeLogOutUserName;
    @SerializedName("AllotteeLogOutBDBId")
    @Expose
    private String allotteeLogOutBDBId;
    /**
     * An Integer, so a visitor record that comes with no appointment data can leave this field
     * null. Gson throws a parse exception if the payload holds a value that cannot be read as an
     * integer.
     */
    @SerializedName("AppointmentId")
    @Expose
    private Integer appointmentId;
    /**
     * The appointment start and end times are separate raw strings. No code checks their order or
     * format, so a caller that needs durations must parse both strings itself.
     */
    @SerializedName("ApptStartDateTime")
    @Expose
    private String apptStartDateTime;
    @SerializedName("ApptEndDateTime")
    @Expose
    private String apptEndDateTime;
    @SerializedName("ApptNote")
    @Expose
    private String apptNote;
    @SerializedName("ApptSubject")
    @Expose
    private String apptSubject;
    @SerializedName("ApptRemarks")
    @Expose
    private String apptRemarks;
    @SerializedName("AllotteeName")
    @Expose
    private String allotteeName;
    @SerializedName("AllotteeOfficeNo")
    @Expose
    private String allotteeOfficeNo;
    @SerializedName("AllotteeQBCNo")
    @Expose
    private String allotteeQBCNo;
    @SerializedName("HostBDBId")
    @Expose
    private String hostBDBId;
    @SerializedName("HostFirstName")
    @Expose
    private String hostFirstName;
    @SerializedName("HostLastName")
    @Expose
    private String hostLastName;
    @SerializedName("HostEmail")
    @Expose
    private String hostEmail;
    @SerializedName("HostISDCode")
    @Expose
    private String hostISDCode;
    @SerializedName("HostMobile")
    @Expose
    private String hostMobile;
    @SerializedName("ApptRequestedOn")
    @Expose
    private String apptRequestedOn;
    @SerializedName("ApptRequestedFrom")
    @Expose
    private String apptRequestedFrom;
    @SerializedName("ClientIp")
    @Expose
    private String clientIp;
    /**
     * The status is free text, not an enum, so any value in the payload is accepted as is. Code
     * that branches on it must compare strings and handle values it does not expect.
     */
    @SerializedName("HostReqStatus")
    @Expose
    private String hostReqStatus;
    @SerializedName("HostReqStatusRemarks")
    @Expose
    private String hostReqStatusRemarks;
    @SerializedName("HostReqStatusModifiedDateTime")
    @Expose
    private String hostReqStatusModifiedDateTime;
    /**
     * A boxed Boolean can hold three states: true, false, or null when the key is absent. Unboxing
     * a null value, for example in an if condition, throws a NullPointerException.
     */
    @SerializedName("VisitorParkingRequired")
    @Expose
    private Boolean visitorParkingRequired;
    @SerializedName("ApptRequestedBy")
    @Expose
    private String apptRequestedBy;
    @SerializedName("VehicleRegistrationNo")
    @Expose
    private String vehicleRegistrationNo;
    @SerializedName("ReqStatus")
    @Expose
    private String reqStatus;
    @SerializedName("ReqRemarks")
    @Expose
    private String reqRemarks;
    @SerializedName("VerifiedBy")
    @Expose
    private String verifiedBy;
    @SerializedName("VerifiedDate")
    @Expose
    private String verifiedDate;
    @SerializedName("LoggedOutReason")
    @Expose
    private String loggedOutReason;
    @SerializedName("LogInGateNo")
    @Expose
    private String logInGateNo;
    @SerializedName("LogOutGateNo")
    @Expose
    private String logOutGateNo;

    /**
     * Unlike the other flags, this is a primitive boolean, so a missing key leaves it false; the
     * payload cannot express the field's absence. If the JSON sends a string or number for this
     * key, Gson fails with a parse exception.
     */
    @SerializedName("IsVIPVisitor")
    @Expose
    private boolean isVipVisitor;

    /**
     * Gson reads and writes the field directly, so the name of this accessor has no effect on the
     * JSON key "IsVIPVisitor". The accessor only returns the value Gson stored, or false by
     * default.
     */
    public boolean getIsVipVisitor() {
        return isVipVisitor;
    }

    public void setIsVipVisitor(boolean isVipVisitor) {
        this.isVipVisitor = isVipVisitor;
    }

    /**
     * Like every accessor below it, this one only returns the field. Nothing is computed or
     * validated, and a field left unset by Gson comes back null.
     */
    public Integer getRowNum() {
        return rowNum;
    }

    /**
     * Setters store the value as given, null included. When the object is serialized back with a
     * default Gson, null fields are left out of the output.
     */
    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public Integer getLoginVisitorId() {
        return loginVisitorId;
    }

    public void setLoginVisitorId(Integer loginVisitorId) {
        this.loginVisitorId = loginVisitorId;
    }

    public Integer getVisitorLogId() {
        return visitorLogId;
    }

    public void setVisitorLogId(Integer visitorLogId) {
        this.visitorLogId = visitorLogId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The accessor name follows the field's spelling with a lower-case first letter. Tools that
     * derive property names from getter names may report a different property name than the JSON
     * key.
     */
    public String getiSDCode() {
        return iSDCode;
    }

    public void setiSDCode(String iSDCode) {
        this.iSDCode = iSDCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getsTDCode() {
        return sTDCode;
    }

    public void setsTDCode(String sTDCode) {
        this.sTDCode = sTDCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getqRCode() {
        return qRCode;
    }

    public void setqRCode(String qRCode) {
        this.qRCode = qRCode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The getter returns the exact text that was deserialized, with no formatting. Display code
     * must parse it to show it in another format or to compare it with other times.
     */
    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLogOutTime() {
        return logOutTime;
    }

    public void setLogOutTime(String logOutTime) {
        this.logOutTime = logOutTime;
    }

    public String getbDBCardNo() {
        return bDBCardNo;
    }

    public void setbDBCardNo(String bDBCardNo) {
        this.bDBCardNo = bDBCardNo;
    }

    public String getAllotteeLoginTime() {
        return allotteeLoginTime;
    }

    public void setAllotteeLoginTime(String allotteeLoginTime) {
        this.allotteeLoginTime = allotteeLoginTime;
    }

    public String getAllotteeLogoutTime() {
        return allotteeLogoutTime;
    }

    public void setAllotteeLogoutTime(String allotteeLogoutTime) {
        this.allotteeLogoutTime = allotteeLogoutTime;
    }

    public String getLogInBy() {
        return logInBy;
    }

    public void setLogInBy(String logInBy) {
        this.logInBy = logInBy;
    }

    public String getLogInBDBId() {
        return logInBDBId;
    }

    public void setLogInBDBId(String logInBDBId) {
        this.logInBDBId = logInBDBId;
    }

    public String getLogOutBy() {
        return logOutBy;
    }

    public void setLogOutBy(String logOutBy) {
        this.logOutBy = logOutBy;
    }

    public String getLogOutBDBId() {
        return logOutBDBId;
    }

    public void setLogOutBDBId(String logOutBDBId) {
        this.logOutBDBId = logOutBDBId;
    }

    public String getAllotteeLogInUseName() {
        return allotteeLogInUseName;
    }

    public void setAllotteeLogInUseName(String allotteeLogInUseName) {
        this.allotteeLogInUseName = allotteeLogInUseName;
    }

    public String getAllotteeLogInBDBId() {
        return allotteeLogInBDBId;
    }

    public void setAllotteeLogInBDBId(String allotteeLogInBDBId) {
        this.allotteeLogInBDBId = allotteeLogInBDBId;
    }

    public String getAllotteeLogOutUserName() {
        return allotteeLogOutUserName;
    }

    public void setAllotteeLogOutUserName(String allotteeLogOutUserName) {
        this.allotteeLogOutUserName = allotteeLogOutUserName;
    }

    public String getAllotteeLogOutBDBId() {
        return allotteeLogOutBDBId;
    }

    public void setAllotteeLogOutBDBId(String allotteeLogOutBDBId) {
        this.allotteeLogOutBDBId = allotteeLogOutBDBId;
    }

    public Integer getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(Integer appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getApptStartDateTime() {
        return apptStartDateTime;
    }

    public void setApptStartDateTime(String apptStartDateTime) {
        this.apptStartDateTime = apptStartDateTime;
    }

    public String getApptEndDateTime() {
        return apptEndDateTime;
    }

    public void setApptEndDateTime(String apptEndDateTime) {
        this.apptEndDateTime = apptEndDateTime;
    }

    public String getApptNote() {
        return apptNote;
    }

    public void setApptNote(String apptNote) {
        this.apptNote = apptNote;
    }

    public String getApptSubject() {
        return apptSubject;
    }

    public void setApptSubject(String apptSubject) {
        this.apptSubject = apptSubject;
    }

    public String getApptRemarks() {
        return apptRemarks;
    }

    public void setApptRemarks(String apptRemarks) {
        this.apptRemarks = apptRemarks;
    }

    public String getAllotteeName() {
        return allotteeName;
    }

    public void setAllotteeName(String allotteeName) {
        this.allotteeName = allotteeName;
    }

    public String getAllotteeOfficeNo() {
        return allotteeOfficeNo;
    }

    public void setAllotteeOfficeNo(String allotteeOfficeNo) {
        this.allotteeOfficeNo = allotteeOfficeNo;
    }

    public String getAllotteeQBCNo() {
        return allotteeQBCNo;
    }

    public void setAllotteeQBCNo(String allotteeQBCNo) {
        this.allotteeQBCNo = allotteeQBCNo;
    }

    public String getHostBDBId() {
        return hostBDBId;
    }

    public void setHostBDBId(String hostBDBId) {
        this.hostBDBId = hostBDBId;
    }

    public String getHostFirstName() {
        return hostFirstName;
    }

    public void setHostFirstName(String hostFirstName) {
        this.hostFirstName = hostFirstName;
    }

    public String getHostLastName() {
        return hostLastName;
    }

    public void setHostLastName(String hostLastName) {
        this.hostLastName = hostLastName;
    }

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    public String getHostISDCode() {
        return hostISDCode;
    }

    public void setHostISDCode(String hostISDCode) {
        this.hostISDCode = hostISDCode;
    }

    public String getHostMobile() {
        return hostMobile;
    }

    public void setHostMobile(String hostMobile) {
        this.hostMobile = hostMobile;
    }

    public String getApptRequestedOn() {
        return apptRequestedOn;
    }

    public void setApptRequestedOn(String apptRequestedOn) {
        this.apptRequestedOn = apptRequestedOn;
    }

    public String getApptRequestedFrom() {
        return apptRequestedFrom;
    }

    public void setApptRequestedFrom(String apptRequestedFrom) {
        this.apptRequestedFrom = apptRequestedFrom;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getHostReqStatus() {
        return hostReqStatus;
    }

    public void setHostReqStatus(String hostReqStatus) {
        this.hostReqStatus = hostReqStatus;
    }

    public String getHostReqStatusRemarks() {
        return hostReqStatusRemarks;
    }

    public void setHostReqStatusRemarks(String hostReqStatusRemarks) {
        this.hostReqStatusRemarks = hostReqStatusRemarks;
    }

    public String getHostReqStatusModifiedDateTime() {
        return hostReqStatusModifiedDateTime;
    }

    public void setHostReqStatusModifiedDateTime(String hostReqStatusModifiedDateTime) {
        this.hostReqStatusModifiedDateTime = hostReqStatusModifiedDateTime;
    }

    /**
     * Returns the boxed value, so callers get null when the payload left this key out. Test for
     * null before using the result as a primitive boolean.
     */
    public Boolean getVisitorParkingRequired() {
        return visitorParkingRequired;
    }

    public void setVisitorParkingRequired(Boolean visitorParkingRequired) {
        this.visitorParkingRequired = visitorParkingRequired;
    }

    public String getApptRequestedBy() {
        return apptRequestedBy;
    }

    public void setApptRequestedBy(String apptRequestedBy) {
        this.apptRequestedBy = apptRequestedBy;
    }

    public String getVehicleRegistrationNo() {
        return vehicleRegistrationNo;
    }

    public void setVehicleRegistrationNo(String vehicleRegistrationNo) {
        this.vehicleRegistrationNo = vehicleRegistrationNo;
    }

    public String getReqStatus() {
        return reqStatus;
    }

    public void setReqStatus(String reqStatus) {
        this.reqStatus = reqStatus;
    }

    public String getReqRemarks() {
        return reqRemarks;
    }

    public void setReqRemarks(String reqRemarks) {
        this.reqRemarks = reqRemarks;
    }

    public String getVerifiedBy() {
        return verifiedBy;
    }

    public void setVerifiedBy(String verifiedBy) {
        this.verifiedBy = verifiedBy;
    }

    public String getVerifiedDate() {
        return verifiedDate;
    }

    public void setVerifiedDate(String verifiedDate) {
        this.verifiedDate = verifiedDate;
    }

    public String getLoggedOutReason() {
        return loggedOutReason;
    }

    public void setLoggedOutReason(String loggedOutReason) {
        this.loggedOutReason = loggedOutReason;
    }

    public String getLogInGateNo() {
        return logInGateNo;
    }

    public void setLogInGateNo(String logInGateNo) {
        this.logInGateNo = logInGateNo;
    }

    public String getLogOutGateNo() {
        return logOutGateNo;
    }

    /**
     * The last accessor pair. Any new field added to this class needs its own SerializedName and
     * Expose annotations, or a Gson set to require Expose will skip it.
     */
    public void setLogOutGateNo(String logOutGateNo) {
        this.logOutGateNo = logOutGateNo;
    }
}
