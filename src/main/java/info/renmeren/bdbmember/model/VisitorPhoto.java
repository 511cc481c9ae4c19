/*
 * Carries one photo entry tied to a visitor by its visitor id, built in one step through a
 * four-argument constructor. It is Serializable so instances can go through Java object
 * serialization.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

/**
 * No no-argument constructor is declared, so every instance comes from the constructor below with
 * all four values given.
 */
public class VisitorPhoto implements Serializable {
    private int AppointmentRequestPhotoId;
    private int AppointmentVisitorId;
    /**
     * The photo is stored as an opaque String. This class never decodes or checks it.
     */
    private String Photo;
    private String ModifiedDate;

    public int getAppointmentRequestPhotoId() {
        return AppointmentRequestPhotoId;
    }

    public void setAppointmentRequestPhotoId(int appointmentRequestPhotoId) {
        AppointmentRequestPhotoId = appointmentRequestPhotoId;
    }

    public int getAppointmentVisitorId() {
        return AppointmentVisitorId;
    }

    public void setAppointmentVisitorId(int appointmentVisitorId) {
        AppointmentVisitorId = appointmentVisitorId;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    /**
     * The arguments are assigned in order to the matching fields, without any checks, so null
     * strings are stored as given.
     */
    public VisitorPhoto(int appointmentRequestPhotoId,
                        int appointmentVisitorId,
                        String photo,
                        String modifiedDate)
    {

        AppointmentRequestPhotoId = appointmentRequestPhotoId;
        AppointmentVisitorId = appointmentVisitorId;
        Photo = photo;
        ModifiedDate = modifiedDate;

    }
}
