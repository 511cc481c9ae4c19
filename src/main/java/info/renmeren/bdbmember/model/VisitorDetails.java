/*
 * Carries the details of one appointment visitor: ids, name and contact fields, address, request
 * and verification strings, six boolean flags, a photo object and a list of proofs. An instance is
 * built in one step by the single 36-argument constructor and then read or changed through
 * per-field getters and setters that store and return values unchanged. Because a constructor is
 * declared, Java supplies no no-argument one, so every creation site must pass all 36 values, in
 * field order with dummyText moved to the end.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java deserialization of a Serializable class runs none of that class's constructors, so it does
 * not need a no-argument one; code that instantiates through a no-argument constructor cannot
 * create this type.
 */
public class VisitorDetails implements Serializable{

	/**
	 * Starts as an empty string, but the constructor then assigns its last argument, so the stored
	 * value is whatever the caller passes, null included.
	 */
	private String dummyText = "";
	
	private int AppointmentVisitorId;
	private int AppointmentId;
	private String FirstName; 
	private String LastName;
	private String Email;
	private String ISDCode;
	private String Mobile;
	private String Company;
	private String STDCode;
	private String Phone;
	private String ReqStatus;
	private String Address1;
	private String Address2;
	private String Address3;
	private String City;
	private String State;
	private String Country;
	private String PinCode;
	private String QRCode;
	private String Gender;
	/**
	 * Age and OTP are strings; nothing here parses them as numbers or checks their length.
	 */
	private String Age;
	private String OTP;
	private String ReqRemarks;
	private String VerifiedBy;
	private String VerifiedDate;
	private String ModifiedBy;
	private String Appointment; 
	/**
	 * The six flags are package-private, so code in the same package can change them without the
	 * setters; each is false until assigned.
	 */
	boolean PrimaryVisitor;
	boolean IsDeleted;
	boolean IsAuthenticatedVisitor;
	boolean IsBlackListedVisitor;
	boolean IsVIPVisitor;
	boolean IsAlreadyLoggedIn;
	/**
	 * Photo and proof list come in by reference from the constructor or setters, so the caller and
	 * this object share the same instances.
	 */
	private VisitorPhoto AppointmentVstrPhoto;
	private ArrayList<VisitorProof>  ApptVstrIdProofs;
	
	
	
	/**
	 * Parameters follow the field order except dummyText, which comes last. Most neighbours are
	 * Strings, so swapped arguments still compile and land in each other's fields; passing state
	 * before city, for example, stores the state in City.
	 */
	public VisitorDetails(int appointmentVisitorId, int appointmentId,
			String firstName, String lastName, String email, String iSDCode,
			String mobile, String company, String sTDCode, String phone,
			String reqStatus, String address1, String address2,
			String address3, String city, String state, String country,
			String pinCode, String qRCode, String gender, String age,
			String oTP, String reqRemarks, String verifiedBy,
			String verifiedDate, String modifiedBy, String appointment,
			boolean primaryVisitor, boolean isDeleted,
			boolean isAuthenticatedVisitor, boolean isBlackListedVisitor,
			boolean isVIPVisitor, boolean isAlreadyLoggedIn,
			VisitorPhoto appointmentVstrPhoto,
			ArrayList<VisitorProof> apptVstrIdProofs,
			String dummyText) {
		// Calls Object's constructor; field initializers, including dummyText's empty string, run
		// right after it and before the assignments below.
		super();
		// Each parameter differs from its field only in the case of its first letter, so these
		// bare names on the left already mean the fields.
		AppointmentVisitorId = appointmentVisitorId;
		AppointmentId = appointmentId;
		FirstName = firstName;
		LastName = lastName;
		Email = email;
		ISDCode = iSDCode;
		Mobile = mobile;
		Company = company;
		STDCode = sTDCode;
		Phone = phone;
		ReqStatus = reqStatus;
		Address1 = address1;
		Address2 = address2;
		Address3 = address3;
		City = city;
		State = state;
		Country = country;
		PinCode = pinCode;
		QRCode = qRCode;
		Gender = gender;
		Age = age;
		OTP = oTP;
		ReqRemarks = reqRemarks;
		VerifiedBy = verifiedBy;
		VerifiedDate = verifiedDate;
		ModifiedBy = modifiedBy;
		Appointment = appointment;
		PrimaryVisitor = primaryVisitor;
		IsDeleted = isDeleted;
		IsAuthenticatedVisitor = isAuthenticatedVisitor;
		IsBlackListedVisitor = isBlackListedVisitor;
		IsVIPVisitor = isVIPVisitor;
		IsAlreadyLoggedIn = isAlreadyLoggedIn;
		AppointmentVstrPhoto = appointmentVstrPhoto;
		ApptVstrIdProofs = apptVstrIdProofs;
		// The this prefix is needed because the parameter has exactly the field's name; without it
		// the parameter would be assigned to itself.
		this.dummyText=dummyText;
	}


	


