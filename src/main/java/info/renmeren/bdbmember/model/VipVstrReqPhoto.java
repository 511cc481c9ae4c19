/*
 * Holds the photo data of a VIP visitor request: float ids for the photo and its request, and the
 * two strings Photo and Photo50KB, stored and returned unchanged; nothing here relates or checks
 * the two strings.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class VipVstrReqPhoto  implements Serializable{


	private float VIPVisitorReqPhotoId;
	private float VIPVisitorRequestId;
	private String Photo;
	private String Photo50KB;
	
	
	public float getVIPVisitorReqPhotoId() {
		return VIPVisitorReqPhotoId;
	}
	public void setVIPVisitorReqPhotoId(float vIPVisitorReqPhotoId) {
		VIPVisitorReqPhotoId = vIPVisitorReqPhotoId;
	}
	public float getVIPVisitorRequestId() {
		return VIPVisitorRequestId;
	}
	public void setVIPVisitorRequestId(float vIPVisitorRequestId) {
		VIPVisitorRequestId = vIPVisitorRequestId;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getPhoto50KB() {
		return Photo50KB;
	}
	public void setPhoto50KB(String photo50kb) {
		Photo50KB = photo50kb;
	}
	

	
	
}
