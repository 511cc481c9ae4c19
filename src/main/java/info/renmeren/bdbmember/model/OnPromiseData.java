/*
 * Wraps one ArrayList of VisitorOnPremiseData. The setter stores, and the getter returns, that
 * same list object, so changes through either reference are shared.
 */
package info.renmeren.bdbmember.model;

import java.util.ArrayList;

public class OnPromiseData {
    ArrayList<VisitorOnPremiseData> VisitorOnPremiseData;

    public ArrayList<info.renmeren.bdbmember.model.VisitorOnPremiseData> getVisitorOnPremiseData() {
        return VisitorOnPremiseData;
    }

    public void setVisitorOnPremiseData(ArrayList<info.renmeren.bdbmember.model.VisitorOnPremiseData> visitorOnPremiseData) {
        this.VisitorOnPremiseData = visitorOnPremiseData;
    }
}
