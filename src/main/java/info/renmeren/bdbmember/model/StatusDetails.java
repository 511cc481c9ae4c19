/*
 * Pairs a status text with an int color, both set by the constructor and replaceable through
 * setters. statusColor is package-private, so code in the same package can also write it directly.
 */
package info.renmeren.bdbmember.model;

public class StatusDetails {
    private String statusText;
    int statusColor;

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public StatusDetails(String statusText, int statusColor) {
        this.statusText = statusText;
        this.statusColor = statusColor;
    }
}
