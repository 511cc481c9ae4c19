package info.renmeren.bdbmember.model;

/**
 * One received push message as kept on the device (a Gson list under NOTIFICATION_DETAILS), with
 * the BDB id of the member it arrived for and the time it arrived.
 */
public class NotificationResponse {
    private String Text;
    private boolean IsRead;
    private String BdbId;
    private String ReceivedDate;

    public NotificationResponse(String text, boolean isRead, String bdbId, String receivedDate) {
        Text = text;
        IsRead = isRead;
        BdbId = bdbId;
        ReceivedDate = receivedDate;
    }

    public String getText() {
        return Text;
    }

    public boolean isRead() {
        return IsRead;
    }

    public String getBdbId() {
        return BdbId;
    }

    public String getReceivedDate() {
        return ReceivedDate;
    }
}
