/*
 * Holds one VIP visitor request: company and Host* fields, Appt* times and remarks, Vstr* contact
 * and address fields, requester strings, a photo object, a document object, an id-proof list,
 * status and blacklist lists, two permission flags and a group id. Every field has a matching
 * getter and setter that store and return the value unchanged, with no checks, conversion or
 * required call order. Nested objects and lists are held by reference. The class is Serializable,
 * so Java serialization can write an instance as long as every object it references is
 * Serializable too.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VipCreateDetails implements Serializable{

	/**
	 * Kept as an int, while VipVstrReqPhoto and VipVstrReqDocument keep their own request id as a
	 * float; copying this value into them widens it automatically, and the result is exact only up
	 * to 16777216.
	 */
	private int VIPVisitorRequestId;
	private int RowNum;
	private String BDBId;
	private String OnBehalfBDBId;
	private int CompanyId;
	private String CompanyName;
	private String CompanyOfficeNo;
	private String HostFirstName;
	private String HostLastName;
	private String HostISDCode;
	private String HostMobileNo;
	private String HostEmailId;
	/**
	 * Start and end are raw strings; nothing here parses or checks their format, so comparing or
	 * ordering them is left to callers.
	 */
	private String ApptStartDateTime;
	private String ApptEndDateTime;
	private String ApptRemarks;
	private String VstrISDCode;
	private String VstrMobileNo;
	private String VstrFirstName;
	private String VstrLastName;
	private String VstrEmailId;
	private String VstrCompany;
	private String VstrAddress1;
	private String VstrAddress2;
	private String VstrAddress3;
	private String VstrPincode;
	private String VstrCountry;
	private String VstrState;
	private String VstrCity;
	private String CreatedBy;
	private String RequestedBy;
	private String RequestedFrom;
	private String RequestedOn;
	/**
	 * Held by reference, so the photo a caller sets is the same object a later getter returns, and
	 * changes made to it show here.
	 */
	private VipVstrReqPhoto VipVstrReqPhotoObject;
	/**
	 * Package-private, like the two lists below, so classes in the same package can read or
	 * replace it without the accessors. The field has the same name as its element type; inside
	 * this class a bare VipVstrReqIdProofList in an expression means this field, because Java
	 * prefers a variable over a type with the same simple name.
	 */
	ArrayList<VipVstrReqIdProofList> VipVstrReqIdProofList;
	private VipVstrReqDocument VipVstrReqDocument;
	/**
	 * Starts null explicitly, as the list above does implicitly; calling the getter before the
	 * setter returns null, not an empty list.
	 */
	ArrayList<VIPVisitorReqStatus> VIPVisitorReqStatus= null;
	/**
	 * Elements are typed as Object, so nothing checks what the list holds; Java serialization of
	 * this object fails unless every element is itself Serializable.
	 */
	ArrayList<Object> VIPVisitorsBlacklistedList= null ;
	/**
	 * The accessors for these Is-prefixed flags drop the prefix, as in isVIPVisitorReqEditable and
	 * setVIPVisitorReqEditable, so a property name derived from the accessors differs from the
	 * field name; both flags are false until set.
	 */
	private boolean IsVIPVisitorReqEditable;
	private boolean IsAllowedToApproveReject;
	private int GroupId;
	
	
	/**
	 * Returns the stored reference, or null if no document has been set.
	 */
	public VipVstrReqDocument getVipVstrReqDocument() {
		return VipVstrReqDocument;
	}
	/**
	 * The left-hand VipVstrReqDocument is the field, not the class of the same name, because a
	 * variable wins over a type in expression position.
	 */
	public void setVipVstrReqDocument(VipVstrReqDocument vipVstrReqDocument) {
		VipVstrReqDocument = vipVstrReqDocument;
	}
	
	
	
	public int getVIPVisitorRequestId() {
		return VIPVisitorRequestId;
	}
	public void setVIPVisitorRequestId(int vIPVisitorRequestId) {
		VIPVisitorRequestId = vIPVisitorRequestId;
	}
	public int getRowNum() {
		return RowNum;
	}
	public void setRowNum(int rowNum) {
		RowNum = rowNum;
	}
	public String getBDBId() {
		return BDBId;
	}
	public void setBDBId(String bDBId) {
		BDBId = bDBId;
	}
	public String getOnBehalfBDBId() {
		return OnBehalfBDBId;
	}
	public void setOnBehalfBDBId(String onBehalfBDBId) {
		OnBehalfBDBId = onBehalfBDBId;
	}
	public int getCompanyId() {
		return CompanyId;
	}
	public void setCompanyId(int companyId) {
		CompanyId = companyId;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getCompanyOfficeNo() {
		return CompanyOfficeNo;
	}
	public void setCompanyOfficeNo(String companyOfficeNo) {
		CompanyOfficeNo = companyOfficeNo;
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
	public String getHostISDCode() {
		return HostISDCode;
	}
	public void setHostISDCode(String hostISDCode) {
		HostISDCode = hostISDCode;
	}
	public String getHostMobileNo() {
		return HostMobileNo;
	}
	public void setHostMobileNo(String hostMobileNo) {
		HostMobileNo = hostMobileNo;
	}
	public String getHostEmailId() {
		return HostEmailId;
	}
	public void setHostEmailId(String hostEmailId) {
		HostEmailId = hostEmailId;
	}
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
	public String getApptRemarks() {
		return ApptRemarks;
	}
	public void setApptRemarks(String apptRemarks) {
		ApptRemarks = apptRemarks;
	}
	public String getVstrISDCode() {
		return VstrISDCode;
	}
	public void setVstrISDCode(String vstrISDCode) {
		VstrISDCode = vstrISDCode;
	}
	public String getVstrMobileNo() {
		return VstrMobileNo;
	}
	public void setVstrMobileNo(String vstrMobileNo) {
		VstrMobileNo = vstrMobileNo;
	}
	public String getVstrFirstName() {
		return VstrFirstName;
	}
	public void setVstrFirstName(String vstrFirstName) {
		VstrFirstName = vstrFirstName;
	}
	public String getVstrLastName() {
		return VstrLastName;
	}
	public void setVstrLastName(String vstrLastName) {
		VstrLastName = vstrLastName;
	}
	public String getVstrEmailId() {
		return VstrEmailId;
	}
	public void setVstrEmailId(String vstrEmailId) {
		VstrEmailId = vstrEmailId;
	}
	public String getVstrCompany() {
		return VstrCompany;
	}
	public void setVstrCompany(String vstrCompany) {
		VstrCompany = vstrCompany;
	}
	public String getVstrAddress1() {
		return VstrAddress1;
	}
	public void setVstrAddress1(String vstrAddress1) {
		VstrAddress1 = vstrAddress1;
	}
	public String getVstrAddress2() {
		return VstrAddress2;
	}
	public void setVstrAddress2(String vstrAddress2) {
		VstrAddress2 = vstrAddress2;
	}
	public String getVstrAddress3() {
		return VstrAddress3;
	}
	public void setVstrAddress3(String vstrAddress3) {
		VstrAddress3 = vstrAddress3;
	}
	public String getVstrPincode() {
		return VstrPincode;
	}
	public void setVstrPincode(String vstrPincode) {
		VstrPincode = vstrPincode;
	}
	public String getVstrCountry() {
		return VstrCountry;
	}
	public void setVstrCountry(String vstrCountry) {
		VstrCountry = vstrCountry;
	}
	public String getVstrState() {
		return VstrState;
	}
	public void setVstrState(String vstrState) {
		VstrState = vstrState;
	}
	public String getVstrCity() {
		return VstrCity;
	}
	public void setVstrCity(String vstrCity) {
		VstrCity = vstrCity;
	}
	public String getRequestedBy() {
		return RequestedBy;
	}
	public void setRequestedBy(String requestedBy) {
		RequestedBy = requestedBy;
	}
	public String getRequestedFrom() {
		return RequestedFrom;
	}
	public void setRequestedFrom(String requestedFrom) {
		RequestedFrom = requestedFrom;
	}
	public String getRequestedOn() {
		return RequestedOn;
	}
	public void setRequestedOn(String requestedOn) {
		RequestedOn = requestedOn;
	}
	public VipVstrReqPhoto getVipVstrReqPhotoObject() {
		return VipVstrReqPhotoObject;
	}
	public void setVipVstrReqPhotoObject(VipVstrReqPhoto vipVstrReqPhotoObject) {
		VipVstrReqPhotoObject = vipVstrReqPhotoObject;
	}
	/**
	 * Returns the list itself, not a copy: adding or removing entries through the result changes
	 * this object's list.
	 */
	public ArrayList<VipVstrReqIdProofList> getVipVstrReqIdProofList() {
		return VipVstrReqIdProofList;
	}
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show through
	 * this object; null is accepted.
	 */
	public void setVipVstrReqIdProofList(
			ArrayList<VipVstrReqIdProofList> vipVstrReqIdProofList) {
		VipVstrReqIdProofList = vipVstrReqIdProofList;
	}
	public ArrayList<VIPVisitorReqStatus> getVIPVisitorReqStatus() {
		return VIPVisitorReqStatus;
	}
	public void setVIPVisitorReqStatus(ArrayList<VIPVisitorReqStatus> vIPVisitorReqStatus) {
		VIPVisitorReqStatus = vIPVisitorReqStatus;
	}
	public ArrayList<Object> getVIPVisitorsBlacklistedList() {
		return VIPVisitorsBlacklistedList;
	}
	public void setVIPVisitorsBlacklistedList(
			ArrayList<Object> vIPVisitorsBlacklistedList) {
		VIPVisitorsBlacklistedList = vIPVisitorsBlacklistedList;
	}
	public boolean isVIPVisitorReqEditable() {
		return IsVIPVisitorReqEditable;
	}
	public void setVIPVisitorReqEditable(boolean vIPVisitorReqEditable) {
		IsVIPVisitorReqEditable = vIPVisitorReqEditable;
	}
	public boolean isAllowedToApproveReject() {
		return IsAllowedToApproveReject;
	}
	public void setAllowedToApproveReject(boolean isAllowedToApproveReject) {
		IsAllowedToApproveReject = isAllowedToApproveReject;
	}
	public int getGroupId() {
		return GroupId;
	}
	public void setGroupId(int groupId) {
		GroupId = groupId;
	}
	public String getCreatedBy() {
		return CreatedBy;
	}
	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}




	


	
}
