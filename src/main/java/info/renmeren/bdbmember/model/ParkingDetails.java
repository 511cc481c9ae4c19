package info.renmeren.bdbmember.model;

/**
 * One parking rate: the kind of parking and its rate. The rate is text holding a number (it is
 * read with Double.parseDouble for display).
 */
public class ParkingDetails {
    private String Name;
    private String Rate;

    public String getName() {
        return Name;
    }

    public String getRate() {
        return Rate;
    }
}
