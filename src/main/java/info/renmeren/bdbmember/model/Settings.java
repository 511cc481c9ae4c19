/*
 * Holds configuration values as plain fields: a parking flag and remark, visitor and scheduling
 * limits, a default country code, a page size, the allowed language strings, and two hour values
 * around an appointment's start time. It is Serializable and has only the implicit no-argument
 * constructor, so a new instance starts with false, zeros and nulls until setters fill it. No
 * setter checks ranges, so zero or negative limits pass through unchanged to whatever reads them.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class Settings implements Serializable {
/**
 * The accessors drop the Is prefix, so under JavaBeans naming this property is parkingAvailable.
 */
private boolean IsParkingAvailable;
private String ParkingAvailableRemarks;
private int NoOfVstrInSingleAppt;
private int SingleApptScheduleDays;
/**
 * This is an int, while CountryList keeps CountryCode as a String, so matching the two needs an
 * explicit conversion.
 */
private int DefaultCountryCode;
private int NoOfRecordsPerPage;
/**
 * Both language fields are kept as raw strings; nothing in this class splits or parses them.
 */
private String MemberLanguageAllowed;
private String VisitorLanguageAllowed;
private int VisitorEntryAllowedBfrApptStartTmInHrs;
private int VisitorEntryAllowedAftrApptStartTmInHrs;

    public boolean isParkingAvailable() {
        return IsParkingAvailable;
    }

    public void setParkingAvailable(boolean parkingAvailable) {
        IsParkingAvailable = parkingAvailable;
    }

    public String getParkingAvailableRemarks() {
        return ParkingAvailableRemarks;
    }

    public void setParkingAvailableRemarks(String parkingAvailableRemarks) {
        ParkingAvailableRemarks = parkingAvailableRemarks;
    }

    public int getNoOfVstrInSingleAppt() {
        return NoOfVstrInSingleAppt;
    }

    public void setNoOfVstrInSingleAppt(int noOfVstrInSingleAppt) {
        NoOfVstrInSingleAppt = noOfVstrInSingleAppt;
    }

    public int getSingleApptScheduleDays() {
        return SingleApptScheduleDays;
    }

    public void setSingleApptScheduleDays(int singleApptScheduleDays) {
        SingleApptScheduleDays = singleApptScheduleDays;
    }

    public int getDefaultCountryCode() {
        return DefaultCountryCode;
    }

    public void setDefaultCountryCode(int defaultCountryCode) {
        DefaultCountryCode = defaultCountryCode;
    }

    public int getNoOfRecordsPerPage() {
        return NoOfRecordsPerPage;
    }

    public void setNoOfRecordsPerPage(int noOfRecordsPerPage) {
        NoOfRecordsPerPage = noOfRecordsPerPage;
    }

    public String getMemberLanguageAllowed() {
        return MemberLanguageAllowed;
    }

    public void setMemberLanguageAllowed(String memberLanguageAllowed) {
        MemberLanguageAllowed = memberLanguageAllowed;
    }

    public String getVisitorLanguageAllowed() {
        return VisitorLanguageAllowed;
    }

    public void setVisitorLanguageAllowed(String visitorLanguageAllowed) {
        VisitorLanguageAllowed = visitorLanguageAllowed;
    }

    public int getVisitorEntryAllowedBfrApptStartTmInHrs() {
        return VisitorEntryAllowedBfrApptStartTmInHrs;
    }

    public void setVisitorEntryAllowedBfrApptStartTmInHrs(int visitorEntryAllowedBfrApptStartTmInHrs) {
        VisitorEntryAllowedBfrApptStartTmInHrs = visitorEntryAllowedBfrApptStartTmInHrs;
    }

    public int getVisitorEntryAllowedAftrApptStartTmInHrs() {
        return VisitorEntryAllowedAftrApptStartTmInHrs;
    }

    public void setVisitorEntryAllowedAftrApptStartTmInHrs(int visitorEntryAllowedAftrApptStartTmInHrs) {
        VisitorEntryAllowedAftrApptStartTmInHrs = visitorEntryAllowedAftrApptStartTmInHrs;
    }
}
