/*
 * Holds one document of a VIP visitor request: float ids for the document and its request, a MIME
 * type string and the document content as a string, all passed through plain accessors unchanged.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class VipVstrReqDocument implements Serializable{

	/**
	 * A float holds whole ids exactly only up to 16777216.
	 */
	private float VIPVisitorReqDocId;
	private float VIPVisitorRequestId;
	private String MIMEType;
	private String Document;
	public float getVIPVisitorReqDocId() {
		return VIPVisitorReqDocId;
	}
	public void setVIPVisitorReqDocId(float vIPVisitorReqDocId) {
		VIPVisitorReqDocId = vIPVisitorReqDocId;
	}
	public float getVIPVisitorRequestId() {
		return VIPVisitorRequestId;
	}
	public void setVIPVisitorRequestId(float vIPVisitorRequestId) {
		VIPVisitorRequestId = vIPVisitorRequestId;
	}
	public String getMIMEType() {
		return MIMEType;
	}
	public void setMIMEType(String mIMEType) {
		MIMEType = mIMEType;
	}
	public String getDocument() {
		return Document;
	}
	public void setDocument(String document) {
		Document = document;
	}
	
	
}