	public String getDummyText() {
		return dummyText;
	}

	public void setDummyText(String dummyText) {
		this.dummyText = dummyText;
	}

	public int getAppointmentVisitorId() {
		return AppointmentVisitorId;
	}

	public void setAppointmentVisitorId(int appointmentVisitorId) {
		AppointmentVisitorId = appointmentVisitorId;
	}

	public int getAppointmentId() {
		return AppointmentId;
	}

	public void setAppointmentId(int appointmentId) {
		AppointmentId = appointmentId;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getISDCode() {
		return ISDCode;
	}

	public void setISDCode(String iSDCode) {
		ISDCode = iSDCode;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getSTDCode() {
		return STDCode;
	}

	public void setSTDCode(String sTDCode) {
		STDCode = sTDCode;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getReqStatus() {
		return ReqStatus;
	}

	public void setReqStatus(String reqStatus) {
		ReqStatus = reqStatus;
	}

	public String getAddress1() {
		return Address1;
	}

	public void setAddress1(String address1) {
		Address1 = address1;
	}

	public String getAddress2() {
		return Address2;
	}

	public void setAddress2(String address2) {
		Address2 = address2;
	}

	public String getAddress3() {
		return Address3;
	}

	public void setAddress3(String address3) {
		Address3 = address3;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getPinCode() {
		return PinCode;
	}

	public void setPinCode(String pinCode) {
		PinCode = pinCode;
	}

	public String getQRCode() {
		return QRCode;
	}

	public void setQRCode(String qRCode) {
		QRCode = qRCode;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getAge() {
		return Age;
	}

	public void setAge(String age) {
		Age = age;
	}

	public String getOTP() {
		return OTP;
	}

	public void setOTP(String oTP) {
		OTP = oTP;
	}

	public String getReqRemarks() {
		return ReqRemarks;
	}

	public void setReqRemarks(String reqRemarks) {
		ReqRemarks = reqRemarks;
	}

	public String getVerifiedBy() {
		return VerifiedBy;
	}

	public void setVerifiedBy(String verifiedBy) {
		VerifiedBy = verifiedBy;
	}

	public String getVerifiedDate() {
		return VerifiedDate;
	}

	public void setVerifiedDate(String verifiedDate) {
		VerifiedDate = verifiedDate;
	}

	public String getModifiedBy() {
		return ModifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		ModifiedBy = modifiedBy;
	}

	public String getAppointment() {
		return Appointment;
	}

	public void setAppointment(String appointment) {
		Appointment = appointment;
	}

	public boolean isPrimaryVisitor() {
		return PrimaryVisitor;
	}

	public void setPrimaryVisitor(boolean primaryVisitor) {
		PrimaryVisitor = primaryVisitor;
	}

	/**
	 * The field is IsDeleted, but the accessors are isDeleted and setDeleted, so a property name
	 * derived from the accessors is deleted.
	 */
	public boolean isDeleted() {
		return IsDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public boolean isAuthenticatedVisitor() {
		return IsAuthenticatedVisitor;
	}

	public void setAuthenticatedVisitor(boolean isAuthenticatedVisitor) {
		IsAuthenticatedVisitor = isAuthenticatedVisitor;
	}

	public boolean isBlackListedVisitor() {
		return IsBlackListedVisitor;
	}

	public void setBlackListedVisitor(boolean isBlackListedVisitor) {
		IsBlackListedVisitor = isBlackListedVisitor;
	}

	public boolean isVIPVisitor() {
		return IsVIPVisitor;
	}

	public void setVIPVisitor(boolean vIPVisitor) {
		IsVIPVisitor = vIPVisitor;
	}

	

	public VisitorPhoto getAppointmentVstrPhoto() {
		return AppointmentVstrPhoto;
	}

	public void setAppointmentVstrPhoto(VisitorPhoto appointmentVstrPhoto) {
		AppointmentVstrPhoto = appointmentVstrPhoto;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this object; returns null
	 * if the constructor or setter was given null.
	 */
	public ArrayList<VisitorProof> getApptVstrIdProofs() {
		return ApptVstrIdProofs;
	}

	public void setApptVstrIdProofs(ArrayList<VisitorProof> apptVstrIdProofs) {
		ApptVstrIdProofs = apptVstrIdProofs;
	}
	public boolean isAlreadyLoggedIn() {
		return IsAlreadyLoggedIn;
	}

	public void setAlreadyLoggedIn(boolean isAlreadyLoggedIn) {
		IsAlreadyLoggedIn = isAlreadyLoggedIn;
	}



	
	
	
}
