/*
 * Holds one visitor login history entry as parsed from JSON by Gson: identity and contact details,
 * address, QR code, gender and age, pass number, building and office login and logout times, who
 * performed each, and a list of ID proofs. Each field's @SerializedName fixes the JSON key it maps
 * to, so Java field and accessor names can change without affecting parsing, while changing a key
 * string breaks it. Getters and setters read and write one field each with no checks, and
 * Serializable lets the object, proof list included, travel through Java serialization.
 */
package info.renmeren.bdbmember.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No constructor is declared, so the implicit no-argument one is available for Gson to create
 * instances before filling fields.
 */
public class ApptLoginVstrHistoryReport  implements Serializable{
    /**
     * Boxed Integer rather than int, so a key absent from the JSON leaves null; unboxing that null
     * into an int throws NullPointerException.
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
    @SerializedName("ISDCode")
    @Expose
    private String iSDCode;
    @SerializedName("Mobile")
    @Expose
    private String mobile;
    @SerializedName("Company")
    @Expose
    private String company;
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
    @SerializedName("QRCode")
    @Expose
    private String qRCode;
    @SerializedName("Gender")
    @Expose
    private String gender;
    /**
     * Double, so JSON values such as 32 or 32.5 both parse, 32 becoming 32.0; the field stays null
     * when the key is missing.
     */
    @SerializedName("Age")
    @Expose
    private Double age;
    /**
     * Login and logout times are unparsed strings in whatever format the JSON delivers.
     */
    @SerializedName("BDBLoginTime")
    @Expose
    private String bDBLoginTime;
    @SerializedName("BDBLogOutTime")
    @Expose
    private String bDBLogOutTime;
    /**
     * BDB login and logout each have an id field and a by-name field, while office login and
     * logout have only by-name fields.
     */
    @SerializedName("LogOutByBDBId")
    @Expose
    private String logOutByBDBId;
    @SerializedName("PassNo")
    @Expose
    private String passNo;
    /**
     * Office times are separate from the BDB times, so one record may carry either pair, both or
     * neither.
     */
    @SerializedName("OfficeLoginTime")
    @Expose
    private String officeLoginTime;
    @SerializedName("OfficeLogoutTime")
    @Expose
    private String officeLogoutTime;
    /**
     * The explicit null matches the default, so the list stays null unless the JSON has this key
     * or setApptVstrIdProofs is called; under Java serialization each VisitorProof must also be
     * Serializable.
     */
    @SerializedName("ApptVstrIdProofs")
    @Expose
    private ArrayList<VisitorProof> apptVstrIdProofs = null;
    @SerializedName("LogInByBDBId")
    @Expose
    private String logInByBDBId;
    @SerializedName("BDBLogInByName")
    @Expose
    private String bDBLogInByName;
    @SerializedName("BDBLogOutByName")
    @Expose
    private String bDBLogOutByName;
    @SerializedName("OfficeLogInByName")
    @Expose
    private String officeLogInByName;
    @SerializedName("OfficeLogOutByName")
    @Expose
    private String officeLogOutByName;
    /**
     * Returns the stored list itself, so changes made by the caller alter this object.
     */
    public ArrayList<VisitorProof> getApptVstrIdProofs() {
        return apptVstrIdProofs;
    }

    public void setApptVstrIdProofs(ArrayList<VisitorProof> apptVstrIdProofs) {
        this.apptVstrIdProofs = apptVstrIdProofs;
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

    public Double getAge() {
        return age;
    }

    public void setAge(Double age) {
        this.age = age;
    }

    public String getbDBLoginTime() {
        return bDBLoginTime;
    }

    public void setbDBLoginTime(String bDBLoginTime) {
        this.bDBLoginTime = bDBLoginTime;
    }

    public String getbDBLogOutTime() {
        return bDBLogOutTime;
    }

    public void setbDBLogOutTime(String bDBLogOutTime) {
        this.bDBLogOutTime = bDBLogOutTime;
    }

    public String getLogOutByBDBId() {
        return logOutByBDBId;
    }

    public void setLogOutByBDBId(String logOutByBDBId) {
        this.logOutByBDBId = logOutByBDBId;
    }

    public String getPassNo() {
        return passNo;
    }

    public void setPassNo(String passNo) {
        this.passNo = passNo;
    }

    public String getOfficeLoginTime() {
        return officeLoginTime;
    }

    public void setOfficeLoginTime(String officeLoginTime) {
        this.officeLoginTime = officeLoginTime;
    }

    public String getOfficeLogoutTime() {
        return officeLogoutTime;
    }

    public void setOfficeLogoutTime(String officeLogoutTime) {
        this.officeLogoutTime = officeLogoutTime;
    }

    public String getLogInByBDBId() {
        return logInByBDBId;
    }

    public void setLogInByBDBId(String logInByBDBId) {
        this.logInByBDBId = logInByBDBId;
    }

    public String getbDBLogInByName() {
        return bDBLogInByName;
    }

    public void setbDBLogInByName(String bDBLogInByName) {
        this.bDBLogInByName = bDBLogInByName;
    }

    public String getbDBLogOutByName() {
        return bDBLogOutByName;
    }

    public void setbDBLogOutByName(String bDBLogOutByName) {
        this.bDBLogOutByName = bDBLogOutByName;
    }

    public String getOfficeLogInByName() {
        return officeLogInByName;
    }

    public void setOfficeLogInByName(String officeLogInByName) {
        this.officeLogInByName = officeLogInByName;
    }

    public String getOfficeLogOutByName() {
        return officeLogOutByName;
    }

    public void setOfficeLogOutByName(String officeLogOutByName) {
        this.officeLogOutByName = officeLogOutByName;
    }


}
