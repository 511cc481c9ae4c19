package info.renmeren.bdbmember.model;

/**
 * One employee of the member's company as listed for the host choice when an appointment or a
 * VIP request is created. Gson maps the JSON keys to these field names.
 */
public class UserDisplayDetails {
    private int UserId;
    private String FirstName;
    private String LastName;
    private String BDBId;

    public int getUserId() {
        return UserId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getBDBId() {
        return BDBId;
    }
}
