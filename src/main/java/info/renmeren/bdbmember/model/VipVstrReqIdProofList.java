/*
 * Holds one IdProof entry of a VIP visitor request: int ids tying it to its request and proof
 * type, plus name, number, document and extension strings. Each instance is a single entry;
 * VipCreateDetails keeps several in an ArrayList.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class VipVstrReqIdProofList  implements Serializable{

	private int VIPVisitorReqIdPrfId;
	/**
	 * An int, matching VipCreateDetails, unlike the float request ids of the photo and document
	 * classes.
	 */
	private int VIPVisitorRequestId;
	private int IdProofId;
	private String IdProofName;
	private String IdProofNo;
	private String IdProofDoc;
	private String IdProofExt;
	
	
	public int getVIPVisitorReqIdPrfId() {
		return VIPVisitorReqIdPrfId;
	}
	public void setVIPVisitorReqIdPrfId(int vIPVisitorReqIdPrfId) {
		VIPVisitorReqIdPrfId = vIPVisitorReqIdPrfId;
	}
	public int getVIPVisitorRequestId() {
		return VIPVisitorRequestId;
	}
	public void setVIPVisitorRequestId(int vIPVisitorRequestId) {
		VIPVisitorRequestId = vIPVisitorRequestId;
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
	
	
	
}
