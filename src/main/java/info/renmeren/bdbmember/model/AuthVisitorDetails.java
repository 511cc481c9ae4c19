package info.renmeren.bdbmember.model;

import java.util.ArrayList;

/**
 * A visitor the server already knows, looked up by mobile number, with the id documents on file.
 * Gson maps the JSON keys to these field names.
 */
public class AuthVisitorDetails {
    private int AuthenticatedVisitorId;
    private boolean IsAuthenticatedVisitor;
    private String FirstName;
    private String LastName;
    private String Email;
    private String ISDCode;
    private String Mobile;
    private String Company;
    private String Address1;
    private String Address2;
    private String Address3;
    private String City;
    private String State;
    private String Country;
    private String PinCode;
    /**
     * Empty, not null, when the answer has no documents, since callers read its size directly.
     */
    private ArrayList<AuthVisitorProof> AuthVstrDoc = new ArrayList<>();

    public int getAuthenticatedVisitorId() {
        return AuthenticatedVisitorId;
    }

    public boolean isAuthenticatedVisitor() {
        return IsAuthenticatedVisitor;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getEmail() {
        return Email;
    }

    public String getISDCode() {
        return ISDCode;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getCompany() {
        return Company;
    }

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getCountry() {
        return Country;
    }

    public String getPinCode() {
        return PinCode;
    }

    public ArrayList<AuthVisitorProof> getAuthVstrDoc() {
        return AuthVstrDoc;
    }
}
