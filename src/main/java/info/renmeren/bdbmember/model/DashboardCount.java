/*
 * Groups seven int counters for a dashboard: scheduled and today's appointments, pending requests,
 * visitors arrived, in premises and left premises, and VIP visitor requests. The constructor fills
 * six of them, so TotalScheduledAppointment stays 0 unless setTotalScheduledAppointment is called
 * afterwards. The setters can replace any counter later, and nothing here checks values, so
 * negative counts pass through unchanged.
 */
package info.renmeren.bdbmember.model;

public class DashboardCount {
    /**
     * Reachable only through its setter, since no constructor argument assigns it.
     */
    private int TotalScheduledAppointment;
    private int TodaysAppointment;
    private int RequestPending;
    private int TotalVisitorArrived;
    private int TotalVisitorInPremises;
    private int TotalVisitorLeftPremises;
    private int VIPVisitorRequest;


    public int getTotalScheduledAppointment() {
        return TotalScheduledAppointment;
    }

    public void setTotalScheduledAppointment(int totalScheduledAppointment) {
        TotalScheduledAppointment = totalScheduledAppointment;
    }

    public int getTodaysAppointment() {
        return TodaysAppointment;
    }

    public void setTodaysAppointment(int todaysAppointment) {
        TodaysAppointment = todaysAppointment;
    }

    public int getRequestPending() {
        return RequestPending;
    }

    public void setRequestPending(int requestPending) {
        RequestPending = requestPending;
    }

    public int getTotalVisitorArrived() {
        return TotalVisitorArrived;
    }

    public void setTotalVisitorArrived(int totalVisitorArrived) {
        TotalVisitorArrived = totalVisitorArrived;
    }

    public int getTotalVisitorInPremises() {
        return TotalVisitorInPremises;
    }

    public void setTotalVisitorInPremises(int totalVisitorInPremises) {
        TotalVisitorInPremises = totalVisitorInPremises;
    }

    public int getTotalVisitorLeftPremises() {
        return TotalVisitorLeftPremises;
    }

    public void setTotalVisitorLeftPremises(int totalVisitorLeftPremises) {
        TotalVisitorLeftPremises = totalVisitorLeftPremises;
    }

    public int getVIPVisitorRequest() {
        return VIPVisitorRequest;
    }

    public void setVIPVisitorRequest(int VIPVisitorRequest) {
        this.VIPVisitorRequest = VIPVisitorRequest;
    }



    /**
     * Prints every counter but TotalScheduledAppointment.
     */
    @Override
    public String toString() {
        return "DashboardCount{" +
                "TodaysAppointment=" + TodaysAppointment +
                ", RequestPending=" + RequestPending +
                ", TotalVisitorArrived=" + TotalVisitorArrived +
                ", TotalVisitorInPremises=" + TotalVisitorInPremises +
                ", TotalVisitorLeftPremises=" + TotalVisitorLeftPremises +
                ", VIPVisitorRequest=" + VIPVisitorRequest +
                '}';
    }

    /**
     * Arguments start with today's appointments and end with VIP requests. All six are plain ints
     * with no range check, so swapping two of them still compiles. For example, new
     * DashboardCount(5, 2, 0, 0, 0, 1) yields TodaysAppointment 5, RequestPending 2,
     * VIPVisitorRequest 1 and TotalScheduledAppointment 0.
     */
    public DashboardCount(int todaysAppointment, int requestPending, int totalVisitorArrived, int totalVisitorInPremises, int totalVisitorLeftPremises, int vipVisitorRequest) {

        this.TodaysAppointment = todaysAppointment;
        this.RequestPending = requestPending;
        this.TotalVisitorArrived = totalVisitorArrived;
        this.TotalVisitorInPremises = totalVisitorInPremises;
        this.TotalVisitorLeftPremises = totalVisitorLeftPremises;
        this.VIPVisitorRequest = vipVisitorRequest;
    }
}
