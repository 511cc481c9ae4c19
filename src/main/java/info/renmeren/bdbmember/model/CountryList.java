/*
 * Carries one country entry made of an int SRN and the CountryCode, CountryName,
 * CountryDailingCode, CountryGMT and CountryCurrencyCode strings. It is Serializable and has only
 * the six-argument constructor, so every instance is built with all values up front and may then
 * be changed through setters.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class CountryList implements Serializable {
    /**
     * These fields are package-private, so code in this package can read or write them without the
     * accessors. No serialVersionUID is declared, so the JVM derives one from the class shape, and
     * changing any field stops earlier serialized instances from being read back.
     */
    int SRN;
    String CountryCode;
    String CountryName;
    String CountryDailingCode;
    String CountryGMT;
    String CountryCurrencyCode;


    public int getSRN() {
        return SRN;
    }

    public void setSRN(int SRN) {
        this.SRN = SRN;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCountryDailingCode() {
        return CountryDailingCode;
    }

    public void setCountryDailingCode(String countryDailingCode) {
        CountryDailingCode = countryDailingCode;
    }

    public String getCountryGMT() {
        return CountryGMT;
    }

    public void setCountryGMT(String countryGMT) {
        CountryGMT = countryGMT;
    }

    public String getCountryCurrencyCode() {
        return CountryCurrencyCode;
    }

    public void setCountryCurrencyCode(String countryCurrencyCode) {
        CountryCurrencyCode = countryCurrencyCode;
    }

    /**
     * Wraps each string value in single quotes, so a null field appears as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "CountryList{" +
                "SRN=" + SRN +
                ", CountryCode='" + CountryCode + '\'' +
                ", CountryName='" + CountryName + '\'' +
                ", CountryDailingCode='" + CountryDailingCode + '\'' +
                ", CountryGMT='" + CountryGMT + '\'' +
                ", CountryCurrencyCode='" + CountryCurrencyCode + '\'' +
                '}';
    }

    public CountryList(int SRN, String countryCode, String countryName, String countryDailingCode, String countryGMT, String countryCurrencyCode) {
        this.SRN = SRN;
        CountryCode = countryCode;
        CountryName = countryName;
        CountryDailingCode = countryDailingCode;
        CountryGMT = countryGMT;
        CountryCurrencyCode = countryCurrencyCode;
    }
}
