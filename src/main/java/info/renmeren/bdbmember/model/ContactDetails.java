package info.renmeren.bdbmember.model;

/**
 * A contact picked from the phone book for a visitor: names, and the number split into ISD code
 * and mobile number.
 */
public class ContactDetails {
    private String FirstName;
    private String LastName;
    private String ISDCode;
    private String Mobile;

    public ContactDetails(String firstName, String lastName, String ISDCode, String mobile) {
        FirstName = firstName;
        LastName = lastName;
        this.ISDCode = ISDCode;
        Mobile = mobile;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getISDCode() {
        return ISDCode;
    }

    public String getMobile() {
        return Mobile;
    }
}
