package info.renmeren.bdbmember.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A visitor the member saved as a favourite, with the id proofs kept for it. Gson maps the JSON
 * keys to these field names; the object also travels as a Serializable extra when a favourite is
 * picked.
 */
public class FavVisitorDetails implements Serializable {
    private int FavoriteVisitorId;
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
     * Empty, not null, when the answer has no proofs, since callers read its size directly.
     */
    private ArrayList<FavVisitorProof> FavoriteVisitorIdProofs = new ArrayList<>();

    public int getFavoriteVisitorId() {
        return FavoriteVisitorId;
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

    public ArrayList<FavVisitorProof> getFavoriteVisitorIdProofs() {
        return FavoriteVisitorIdProofs;
    }
}
