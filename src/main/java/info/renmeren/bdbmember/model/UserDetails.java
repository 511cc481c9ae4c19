package info.renmeren.bdbmember.model;

/**
 * The logged-in member (objData.validUser of the login answer, kept with the login JSON) and, in
 * the edit screens, one entry of the company's employee list. Gson maps the JSON keys to these
 * field names.
 */
public class UserDetails {
    private String BDBId;
    private int UserId;
    private int CompanyId;
    private String CompanyName;
    private String UserName;
    private String FirstName;
    private String LastName;
    private String Email;
    private String ISDCode;
    private String Mobile;
    private String Gender;
    /**
     * False until the member has replaced the first password; login then opens the change
     * password screen instead of home.
     */
    private boolean IsPasswordChanged;

    public String getBDBId() {
        return BDBId;
    }

    public int getUserId() {
        return UserId;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getUserName() {
        return UserName;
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

    public String getGender() {
        return Gender;
    }

    public boolean isPasswordChanged() {
        return IsPasswordChanged;
    }
}
