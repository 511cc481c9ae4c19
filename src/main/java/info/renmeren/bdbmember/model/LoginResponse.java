/*
 * Wraps a single UserDetails as validUser, which can also be replaced after construction. toString
 * embeds it by string concatenation and prints null when none is set.
 */
package info.renmeren.bdbmember.model;

public class LoginResponse {
    private UserDetails validUser;

    public UserDetails getValidUser() {
        return validUser;
    }

    public void setValidUser(UserDetails validUser) {
        this.validUser = validUser;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "validUser=" + validUser +
                '}';
    }

    public LoginResponse(UserDetails validUser) {
        this.validUser = validUser;
    }
}
