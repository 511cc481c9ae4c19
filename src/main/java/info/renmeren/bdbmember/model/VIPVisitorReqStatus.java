package info.renmeren.bdbmember.model;

import java.io.Serializable;

/**
 * One entry of a VIP visitor request's status history (inside VipCreateDetails, which travels
 * as a Serializable extra). The latest status comes first.
 */
public class VIPVisitorReqStatus implements Serializable {
    private String Status;

    public String getStatus() {
        return Status;
    }
}
